/*
 * Fixed to LOGOUT. reason is the SDK's int code, passed through unchanged.
 */
package com.lanlerio.jccall.event;

/**
 * The Juphoon client logged out, with the SDK's reason code.
 */
public class LogoutEvent extends JcEvent {

    public final int reason;

    public LogoutEvent(int reason) {
        super(EventType.LOGOUT);
        this.reason = reason;
    }
}
