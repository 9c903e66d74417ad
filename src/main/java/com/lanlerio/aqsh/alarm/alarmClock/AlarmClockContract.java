/*
 * Presenter contract for the alarm screen; it adds nothing to the page lifecycle callbacks.
 */
package com.lanlerio.aqsh.alarm.alarmClock;

import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

public interface AlarmClockContract extends PageLifecycle {
}
