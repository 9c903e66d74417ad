/*
 * Fixed to ONLINE_MESSAGE. The sender goes into the inherited userId field rather than into a
 * field of its own.
 */
package com.lanlerio.jccall.event;

/**
 * An online (out-of-call) message was received from a user.
 */
public class OnlineMessageEvent extends JcEvent {

    public final String content;

    public OnlineMessageEvent(String userId, String content) {
        super(EventType.ONLINE_MESSAGE);
        this.userId = userId;
        this.content = content;
    }
}
