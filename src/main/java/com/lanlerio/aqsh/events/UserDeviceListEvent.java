/*
 * Posts UserDeviceListEvent instances on the shared EventBus, each with code 101. Subscribers tell
 * them apart by which fields are filled: position alone, position with an explicit count, or
 * position with a device list whose size becomes count.
 */
package com.lanlerio.aqsh.events;

import com.lanlerio.aqsh.event.EventBus;
import com.lanlerio.aqsh.data.entity.UserDeviceInfo;

import java.util.List;

public class UserDeviceListEvent extends BaseEvent {

    public int count;
    public int position;

    public List<UserDeviceInfo> devices;

    public static void sendPosition(int position) {
        UserDeviceListEvent event = new UserDeviceListEvent();
        event.code = 101;
        event.position = position;
        EventBus.getInstance().post(event);
    }

    public static void sendPositionCount(int position, int count) {
        UserDeviceListEvent event = new UserDeviceListEvent();
        event.code = 101;
        event.position = position;
        event.count = count;
        EventBus.getInstance().post(event);
    }

    public static void sendDeviceList(List<UserDeviceInfo> deviceList, int position) {
        UserDeviceListEvent event = new UserDeviceListEvent();
        event.code = 101;
        event.position = position;
        // count comes from the list size, so a null list throws before posting. The list itself is
        // passed by reference rather than copied.
        event.count = deviceList.size();
        event.devices = deviceList;
        EventBus.getInstance().post(event);
    }
}
