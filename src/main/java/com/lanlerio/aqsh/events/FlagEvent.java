/*
 * Posts a FlagEvent with type 1001 and the given boolean on the shared EventBus.
 */
package com.lanlerio.aqsh.events;

import com.lanlerio.aqsh.event.EventBus;

public class FlagEvent {

    public int type;
    public boolean flag;

    public static void sendFlag(boolean b) {
        FlagEvent event = new FlagEvent();
        event.type = 1001;
        event.flag = b;
        EventBus.getInstance().post(event);
    }
}
