/*
 * Call-screen contract exposing avatar, nickname and tips views, the launching Intent, and
 * finish() to close the screen.
 */
package com.lanlerio.txcall.view;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlerio.aqsh.ui.common.core.PageView;

public interface CallActivityView extends PageView{

    ImageView getIvAvatar();
    TextView getTvNickName();
    TextView getTvTips();

    void finish();

    Intent getIntent();
}
