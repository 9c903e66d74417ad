/*
 * Fixed to CONFERENCE_PARTP_JOIN. Carries the SDK's participant object as passed, so listeners
 * read the member's details from it.
 */
package com.lanlerio.jccall.event;

import com.juphoon.cloud.JCMediaChannelParticipant;

/**
 * A participant joined the media channel.
 */
public class ParticipantJoinEvent extends JcEvent {

    public final JCMediaChannelParticipant participant;

    public ParticipantJoinEvent(JCMediaChannelParticipant participant) {
        super(EventType.CONFERENCE_PARTP_JOIN);
        this.participant = participant;
    }
}
