/*
 * Fixed to CALL_DTMF. Pairs the call that the tone arrived on with the digit value, given as the
 * SDK's int.
 */
package com.lanlerio.jccall.event;

import com.juphoon.cloud.JCCallItem;

/**
 * A DTMF digit was received in a call.
 */
public class DtmfEvent extends JcEvent {

    public final JCCallItem item;

    public final int value;

    public DtmfEvent(JCCallItem item, int value) {
        super(EventType.CALL_DTMF);
        this.item = item;
        this.value = value;
    }
}
