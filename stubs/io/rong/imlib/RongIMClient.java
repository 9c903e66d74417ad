// Stand-in for the RongCloud IM SDK: the IM connection that RongCloud RTC rooms need. The state is kept
// in-process; connect answers through the callback the code gave, on the main looper: an empty token is
// incorrect, a second connect reports CONNECTED as an error (as the service does), any other token connects.
// There is no IM server to resolve a token to a user, so the connected user id is the token itself.
// The SDK log settings are kept; an upload reports failure, as there is no log server here.
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.common.RLogReporter;

public class RongIMClient {

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            UNCONNECTED,
            CONNECTING,
            CONNECTED
        }
    }

    public enum ErrorCode {
        NOT_INIT(1, "client not initialised"),
        CONNECTED(2, "already connected");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);

        public abstract void onTokenIncorrect();
    }

    private static final RongIMClient INSTANCE = new RongIMClient();
    private static final int UPLOAD_NO_SERVER = -1;

    private Context context;
    private String appKey;
    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.UNCONNECTED;
    private String currentUserId;
    private int logLevel;
    private long logFileMaxSize;
    private RLogReporter.UploadCallback uploadCallback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void init(Context context, String appKey, boolean enablePush) {
        INSTANCE.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        INSTANCE.appKey = appKey;
    }

    public static RongIMClient connect(final String token, final ConnectCallback callback) {
        final RongIMClient client = INSTANCE;
        client.handler.post(new Runnable() {
            @Override
            public void run() {
                if (client.context == null) {
                    callback.onError(ErrorCode.NOT_INIT);
                } else if (TextUtils.isEmpty(token)) {
                    callback.onTokenIncorrect();
                } else if (client.status == ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                    callback.onError(ErrorCode.CONNECTED);
                } else {
                    client.currentUserId = token;
                    client.status = ConnectionStatusListener.ConnectionStatus.CONNECTED;
                    callback.onSuccess(token);
                }
            }
        });
        return client;
    }

    /** Ends the connection (between tests). */
    public void disconnect() {
        status = ConnectionStatusListener.ConnectionStatus.UNCONNECTED;
        currentUserId = null;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public void setRLogLevel(int level) {
        logLevel = level;
    }

    public void setRLogFileMaxSize(long size) {
        logFileMaxSize = size;
    }

    public void setUplaodCallback(RLogReporter.UploadCallback callback) {
        uploadCallback = callback;
    }

    public void uploadRLog() {
        final RLogReporter.UploadCallback callback = uploadCallback;
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.fail(UPLOAD_NO_SERVER, "no log server", new IllegalStateException("no log server here"));
            }
        });
    }
}
