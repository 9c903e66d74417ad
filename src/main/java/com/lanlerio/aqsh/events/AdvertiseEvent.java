/*
 * Posts AdvertiseEvent instances on the shared EventBus. The three argument-free senders use fixed
 * codes 108, 1003 and 1 with no advertise attached. sendAdvertise takes its code from the caller
 * and copies the advertise's ad_pos into adPos.
 */
package com.lanlerio.aqsh.events;

import com.lanlerio.aqsh.event.EventBus;
import com.lanlerio.aqsh.data.entity.Advertise2;

public class AdvertiseEvent extends BaseEvent {

    public Advertise2 advertise;
    public int adPos;

    public static void sendAdvertiseHidden() {
        BaseEvent event = new AdvertiseEvent();
        event.code = 108;
        EventBus.getInstance().post(event);
    }

    public static void sendAdvertiseShown() {
        BaseEvent event = new AdvertiseEvent();
        event.code = 1003;
        EventBus.getInstance().post(event);
    }

    public static void sendAdvertiseReset() {
        BaseEvent event = new AdvertiseEvent();
        event.code = 1;
        EventBus.getInstance().post(event);
    }

    public static void sendAdvertise(Advertise2 advertise, int code) {
        AdvertiseEvent event = new AdvertiseEvent();
        event.code = code;
        event.advertise = advertise;
        // This line reads ad_pos directly, so a null advertise throws before anything is posted.
        event.adPos = advertise.ad_pos;
        EventBus.getInstance().post(event);
    }
}
