/*
 * Posts a field-less EmptyEvent on the shared EventBus as a bare signal.
 */
package com.lanlerio.aqsh.events;

import com.lanlerio.aqsh.event.EventBus;

public class EmptyEvent {

    public static void sendEmpty() {
        EmptyEvent event = new EmptyEvent();
        EventBus.getInstance().post(event);
    }
}
