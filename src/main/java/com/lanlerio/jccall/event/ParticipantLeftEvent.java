/*
 * Fixed to CONFERENCE_PARTP_LEAVE. The participant object is the one the SDK reported, so
 * listeners can match it to the member they added on join.
 */
package com.lanlerio.jccall.event;

import com.juphoon.cloud.JCMediaChannelParticipant;

/**
 * A participant left the media channel.
 */
public class ParticipantLeftEvent extends JcEvent {

    public final JCMediaChannelParticipant participant;

    public ParticipantLeftEvent(JCMediaChannelParticipant participant) {
        super(EventType.CONFERENCE_PARTP_LEAVE);
        this.participant = participant;
    }
}
