/*
 * Fixed to LOGIN for both outcomes, so listeners must check success.
 */
package com.lanlerio.jccall.event;

/**
 * Result of a Juphoon login. errorMessage is the SDK's reason code as text.
 */
public class LoginEvent extends JcEvent {

    public final boolean success;

    public final int reason;

    public final String errorMessage;

    public LoginEvent(boolean success, int reason) {
        super(EventType.LOGIN);
        this.success = success;
        this.reason = reason;
        // No message lookup is done: a reason of 5 gives errorMessage "5".
        this.errorMessage = String.valueOf(reason);
    }
}
