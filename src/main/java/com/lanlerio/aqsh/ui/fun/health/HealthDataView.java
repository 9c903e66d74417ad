/*
 * Page view callbacks fired when a device's health record for a target and date, or its health
 * settings, finish loading.
 */
package com.lanlerio.aqsh.ui.fun.health;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

import java.util.Date;

public interface HealthDataView extends PageLifecycle {
    void onHealthRecordLoaded(Device soureceDevice, String target, Date date);

    void onHealthSetLoaded(Device device, boolean isLoad);
}
