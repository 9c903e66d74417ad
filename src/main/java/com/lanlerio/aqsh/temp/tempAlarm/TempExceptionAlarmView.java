/*
 * Callback through which the presenter hands loaded alarm settings to the screen.
 */
package com.lanlerio.aqsh.temp.tempAlarm;

import com.lanlerio.aqsh.data.entity.BTExceptionAlarmEntry;
import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;

public interface TempExceptionAlarmView extends ActivityNavigator {
    void showAlarmInfo(BTExceptionAlarmEntry entry);
}
