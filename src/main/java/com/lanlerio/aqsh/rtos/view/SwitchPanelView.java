/*
 * Page exposing one action button, two switches and a radio option, with save and reset as its
 * operations.
 */
package com.lanlerio.aqsh.rtos.view;

import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Switch;

import com.lanlerio.aqsh.ui.common.core.PageView;

public interface SwitchPanelView extends PageView {

    Button getActionButton();
    Switch getPrimarySwitch();
    Switch getAutoSwitch();
    RadioButton getRadioOption();

    void save();

    void reset();
}
