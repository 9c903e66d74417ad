/*
 * Gives the 1:1 room call presenter the launching Intent, the video render manager and the
 * connection state, plus ways to show messages or hang up.
 */
package com.lanlerio.jccall.view;

import android.content.Intent;

import com.lanlerio.aqsh.ui.common.core.PageView;
import com.lanlerio.im.base.IVideoViewManager;

/**
 * View contract of the Juphoon 1:1 room call screens. onHangUp ends the call from the presenter's
 * side, for example when nobody answered.
 */
public interface CallView extends PageView {

    Intent getIntent();

    IVideoViewManager getRenderViewManager();

    boolean isConnected();

    void onHangUp();

    void showMsg(String msg);
}
