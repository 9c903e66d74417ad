/*
 * Exposes the nickname text and avatar views, takes a new nickname, and signals when saving ends.
 */
package com.lanlerio.aqsh.h.b.nickname.view;

import android.widget.ImageView;
import android.widget.TextView;

import com.lanlerio.aqsh.ui.common.core.PageView;

public interface NicknameView extends PageView {
    TextView getTvNickName();

    ImageView getIvAvatar();

    void setNickName(String nickName);

    void onSaveFinished();
}
