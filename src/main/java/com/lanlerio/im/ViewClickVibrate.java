/*
 * Click listener whose only effect is VibrateHelp.vSimple with the clicked view's context and
 * VIBRATE_TIME.
 */
package com.lanlerio.im;

import android.view.View;

import com.lanlerio.im.utils.VibrateHelp;

public class ViewClickVibrate implements View.OnClickListener {
    private final int VIBRATE_TIME = 60;

    @Override public void onClick(View v) {
        VibrateHelp.vSimple(v.getContext(), VIBRATE_TIME);
    }
}
