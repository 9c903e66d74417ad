/*
 * View side of the one-to-one video chat. It matches IVideoGroupChatView except for a general
 * IVideoViewManager and startCountTime in place of startCountingTime.
 */
package com.lanlerio.im.base;

import android.content.Intent;
import android.widget.TextView;

import com.lanlerio.aqsh.exception.ConfigException;
import com.lanlerio.aqsh.ui.common.core.PageView;

public interface IVideoChatView extends PageView {
    int getLayoutId();

    Intent getIntent();

    TextView getWaitingTips();

    IVideoViewManager getRenderViewManager();

    void startCountTime();

    void showMsg(final String msg);

    void initViews(Intent intent);

    void toActivity(Class cls);

    void enableToOperate();

    void onLoginTimeOutException(ConfigException exception);

    void showLoadingMsg(String msg);
}
