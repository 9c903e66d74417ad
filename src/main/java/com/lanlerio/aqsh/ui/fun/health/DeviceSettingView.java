/*
 * Page callbacks that show a Device, or one of its values chosen by list position.
 */
package com.lanlerio.aqsh.ui.fun.health;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

public interface DeviceSettingView extends PageLifecycle {
    void showDevice(Device device);

    void showDeviceValue(Device device, int position);
}
