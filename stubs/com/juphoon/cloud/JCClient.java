// Stand-in for the Juphoon JC SDK: the client (account and login). It keeps its state in-process; login and
// logout succeed through the callback the code gave, on the main looper. No server is contacted.
package com.juphoon.cloud;

import android.content.Context;
import android.text.TextUtils;

public class JCClient {
    // States as the app reads them: 0 not created, 1 idle, 2 logging in, 3 logged in, 4 logging out.
    static final int STATE_NOT_INIT = 0;
    static final int STATE_IDLE = 1;
    static final int STATE_LOGINING = 2;
    static final int STATE_LOGINED = 3;
    static final int STATE_LOGOUTING = 4;

    public static class CreateParam {
        public int sdkLogLevel;
        public String sdkInfoDir;
        public String sdkLogDir;
        public int mmeLogCount;
        public int mmeLogSize;
        public boolean isExtCamera;

        public CreateParam(Context context) {
            sdkInfoDir = context.getFilesDir().getAbsolutePath() + "/jc";
            sdkLogDir = sdkInfoDir + "/log";
            mmeLogCount = 3;
            mmeLogSize = 1024 * 1024;
        }
    }

    final Context context;
    final String appKey;
    final CreateParam param;
    private final JCClientCallback callback;
    private int state;
    private String userId;
    private String displayName = "";
    private String serverAddress;

    private JCClient(Context context, String appKey, JCClientCallback callback, CreateParam param) {
        this.context = context;
        this.appKey = appKey;
        this.callback = callback;
        this.param = param;
        this.state = TextUtils.isEmpty(appKey) ? STATE_NOT_INIT : STATE_IDLE;
    }

    public static JCClient create(Context context, String appKey, JCClientCallback callback, CreateParam param) {
        return new JCClient(context, appKey, callback, param);
    }

    public int getState() {
        return state;
    }

    public String getUserId() {
        return userId;
    }

    String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    /** Starts a login; the result comes through onLogin. Refused when not idle or without a user id. */
    public boolean login(final String userId, String password, LoginParam param) {
        if (state != STATE_IDLE || TextUtils.isEmpty(userId)) {
            return false;
        }
        setState(STATE_LOGINING);
        JCStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (state != STATE_LOGINING) {
                    return;
                }
                JCClient.this.userId = userId;
                setState(STATE_LOGINED);
                callback.onLogin(true, 0);
            }
        });
        return true;
    }

    /** Starts a logout; the result comes through onLogout. */
    public boolean logout() {
        if (state != STATE_LOGINED && state != STATE_LOGINING) {
            return false;
        }
        setState(STATE_LOGOUTING);
        JCStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (state != STATE_LOGOUTING) {
                    return;
                }
                userId = null;
                setState(STATE_IDLE);
                callback.onLogout(0);
            }
        });
        return true;
    }

    private void setState(final int newState) {
        final int oldState = state;
        state = newState;
        JCStandIn.post(new Runnable() {
            @Override
            public void run() {
                callback.onClientStateChange(newState, oldState);
            }
        });
    }
}
