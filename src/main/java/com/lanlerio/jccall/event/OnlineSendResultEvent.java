/*
 * Fixed to ONLINE_MESSAGE_SEND_RESULT. operationId ties the result to one send operation, and
 * result tells whether that send went through.
 */
package com.lanlerio.jccall.event;

/**
 * Result of sending an online message.
 */
public class OnlineSendResultEvent extends JcEvent {

    public final int operationId;

    public final boolean result;

    public OnlineSendResultEvent(int operationId, boolean result) {
        super(EventType.ONLINE_MESSAGE_SEND_RESULT);
        this.operationId = operationId;
        this.result = result;
    }
}
