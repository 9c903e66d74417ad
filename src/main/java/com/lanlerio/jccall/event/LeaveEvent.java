/*
 * Fixed to CONFERENCE_LEAVE. reason is the SDK's int code and channelId names the channel that was
 * left.
 */
package com.lanlerio.jccall.event;

/**
 * This side left the media channel.
 */
public class LeaveEvent extends JcEvent {

    public final int reason;

    public final String channelId;

    public LeaveEvent(int reason, String channelId) {
        super(EventType.CONFERENCE_LEAVE);
        this.reason = reason;
        this.channelId = channelId;
    }
}
