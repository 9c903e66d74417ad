// Stand-in for the Juphoon JC SDK: callbacks of JCMediaChannel (conference channel and its participants).
package com.juphoon.cloud;

public interface JCMediaChannelCallback {
    void onMediaChannelStateChange(int state, int oldState);

    void onMediaChannelPropertyChange(JCMediaChannel.PropChangeParam param);

    void onJoin(boolean success, int reason, String currentRoomId);

    void onLeave(int reason, String currentRoomId);

    void onStop(boolean tooMuchNetError, int reason);

    void onQuery(int operationId, boolean result, int reason, JCMediaChannelQueryInfo info);

    void onParticipantJoin(JCMediaChannelParticipant participant);

    void onParticipantLeft(JCMediaChannelParticipant participant);

    void onParticipantUpdate(JCMediaChannelParticipant participant, JCMediaChannelParticipant.ChangeParam param);

    void onParticipantVolumeChange(JCMediaChannelParticipant participant);

    void onMessageReceive(String type, String content, String fromUserId);

    void onInviteSipUserResult(int operationId, boolean result, int reason);
}
