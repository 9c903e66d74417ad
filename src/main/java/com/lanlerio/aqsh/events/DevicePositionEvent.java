/*
 * Posts DevicePositionEvent instances on the shared EventBus, with the code set through the
 * constructor. Code 103 carries a Device and its DevicePosition, and code 104 carries two strings.
 */
package com.lanlerio.aqsh.events;

import com.lanlerio.aqsh.event.EventBus;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.DevicePosition;

public class DevicePositionEvent extends BaseEvent {

    public DevicePosition position;

    public String name;
    public String address;

    public DevicePositionEvent(int code) {
        this.code = code;
    }

    /**
     * The latitude is stored in name and the longitude in address, so code-104 subscribers must
     * read them from those fields.
     */
    public static void sendPositionText(String latitude, String longitude) {
        DevicePositionEvent event = new DevicePositionEvent(104);
        event.name = latitude;
        event.address = longitude;
        EventBus.getInstance().post(event);
    }

    public static void sendDevicePosition(Device device, DevicePosition position) {
        DevicePositionEvent event = new DevicePositionEvent(103);
        event.device = device;
        event.position = position;
        EventBus.getInstance().post(event);
    }
}
