/*
 * Fixed to CONFERENCE_PARTP_UPDATE. The constructor sets only participant and changeParam, so the
 * inherited userId and videoOpened stay null and false until the poster assigns them.
 */
package com.lanlerio.jccall.event;

import com.juphoon.cloud.JCMediaChannelParticipant;

/**
 * A participant's state changed; the poster also copies its userId and video flag onto the event.
 */
public class ParticipantUpdateEvent extends JcEvent {

    public final JCMediaChannelParticipant participant;

    public final JCMediaChannelParticipant.ChangeParam changeParam;

    public ParticipantUpdateEvent(JCMediaChannelParticipant participant, JCMediaChannelParticipant.ChangeParam changeParam) {
        super(EventType.CONFERENCE_PARTP_UPDATE);
        this.participant = participant;
        this.changeParam = changeParam;
    }
}
