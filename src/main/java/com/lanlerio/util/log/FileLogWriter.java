/*
 * Holds the open file and the ready and failed flags used for file logging. write encodes each
 * line with LogHelper.invertChars before appending it, and an IO failure sets failed so the
 * dispatcher drops the writer. Opening the file is left to a subclass's init.
 */
package com.lanlerio.util.log;

import android.content.Context;
import android.text.TextUtils;

import java.io.FileWriter;
import java.io.IOException;

public class FileLogWriter extends BaseLogWriter {

    protected FileWriter writer;
    protected String filePath;
    public boolean ready;
    public boolean failed;

    /**
     * On a plain FileLogWriter this throws NullPointerException, so only an overriding subclass
     * such as RotatingFileLogWriter gives a usable writer.
     */
    @Override
    public boolean init(Context context) {
        // initialization is only provided by subclasses
        throw null;
    }

    @Override
    public boolean reconnect() {
        return false;
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public boolean isFailed() {
        return this.failed;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public boolean isReady() {
        return this.ready;
    }

    @Override
    public void kill() {
        this.ready = false;
        if (this.writer != null) {
            try {
                this.writer.close();
                this.writer = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void write(String str) {
        if (this.writer != null && !TextUtils.isEmpty(str) && this.ready) {
            try {
                // The newline is added before encoding, so it is stored inverted as well, and a
                // reader must invert the whole text back.
                str = str + "\n";
                this.writer.write(LogHelper.invertChars(str));
                this.writer.flush();
            } catch (IOException e) {
                e.printStackTrace();
                this.ready = false;
                this.failed = true;
            }
        }
    }
}
