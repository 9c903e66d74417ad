/*
 * Posts a StringEvent with code 101 and the given string value on the shared EventBus.
 */
package com.lanlerio.aqsh.events;

import com.lanlerio.aqsh.event.EventBus;

public class StringEvent extends BaseEvent {

    public String value;

    public static void sendString(String value) {
        StringEvent event = new StringEvent();
        event.code = 101;
        event.value = value;
        EventBus.getInstance().post(event);
    }
}
