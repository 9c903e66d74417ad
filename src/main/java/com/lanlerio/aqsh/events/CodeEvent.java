/*
 * Posts a CodeEvent that carries only a caller-chosen code on the shared EventBus.
 */
package com.lanlerio.aqsh.events;

import com.lanlerio.aqsh.event.EventBus;

public class CodeEvent extends BaseEvent {

    public static void sendCode(int code) {
        BaseEvent event = new CodeEvent();
        event.code = code;
        EventBus.getInstance().post(event);
    }
}
