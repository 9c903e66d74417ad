/*
 * Contract the fall reminder presenter uses to reach the screen's switches and their dependent
 * rows, and to confirm a new sensitivity index.
 */
package com.lanlerio.aqsh.falls;

import android.view.View;
import android.widget.Switch;

import com.lanlerio.aqsh.ui.common.core.PageView;

public interface FallsView extends PageView {

    Switch getCompatSwitch();

    View getCallsView();

    Switch getCallsSwitch();

    View getRemindView();

    void selectSens(int index);
}
