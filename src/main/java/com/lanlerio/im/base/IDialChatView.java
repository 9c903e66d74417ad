/*
 * View side of the dial screen. It exposes its layout id and the single-chat, group-chat and dial
 * widgets to the action. In return it handles permission checks and manual requests, opening
 * another activity, starting a video call, notifying the server, and showing loading or
 * login-timeout states.
 */
package com.lanlerio.im.base;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlerio.aqsh.exception.ConfigException;
import com.lanlerio.aqsh.ui.common.core.PageView;

public interface IDialChatView extends PageView {
    int getLayoutId();
    LinearLayout getLlSingleChat();
    TextView getTvSingleChat();
    LinearLayout getLlGroupChat();
    TextView getTvGroupChat();
    Button getBtnDial();
    Button getBtnZxwDial();
    boolean isPermissionDenied();
    void requestPermissionByManual();
    void toActivity(Class cls);
    void onVideoCall(String did);
    void onVideoCall(String did, String nick);
    void notifyServer( String ticket, int status, String did);
    void onLoginTimeOutException(ConfigException exception);
    void showLoadingMsg(String msg);
}
