/*
 * Fixed to CONFERENCE_STOP. Listeners get both the network-error flag and the SDK's int reason
 * code, passed through unchanged.
 */
package com.lanlerio.jccall.event;

/**
 * The media channel was stopped, by too many network errors or for the given reason.
 */
public class StopEvent extends JcEvent {

    public final boolean tooMuchNetError;

    public final int reason;

    public StopEvent(boolean tooMuchNetError, int reason) {
        super(EventType.CONFERENCE_STOP);
        this.tooMuchNetError = tooMuchNetError;
        this.reason = reason;
    }
}
