// Stand-in for the Juphoon JC SDK: callbacks of JCClient (login state, online messages).
package com.juphoon.cloud;

public interface JCClientCallback {
    void onLogin(boolean result, int reason);

    void onLogout(int reason);

    void onClientStateChange(int state, int oldState);

    void onOnlineMessageSendResult(int operationId, boolean result);

    void onOnlineMessageReceive(String targetUserId, String content);
}
