/*
 * Gives the ticket call presenter the launching Intent, three avatar views and three text views to
 * fill for the waiting, main and small windows, and hooks to check whether the call was answered,
 * hang up and show messages.
 */
package com.lanlerio.jccall.view;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlerio.aqsh.ui.common.core.PageView;

/**
 * View contract of the Juphoon ticket call screens. The waiting avatar and role name belong to the
 * view shown while the call is ringing, the small ones to the other video window. isAnswered is
 * true once the other side's video is connected; onNoAnswer hangs up when nobody answered.
 */
public interface VideoChatView extends PageView {

    Intent getIntent();

    ImageView getIvAvatar();

    ImageView getIvWaitingAvatar();

    ImageView getIvSmallAvatar();

    TextView getTvNickName();

    TextView getTvRoleName();

    TextView getTvWaitingRoleName();

    boolean isAnswered();

    void onNoAnswer();

    void showMsg(String msg);
}
