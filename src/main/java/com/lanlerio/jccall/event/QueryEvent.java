/*
 * Fixed to CONFERENCE_QUERY. operationId ties the result to its query, result tells whether it
 * succeeded, reason is the SDK code, and info holds the channel details returned.
 */
package com.lanlerio.jccall.event;

import com.juphoon.cloud.JCMediaChannelQueryInfo;

/**
 * Result of a media channel query.
 */
public class QueryEvent extends JcEvent {

    public final int operationId;

    public final boolean result;

    public final int reason;

    public final JCMediaChannelQueryInfo info;

    public QueryEvent(int operationId, boolean result, int reason, JCMediaChannelQueryInfo info) {
        super(EventType.CONFERENCE_QUERY);
        this.operationId = operationId;
        this.result = result;
        this.reason = reason;
        this.info = info;
    }
}
