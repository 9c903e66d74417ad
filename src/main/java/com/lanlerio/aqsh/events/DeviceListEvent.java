/*
 * Posts device-list events on the shared EventBus. An update carries devices with status -1101 and
 * leaves code at 0. A request carries code 102 only.
 */
package com.lanlerio.aqsh.events;

import com.lanlerio.aqsh.event.EventBus;
import com.lanlerio.aqsh.data.entity.Device;

import java.util.ArrayList;
import java.util.List;

public class DeviceListEvent extends BaseEvent {

    public int status;
    public List<Device> devices;

    public static void sendDeviceListUpdate(List<Device> data) {
        DeviceListEvent event = new DeviceListEvent();
        // Copies into a new list so that later changes to the caller's list do not reach
        // subscribers.
        event.devices = new ArrayList<>();
        event.devices.addAll(data);
        event.status = -1101;
        EventBus.getInstance().post(event);
    }

    public static void sendDeviceListRequest() {
        BaseEvent event = new DeviceListEvent();
        event.code = 102;
        EventBus.getInstance().post(event);
    }
}
