/*
 * Page callbacks for a Device's state with a web flag, and for its record of a given type and
 * date.
 */
package com.lanlerio.aqsh.ui.fun.health;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

import java.util.Date;

public interface HealthDeviceView extends PageLifecycle {
    void showDeviceState(Device device, boolean web);

    void showDeviceRecord(Device device, String type, Date date);
}
