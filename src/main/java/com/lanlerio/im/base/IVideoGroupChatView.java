/*
 * Implemented by VideoGroupChatActivity. It lets the action reach the waiting-tips text and the
 * GroupVideoViewManger, start the call clock with startCountingTime, unlock the controls with
 * enableToOperate and show toast messages.
 */
package com.lanlerio.im.base;

import android.content.Intent;
import android.widget.TextView;

import com.lanlerio.aqsh.exception.ConfigException;
import com.lanlerio.aqsh.ui.common.core.PageView;
import com.lanlerio.im.GroupVideoViewManger;

public interface IVideoGroupChatView extends PageView {
    int getLayoutId();

    Intent getIntent();

    TextView getWaitingTips();

    GroupVideoViewManger getRenderViewManager();

    void startCountingTime();

    void showMsg(final String msg);

    void initViews(Intent intent);

    void toActivity(Class cls);

    void enableToOperate();

    void onLoginTimeOutException(ConfigException exception);

    void showLoadingMsg(String msg);
}
