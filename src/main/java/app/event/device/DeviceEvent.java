/*
 * Carries either a device or a text message over the shared EventBus. post sends a device event;
 * postMessage sends a message event with code 102 and no device.
 */
package app.event.device;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.event.EventBus;
import com.lanlerio.aqsh.events.BaseEvent;

/**
 * 设备事件消息
 */
public class DeviceEvent extends BaseEvent {

    private Device device;

    public String message;

    public static void post(Device device) {
        // A null device is dropped without posting anything.
        if (device == null) {
            return;
        }
        DeviceEvent event = new DeviceEvent();
        event.device = device;
        EventBus.getInstance().post(event);
    }

    public static void postMessage(String message) {
        DeviceEvent event = new DeviceEvent();
        event.code = 102;
        event.message = message;
        EventBus.getInstance().post(event);
    }

    public Device getDevice() {
        return device;
    }
}
