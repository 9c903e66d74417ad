/*
 * Navigator told of option selections and toggles, each identified by an int position.
 */
package com.lanlerio.aqsh.rtos.view;

import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;

public interface OptionView extends ActivityNavigator {
    void onOptionSelected(int position);
    void onOptionToggled(int position, boolean isChecked);
}
