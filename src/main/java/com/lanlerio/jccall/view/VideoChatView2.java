/*
 * Gives the group room call presenter the launching Intent, a GroupVideoManager for participant
 * video, the waiting tips text and message display. initViews sets the screen up from a given
 * Intent.
 */
package com.lanlerio.jccall.view;

import android.content.Intent;
import android.widget.TextView;

import com.lanlerio.aqsh.ui.common.core.PageView;
import com.lanlerio.jccall.jcutils.GroupVideoManager;

/**
 * View contract of the Juphoon group room call screen. isConnected is true once the call has
 * started.
 */
public interface VideoChatView2 extends PageView {

    Intent getIntent();

    GroupVideoManager getRenderViewManager();

    TextView getWaitingTips();

    void initViews(Intent intent);

    boolean isConnected();

    void showMsg(String msg);
}
