/*
 * Posts a UserEvent carrying a User on the shared EventBus.
 */
package com.lanlerio.aqsh.events;

import com.lanlerio.aqsh.event.EventBus;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.User;

public class UserEvent extends BaseEvent {
    public int type;
    public Device device3;
    public User user;

    public static void sendUser(User user) {
        UserEvent event = new UserEvent();
        // Tags the event through type rather than the inherited code, which stays 0.
        event.type = 106;
        event.user = user;
        EventBus.getInstance().post(event);
    }
}
