/*
 * Carries the Juphoon call item behind a call item change, posted under whichever EventType the
 * caller supplies.
 */
package com.lanlerio.jccall.event;

import com.juphoon.cloud.JCCallItem;

/**
 * A call item was added, removed or updated (the type says which); changeParam is set for
 * updates.
 */
public class CallItemEvent extends JcEvent {

    public final JCCallItem item;

    public final JCCallItem.ChangeParam changeParam;

    /**
     * Unlike the other events, the type is a parameter rather than fixed, and nothing here checks
     * it.
     */
    public CallItemEvent(JCCallItem item, JCCallItem.ChangeParam changeParam, EventType type) {
        super(type);
        this.item = item;
        this.changeParam = changeParam;
    }
}
