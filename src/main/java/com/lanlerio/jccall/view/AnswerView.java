/*
 * Lets the answer presenter reach the Intent, the avatar, name and tips views and the call
 * identifiers, and end the call. One contract serves both call kinds, so the presenter must expect
 * null identifiers.
 */
package com.lanlerio.jccall.view;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlerio.aqsh.ui.common.core.PageView;

/**
 * View contract of the Juphoon answer screens (ticket call and room call). getTicket is null for
 * the room call; getChannelId and getDeviceDid are null for the ticket call. onHandOff ends the
 * call from the presenter's side.
 */
public interface AnswerView extends PageView {

    Intent getIntent();

    void finish();

    ImageView getIvAvatar();

    TextView getTvName();

    TextView getTvTips();

    String getTicket();

    String getChannelId();

    String getDeviceDid();

    void onHandOff();
}
