/*
 * Fixed to CALL_MESSAGE, which keeps it apart from CONFERENCE_MESSAGE and ONLINE_MESSAGE.
 * messageType and content are passed as received, together with the call item.
 */
package com.lanlerio.jccall.event;

import com.juphoon.cloud.JCCallItem;

/**
 * A message was received inside a call.
 */
public class MessageReceiveEvent extends JcEvent {

    public final String messageType;

    public final String content;

    public final JCCallItem item;

    public MessageReceiveEvent(String messageType, String content, JCCallItem item) {
        super(EventType.CALL_MESSAGE);
        this.messageType = messageType;
        this.content = content;
        this.item = item;
    }
}
