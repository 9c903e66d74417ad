/*
 * Page callback that receives a Device together with a queried value and index string.
 */
package com.lanlerio.aqsh.ui.fun.health;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

public interface DeviceQueryView extends PageLifecycle {

    void showDeviceQuery(Device device, String value, String index);
}
