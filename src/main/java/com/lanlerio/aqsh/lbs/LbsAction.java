/*
 * Presenter calls that load and change the LBS switch state.
 */
package com.lanlerio.aqsh.lbs;

import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

public interface LbsAction extends PageLifecycle {
    void updateLbsSwitch(boolean isChecked);
    void loadLbsSetting();
}
