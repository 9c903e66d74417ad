// Stand-in for the RongCloud RTC SDK: room events (users of the other side joining, publishing, leaving).
// The stand-in calls these on the main thread.
package cn.rongcloud.rtc.events;

import java.util.List;

import cn.rongcloud.rtc.stream.remote.RongRTCAVInputStream;
import cn.rongcloud.rtc.user.RongRTCRemoteUser;
import io.rong.imlib.model.Message;

public abstract class RongRTCEventsListener {
    public abstract void onRemoteUserPublishResource(RongRTCRemoteUser remoteUser, List<RongRTCAVInputStream> streams);

    public abstract void onRemoteUserAudioStreamMute(RongRTCRemoteUser remoteUser, RongRTCAVInputStream stream, boolean mute);

    public abstract void onRemoteUserVideoStreamEnabled(RongRTCRemoteUser remoteUser, RongRTCAVInputStream stream, boolean enabled);

    public abstract void onRemoteUserUnPublishResource(RongRTCRemoteUser remoteUser, List<RongRTCAVInputStream> streams);

    public abstract void onUserJoined(RongRTCRemoteUser remoteUser);

    public abstract void onUserLeft(RongRTCRemoteUser remoteUser);

    public abstract void onUserOffline(RongRTCRemoteUser remoteUser);

    public abstract void onVideoTrackAdd(String userId, String tag);

    public abstract void onFirstFrameDraw(String userId, String tag);

    public abstract void onLeaveRoom();

    public abstract void onReceiveMessage(Message message);
}
