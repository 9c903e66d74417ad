/*
 * Posts a content-free SimpleEvent on the shared EventBus, where only its type matters.
 */
package app.event.device;

import com.lanlerio.aqsh.event.EventBus;

/**
 * 不带内容的事件消息
 */
public class SimpleEvent {

    public static void post() {
        SimpleEvent event = new SimpleEvent();
        EventBus.getInstance().post(event);
    }
}
