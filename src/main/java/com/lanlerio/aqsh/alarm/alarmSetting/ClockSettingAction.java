/*
 * Presenter contract for the alarm screen: save one clock into a slot, checked against the other
 * alarms and tied to a schedule id.
 */
package com.lanlerio.aqsh.alarm.alarmSetting;

import com.lanlerio.aqsh.data.entity.Clock;
import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

import java.util.List;

public interface ClockSettingAction extends PageLifecycle {

    void saveClock(final Clock clock, final int item, List<Clock> clockList,long scheduleID);
}
