/*
 * Fixed to CONFERENCE_JOIN for both outcomes, so listeners must check success. reason is the SDK's
 * int code, passed through unchanged.
 */
package com.lanlerio.jccall.event;

/**
 * Result of joining a media channel (conference room).
 */
public class JcConferenceEvent extends JcEvent {

    public final boolean success;

    public final int reason;

    public final String channelId;

    public JcConferenceEvent(boolean success, int reason, String channelId) {
        super(EventType.CONFERENCE_JOIN);
        this.success = success;
        this.reason = reason;
        this.channelId = channelId;
    }
}
