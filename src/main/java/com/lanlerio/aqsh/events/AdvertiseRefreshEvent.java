/*
 * Posts a code-101 AdvertiseRefreshEvent with no payload on the shared EventBus.
 */
package com.lanlerio.aqsh.events;

import com.lanlerio.aqsh.event.EventBus;

public class AdvertiseRefreshEvent extends BaseEvent {
    public static void sendAdvertiseRefresh() {
        BaseEvent event = new AdvertiseRefreshEvent();
        event.code = 101;
        EventBus.getInstance().post(event);
    }
}
