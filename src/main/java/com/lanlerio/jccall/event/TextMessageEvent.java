/*
 * Fixed to CONFERENCE_MESSAGE, apart from CALL_MESSAGE and ONLINE_MESSAGE. The sender is kept in
 * its own fromUserId field, not in the inherited userId.
 */
package com.lanlerio.jccall.event;

/**
 * A text message was received in the media channel from fromUserId.
 */
public class TextMessageEvent extends JcEvent {

    public final String messageType;

    public final String content;

    public final String fromUserId;

    public TextMessageEvent(String messageType, String content, String fromUserId) {
        super(EventType.CONFERENCE_MESSAGE);
        this.messageType = messageType;
        this.content = content;
        this.fromUserId = fromUserId;
    }
}
