/*
 * Data-only event holding a position, a second Device reference and a UserDeviceInfo.
 */
package com.lanlerio.aqsh.events;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.UserDeviceInfo;

public class DeviceInfoEvent extends BaseEvent {

    public int position;

    public Device device2;
    public UserDeviceInfo userDevice;
}
