/*
 * Actions the alarm screen asks for: loading a device's alarm settings and saving edited ones.
 */
package com.lanlerio.aqsh.temp.tempAlarm;

import com.lanlerio.aqsh.data.entity.BTExceptionAlarmEntry;
import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

public interface TempExceptionAlarmPresenter extends PageLifecycle {
    void loadExceptionInfo(String did);
    void saveAlarmInfo(BTExceptionAlarmEntry entry);
}
