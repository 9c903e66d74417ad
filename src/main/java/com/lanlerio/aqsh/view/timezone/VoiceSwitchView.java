/*
 * Page view that exposes a RecyclerView and a SwitchCompat so a controller can bind both directly.
 */
package com.lanlerio.aqsh.view.timezone;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlerio.aqsh.ui.common.core.PageView;

public interface VoiceSwitchView extends PageView {
    RecyclerView getRecyclerView();

    SwitchCompat getSwitch();
}
