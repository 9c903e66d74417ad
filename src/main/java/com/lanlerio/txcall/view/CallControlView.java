/*
 * In-call controls contract: timer, hang-up, avatar, nickname, mute and status views, plus
 * refreshing state, hanging up, showing messages and reporting an active call.
 */
package com.lanlerio.txcall.view;

import android.widget.ImageView;
import android.widget.TextView;

import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;

public interface CallControlView extends ActivityNavigator {

    TextView getTvTimer();
    ImageView getIvHangup();

    ImageView getIvAvatar();
    TextView getTvNickName();
    ImageView getIvMute();
    TextView getTvStatus();
    void refreshState();
    void hangUp();

    void showMsg(String msg);
    boolean isCalling();
}
