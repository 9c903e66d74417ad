package com.lanlerio.aqsh.events;

import com.lanlerio.aqsh.common.bus.EventDispatcher;

public class CodeEvent extends BaseEvent {

    /**
     * Posts only a code; device and data stay null.
     */
    public static void sendCode(int code) {
        BaseEvent event = new CodeEvent();
        event.code = code;
        EventDispatcher.getInstance().post(event);
    }
}
