/*
 * View side of the answer screen. It gives the action its intent, tips text, avatar and nickname
 * views, and handles finishing, opening another activity, and showing loading or login-timeout
 * states.
 */
package com.lanlerio.im.base;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlerio.aqsh.exception.ConfigException;
import com.lanlerio.aqsh.ui.common.core.PageView;

public interface IVideoChatAnswerView extends PageView {
    int getLayoutId();

    Intent getIntent();

    TextView getTvTips();

    ImageView getIvAvatar();

    TextView getTvNickName();

    void finish();

    void toActivity(Class cls);

    void onLoginTimeOutException(ConfigException exception);

    void showLoadingMsg(String msg);
}
