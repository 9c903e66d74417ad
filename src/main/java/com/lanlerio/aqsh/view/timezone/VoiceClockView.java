/*
 * Gives a controller direct access to the views of a voice clock screen, including the hour and
 * minute wheels and the enable and repeat check boxes. It also supplies the screen's
 * VoiceTMClockInfo.
 */
package com.lanlerio.aqsh.view.timezone;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanlerio.aqsh.data.entity.VoiceTMClockInfo;
import com.lanlerio.aqsh.ui.common.core.PageView;
import com.lanlerio.aqsh.ui.common.widget.wheelview.WheelView;

public interface VoiceClockView extends PageView {
    View getRepeatView();

    TextView getStartTimeView();

    View getEndTimeView();

    TextView getLabelView();

    CheckBox getEnableBox();

    WheelView getHourWheel();

    TextView getTitleView();

    View getDaysView();

    VoiceTMClockInfo getClockInfo();

    View getSoundView();

    WheelView getMinuteWheel();

    CheckBox getRepeatBox();
}
