/*
 * Posts a TextEvent with code 8 and the given text on the shared EventBus.
 */
package com.lanlerio.aqsh.events;

import com.lanlerio.aqsh.event.EventBus;

public class TextEvent extends BaseEvent {

    public String text;

    public static void sendText(String text) {
        TextEvent event = new TextEvent();
        event.code = 8;
        event.text = text;
        EventBus.getInstance().post(event);
    }
}
