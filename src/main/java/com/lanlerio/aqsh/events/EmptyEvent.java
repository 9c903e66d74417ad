package com.lanlerio.aqsh.events;

import com.lanlerio.aqsh.common.bus.EventDispatcher;

/**
 * Carries no data; receivers react to its class alone.
 */
public class EmptyEvent {

    public static void sendEmpty() {
        EmptyEvent event = new EmptyEvent();
        EventDispatcher.getInstance().post(event);
    }
}
