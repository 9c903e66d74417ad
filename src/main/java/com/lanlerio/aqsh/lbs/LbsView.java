/*
 * View callback that lets the presenter set the LBS switch.
 */
package com.lanlerio.aqsh.lbs;

import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;

public interface LbsView extends ActivityNavigator {
    void setLbsSwitchChecked(boolean isChecked);
}
