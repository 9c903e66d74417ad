// Stand-in for the RongCloud IM SDK: what sends the packed log files (used by RLogFileProcessor), and the callback
// of a log upload.
package io.rong.common;

public abstract class RLogReporter {

    public abstract static class UploadCallback {
        public abstract void success();

        public abstract void fail(int errorCode, String msg, Throwable e);
    }

    public abstract void report(RLogConfig config);
}
