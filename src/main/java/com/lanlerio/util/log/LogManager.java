/*
 * Coordinates logging. It creates LogDispatcher instances, attaches a rotating file writer and
 * optional socket writers to them on background threads, and receives LogHelper lines through
 * logIfNotClearing. Set verbose and enabled through the chained setters before init: init copies
 * verbose into LogHelper and attaches the file writer only when enabled is true. applyConfig turns
 * socket upload on or off, and clearLogFile recreates the current log file. The dispatcher field
 * is replaced rather than restarted.
 */
package com.lanlerio.util.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lanlerio.util.AppUtils;
import com.lanlerio.util.NetworkUtils;
import com.lanlerio.util.PreferenceStore;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogManager {

    protected Context context;
    protected LogDispatcher dispatcher;
    protected boolean enabled;
    private boolean verbose;
    private String logFileName;
    /**
     * Once set by applyConfig or applyConfigWithFlag, onlyJf stays true in this class. From then
     * on log drops every call whose flag is false, which includes all lines that come from
     * LogHelper.
     */
    private boolean onlyJf;
    /**
     * True while clearLogFile recreates the file; logIfNotClearing discards lines meanwhile.
     */
    private boolean clearing;

    private LogManager() {
    }

    static class InstanceHolder {
        static LogManager instance = new LogManager();
    }

    public static LogManager getInstance() {
        return InstanceHolder.instance;
    }

    public void init(Context context) {
        if (context != null) {
            this.context = context;
            LogHelper.setEnabled(verbose);
            //检查开启日志是否开启
            attachFileWriter();
        }
    }

    private void attachFileWriter() {
        if (enabled) {
            // Resetting shuts down the current dispatcher together with all its writers, socket
            // writers included, before the new file writer is attached.
            resetDispatcher();
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    // Opening the file and writing its header run off the calling thread. The
                    // writer is added only if it opened, and isRunning keeps start from being
                    // called twice on one dispatcher.
                    LogWriter fileWriter = LogWriterFactory.createFileWriter(context, logFileName);
                    if (fileWriter.isReady()) {
                        // file write success
                        dispatcher.addWriter(fileWriter);
                        if (!dispatcher.isRunning()) {
                            dispatcher.start();
                        }
                    }
                }
            };
            new Thread(task).start();
        }
    }

    public void clearLogFile(final Context context) {
        if (!TextUtils.isEmpty(AppUtils.defaultName)) {
            File target = new File(AppUtils.defaultName);
            if (target.exists()) {
                // RotatingFileLogWriter.init stores the log directory in AppUtils.defaultName, so
                // the target becomes that directory plus the stored file name and ".txt".
                if (target.isDirectory()) {
                    PreferenceStore instance = PreferenceStore.getInstance(context);
                    String defaultName = AppUtils.defaultName;
                    String logFileName = instance.getString("SG_LOG_FILE_NAME");
                    String logPath = defaultName + logFileName + ".txt";
                    LogHelper.info("清除日志文件 路径：" + logPath);
                    target = new File(logPath);
                }
                if (target.exists()) {
                    try {
                        // Order matters here. clearing blocks new lines, and the old file is
                        // replaced with an empty one. enabled is then reset to false so that
                        // enable passes its guard and attaches a fresh file writer on a new
                        // dispatcher.
                        clearing = true;
                        target.delete();
                        if (this.dispatcher != null) {
                            List<LogWriter> writers = this.dispatcher.getWriters();
                            if (writers != null) {
                                writers.clear();
                            }
                        }
                        target.createNewFile();
                        enabled = false;
                        enable(context);
                        clearing = false;
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
    }

    public void stop() {
        if (this.dispatcher != null) {
            dispatcher.shutdown();
            this.dispatcher = null;
        }
    }

    public void applyConfig(final String open, final String url) {
        LogHelper.info("日志开关 open:" + open);
        // "1" turns upload on and "2" also sets onlyJf; any other value closes the socket writers.
        if ("1".equals(open) || "2".equals(open)) {
            if ("2".equals(open)) {
                onlyJf = true;
            }
            LogHelper.info("hxn 开启上传日志,mOnlyJf:" + onlyJf + ",url:" + url);
            // The port is the first run of digits in the part after the first colon, so
            // "hostname:9000/x" gives host "hostname" and port 9000. With no digits the port stays
            // -1, which SocketLogWriter refuses. Names are resolved here because the socket writer
            // rejects hosts that NetworkUtils.isIpAddress does not accept; a failed lookup
            // attaches nothing.
            String[] hostPort = url.split(":");
            int targetPort = -1;
            String regex = "\\d+";
            String targetHost = null;
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(hostPort[1]);
            if (m.find()) {
                targetPort = Integer.parseInt(m.group());
            }
            targetHost = hostPort[0];
            if (!NetworkUtils.isIpAddress(targetHost)) {
                try {
                    targetHost = InetAddress.getByName(targetHost).getHostAddress();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    return;
                }
            }
            attachSocketWriter(targetHost, targetPort);
        } else {
            LogHelper.info("hxn 关闭上传日志,mOnlyJf:" + onlyJf + ",open:" + open);
            closeSocketWriters();
        }
    }

    public void applyConfigWithFlag(String open, String url, String flag) {
        // A flag starting with "2" sets onlyJf even when open is "1".
        if (!TextUtils.isEmpty(flag) && flag.startsWith("2")) {
            onlyJf = true;
        }
        applyConfig(open, url);
    }

    public void enable(Context context) {
        if (this.enabled) {
            Log.i("tag", "已开启写入日志");
            return;
        }
        if (this.context == null) {
            this.context = context;
        }
        this.enabled = true;
        attachFileWriter();
    }

    public LogManager setVerbose(boolean verbose) {
        this.verbose = verbose;
        return this;
    }

    public LogManager setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public void attachSocketWriter(final String host, final int port) {
        Runnable socketWriterTask = new Runnable() {
            @Override
            public void run() {
                LogWriter socketWriter = LogWriterFactory.createSocketWriter(context, host, port);
                // A stopped or absent dispatcher is replaced before adding, while a running one
                // keeps its existing writers. A writer that failed to connect is killed and never
                // added.
                if (socketWriter.isReady()) {
                    // socket 连接

                    if (dispatcher == null || dispatcher.isStopped()) {
                        resetDispatcher();
                    }
                    dispatcher.addWriter(socketWriter);

                    if (!dispatcher.isRunning()) {
                        dispatcher.start();
                    }
                } else {
                    socketWriter.kill();
                }
            }
        };
        new Thread(socketWriterTask).start();
    }

    public void closeSocketWriters() {
        if (this.dispatcher != null) {
            List<LogWriter> writers = this.dispatcher.getWriters();
            LogWriter writer;
            if (writers != null && !writers.isEmpty()) {
                for (Iterator<LogWriter> it = writers.iterator(); it.hasNext(); ) {
                    writer = it.next();
                    // Killing sets the writer's closed flag, which isFailed reports, so the
                    // dispatcher removes it on its next pass rather than here.
                    if (writer instanceof SocketLogWriter) {
                        writer.kill();
                    }
                }
            } else {
                LogHelper.info("wirters is null");
            }
        }
    }

    public boolean isOnlyJf() {
        return this.onlyJf;
    }

    // 清除日志文件期间不写入日志
    protected void logIfNotClearing(final String str) {
        if (this.clearing) {
            return;
        }
        log(str, false);
    }

    public void log(final String str, final boolean flag) {
        if (this.onlyJf && !flag) {
            return;
        }
        // Lines are dropped while no dispatcher exists; logWithTimestamp prefixes the time before
        // queuing.
        if (this.dispatcher != null && !TextUtils.isEmpty(str)) {
            this.dispatcher.logWithTimestamp(str);
        }
    }

    protected void resetDispatcher() {
        if (this.dispatcher != null) {
            this.dispatcher.shutdown();
            this.dispatcher = null;
        }
        this.dispatcher = new LogDispatcher();
    }

    public boolean isDispatcherNull() {
        return this.dispatcher == null;
    }

}
