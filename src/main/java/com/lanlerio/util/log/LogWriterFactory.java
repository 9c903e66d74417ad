/*
 * Builds writers and calls init at once, so a returned writer is already opened or connected.
 * init's result is discarded here, so callers check isReady to see whether opening worked.
 */
package com.lanlerio.util.log;

import android.content.Context;

public class LogWriterFactory {

    public static LogWriter createFileWriter(Context context, String logName) {
        FileLogWriter fileLogWriter = new RotatingFileLogWriter();
        fileLogWriter.setFilePath(logName);
        fileLogWriter.init(context);
        return fileLogWriter;
    }

    public static LogWriter createSocketWriter(Context context, String serverIp, int port) {
        LogWriter socketWriter = new SocketLogWriter(serverIp, port);
        socketWriter.init(context);
        return socketWriter;
    }

}
