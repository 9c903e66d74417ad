/*
 * Appends log text to a file on a dedicated background thread, and when the file grows past the
 * configured size, gzips it into a timestamped archive, deletes the oldest archives to stay under
 * a total size cap, and starts a fresh file. Calls to write and packingUpload made from other
 * threads are posted to that thread's Handler, so the writer, the retry counter and the file
 * handle are used in order on one thread after construction. packingUpload forces the same
 * rotation before handing the config to the reporter. The archive list and running total live in
 * the shared RLogConfig and are updated under a lock on the RLogConfig class.
 */
package io.rong.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import io.rong.common.fwlog.LogZipper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class RLogFileProcessor {
    private RLogConfig mConfig;
    private FileWriter mFileWriter;
    /**
     * Counts consecutive failed opens. Once it reaches three, open returns false immediately, and
     * no later call tries the file again.
     */
    private int openRetry = 0;
    private File mLogFile;
    private Handler mHandler;

    public static RLogFileProcessor init(RLogConfig pConfig) {
        return  new RLogFileProcessor(pConfig);
    }

    private RLogFileProcessor(RLogConfig pConfig) {
        // The thread name must match the string that write and packingUpload compare against;
        // otherwise every call would be posted.
        HandlerThread handlerThread = new HandlerThread("cn.rongcloud.RLogFileProcessor");
        handlerThread.start();
        this.mHandler = new Handler(handlerThread.getLooper());
        this.mConfig = pConfig;
        // This first open runs on the caller's thread, not the handler thread.
        this.open();
    }

    private void close() {
        if (this.mFileWriter != null) {
            try {
                this.mFileWriter.close();
            } catch (IOException e) {
                Log.e("RongLog", "RLogFileProcessor close error", e);
            }
            this.mFileWriter = null;
        }

    }

    public void packingUpload(final RLogReporter pReporter) {
        // Work already on the handler thread runs inline instead of being queued behind itself.
        if (Thread.currentThread().getName().equals("cn.rongcloud.RLogFileProcessor")) {
            this.internalPackingUpload(pReporter);
        } else {
            this.mHandler.post(new Runnable() {
                public void run() {
                    RLogFileProcessor.this.internalPackingUpload(pReporter);
                }
            });
        }

    }

    public void write(final String log) {
        if (Thread.currentThread().getName().equals("cn.rongcloud.RLogFileProcessor")) {
            this.internalWrite(log);
        } else {
            this.mHandler.post(new Runnable() {
                public void run() {
                    RLogFileProcessor.this.internalWrite(log);
                }
            });
        }
    }

    private void internalPackingUpload(RLogReporter pReporter) {
        try {
            this.processLog();
            pReporter.report(this.mConfig);
        } catch (Exception e) {
            Log.e("RongLog", "internalPackingUpload copyFile error", e);
        }

    }

    int size = 0;

    private void internalWrite(String log) {
        // Short-circuit: open is attempted only when no writer exists, and a failure skips the
        // write entirely.
        if (this.mFileWriter != null || this.open()) {
            try {
                this.mFileWriter.write(log);
                this.mFileWriter.flush();
                // The size is checked after each flushed write. For example, with a maximum of
                // 1,000,000 bytes, a file that reaches 1,000,050 bytes is rotated within this same
                // call.
                if (this.mLogFile.length() > this.mConfig.getFileMaxSize()) {
                    this.processLog();
                }
            } catch (Exception e) {
                Log.e("RongLog", "write file error " + this.mConfig.getFilePath(), e);
            }

        }
    }

    private boolean open() {
        if (this.openRetry >= 3) {
            return false;
        } else {
            try {
                this.mLogFile = new File(this.mConfig.getFilePath());
                File parentFile = this.mLogFile.getParentFile();
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }

                // Append mode keeps existing content when the file is reopened.
                this.mFileWriter = new FileWriter(this.mLogFile, true);
                this.openRetry = 0;
                return true;
            } catch (IOException e) {
                Log.e("RongLog", "open file error " + this.mConfig.getFilePath(), e);
                ++this.openRetry;
                return false;
            }
        }
    }


    // Compresses the current log file into a gzip archive, drops the oldest archives
    // while the total exceeds the limit, then starts a fresh log file.
    private void processLog() {
        synchronized (RLogConfig.class) {
            try {
                long startTime = this.mConfig.getStartTime();
                long endTime = System.currentTimeMillis();
                // For example, a start of 1000 and an end of 5000 give "1000_5000.gz".
                String zipFileName = startTime + "_" + endTime + ".gz";
                String zipPath = this.mConfig.getzipFilePath(zipFileName);
                if (LogZipper.gzipFile(this.mConfig.getFilePath(), zipPath)) {

                    long zipFileSize = new File(zipPath).length();
                    long zipCurrentSize = this.mConfig.getZipCurrentSize();
                    long newZipCurrentSize = zipFileSize + zipCurrentSize;
                    long newZipSize = this.mConfig.getZipMaxSize();

                    List<RLogConfig.ZipConfig> zips = this.mConfig.getZipConfig();
                    zips.add(new RLogConfig.ZipConfig(zipPath, zipFileSize, startTime, endTime));

                    // A total exactly equal to the limit takes the else branch, but the loop below
                    // removes nothing because it tests for strictly greater.
                    if (newZipCurrentSize < newZipSize) {
                        this.mConfig.setZipConfig(zips);
                        this.mConfig.setZipCurrentSize(newZipCurrentSize);
                    } else {
                        // Removes archives from the front of the list, where the oldest entries
                        // sit. For example, with a limit of 100, an existing 80 and a new 30, the
                        // total is 110; dropping a 25-byte oldest archive leaves 85, and the loop
                        // stops.
                        while (newZipCurrentSize > newZipSize) {
                            RLogConfig.ZipConfig zipConfig = zips.get(0);
                            long needReduceSize = zipConfig.getSize();
                            zips.remove(0);
                            File removeZipFile = new File(zipConfig.getPath());
                            if (removeZipFile.exists()) {
                                removeZipFile.delete();
                            }
                            newZipCurrentSize = newZipCurrentSize - needReduceSize;
                        }

                        this.mConfig.setZipConfig(zips);
                        this.mConfig.setZipCurrentSize(newZipCurrentSize);
                    }
                }

                // This runs whether or not gzip succeeded: the file is deleted and reopened empty,
                // and the start time is reset so the next archive name begins here.
                this.close();
                if (this.mLogFile != null) {
                    this.mLogFile.delete();
                }
                this.open();
                this.mConfig.setStartTime(System.currentTimeMillis());
            } catch (Exception e) {
                Log.e("RongLog", "processLog error", e);
            }
        }
    }
}
