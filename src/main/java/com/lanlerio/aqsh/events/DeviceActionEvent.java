/*
 * Posts DeviceActionEvent instances on the shared EventBus, with one static sender per action and
 * a fixed code for each: 101 list load, 103 list refresh, 104 name, 105 edit, 106 delete, 107
 * select, 108 unbind, 109 index. The edit, delete, select and unbind senders attach the Device in
 * the inherited device field. sendDeviceIndex uses count instead, and none of the senders here set
 * the inherited data list.
 */
package com.lanlerio.aqsh.events;

import com.lanlerio.aqsh.event.EventBus;
import com.lanlerio.aqsh.data.entity.Device;

import java.util.List;

public class DeviceActionEvent extends BaseEvent<List<Device>> {
    public int count;

    public static void sendDeviceListLoad() {
        BaseEvent event = new DeviceActionEvent();
        event.code = 101;
        EventBus.getInstance().post(event);
    }

    public static void sendDeviceListRefresh() {
        BaseEvent event = new DeviceActionEvent();
        event.code = 103;
        EventBus.getInstance().post(event);
    }

    public static void sendDeviceEdit(Device item) {
        BaseEvent event = new DeviceActionEvent();
        event.code = 105;
        event.device = item;
        EventBus.getInstance().post(event);
    }

    public static void sendDeviceDelete(Device item) {
        BaseEvent event = new DeviceActionEvent();
        event.code = 106;
        event.device = item;
        EventBus.getInstance().post(event);
    }

    public static void sendDeviceSelect(Device item) {
        BaseEvent event = new DeviceActionEvent();
        event.code = 107;
        event.device = item;
        EventBus.getInstance().post(event);
    }

    public static void sendDeviceUnbind(Device item) {
        BaseEvent event = new DeviceActionEvent();
        event.code = 108;
        event.device = item;
        EventBus.getInstance().post(event);
    }

    /**
     * The index travels in count, so subscribers handling code 109 read count rather than device.
     */
    public static void sendDeviceIndex(int index) {
        DeviceActionEvent event = new DeviceActionEvent();
        event.code = 109;
        event.count = index;
        EventBus.getInstance().post(event);
    }

    public static void sendDeviceName(String text) {
        BaseEvent event = new DeviceActionEvent();
        event.code = 104;
        EventBus.getInstance().post(event);
    }
}
