/*
 * Builds AdvertiseActionEvent instances tagged by code and posts them on the shared EventBus.
 * Codes 101 and 102 carry the Advertise2 they concern, while 103 and 104 are posted with advertise
 * left null. All four share one class, so subscribers tell the actions apart by code alone.
 */
package com.lanlerio.aqsh.events;

import com.lanlerio.aqsh.event.EventBus;
import com.lanlerio.aqsh.data.entity.Advertise2;

public class AdvertiseActionEvent extends BaseEvent {

    public Advertise2 advertise;

    public static void sendAdvertiseOpen(Advertise2 advertise2) {
        AdvertiseActionEvent event = new AdvertiseActionEvent();
        event.code = 101;
        event.advertise = advertise2;
        EventBus.getInstance().post(event);
    }

    public static void sendAdvertiseClose(Advertise2 advertise2) {
        AdvertiseActionEvent event = new AdvertiseActionEvent();
        event.code = 102;
        event.advertise = advertise2;
        EventBus.getInstance().post(event);
    }

    public static void sendAdvertiseSkip() {
        BaseEvent event = new AdvertiseActionEvent();
        event.code = 103;
        EventBus.getInstance().post(event);
    }

    public static void sendAdvertiseDismiss() {
        BaseEvent event = new AdvertiseActionEvent();
        event.code = 104;
        EventBus.getInstance().post(event);
    }
}
