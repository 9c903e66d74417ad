/*
 * Posts a code-102 PhoneEvent on the shared EventBus, with its phone field left null.
 */
package com.lanlerio.aqsh.events;

import com.lanlerio.aqsh.event.EventBus;
import com.lanlerio.aqsh.data.entity.DevicePhone;

public class PhoneEvent extends BaseEvent {

    public DevicePhone phone;

    public static void sendPhoneRequest() {
        PhoneEvent event = new PhoneEvent();
        event.code = 102;
        EventBus.getInstance().post(event);
    }
}
