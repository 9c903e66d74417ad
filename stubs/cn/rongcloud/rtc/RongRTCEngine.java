// Stand-in for the RongCloud RTC SDK: the engine (rooms). Rooms are kept in-process: joining needs a connected
// RongIMClient (as with the real service) and reports the room through the UI callback on the main looper; the
// users of the other side come and go through RongRTCStandIn. No network.
package cn.rongcloud.rtc;

import android.content.Context;
import android.text.TextUtils;

import cn.rongcloud.rtc.callback.JoinRoomUICallBack;
import cn.rongcloud.rtc.callback.RongRTCResultUICallBack;
import cn.rongcloud.rtc.engine.view.RongRTCVideoView;
import cn.rongcloud.rtc.room.RongRTCRoom;
import cn.rongcloud.rtc.room.RongRTCStandIn;
import cn.rongcloud.rtc.user.RongRTCLocalUser;
import io.rong.imlib.RongIMClient;

public class RongRTCEngine {
    private static final RongRTCEngine INSTANCE = new RongRTCEngine();

    private boolean aecControl;
    private boolean statusReport;

    public static RongRTCEngine getInstance() {
        return INSTANCE;
    }

    public RongRTCVideoView createVideoView(Context context) {
        return new RongRTCVideoView(context);
    }

    public void enableAECControl(boolean enable) {
        aecControl = enable;
    }

    public void enableStatusReport(boolean enable) {
        statusReport = enable;
    }

    public void joinRoom(final String roomId, final JoinRoomUICallBack callBack) {
        final RTCErrorCode failure = RongRTCStandIn.takeJoinFailure();
        final String userId = RongIMClient.getInstance().getCurrentUserId();
        RongRTCStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    callBack.deliverFailure(failure);
                } else if (TextUtils.isEmpty(userId) || RongIMClient.getInstance().getCurrentConnectionStatus()
                        != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                    callBack.deliverFailure(RTCErrorCode.RongRTCCodeSignalServerNotConnect);
                } else {
                    RongRTCRoom room = RongRTCStandIn.enter(roomId, new RongRTCLocalUser(userId));
                    callBack.deliverSuccess(room);
                }
            }
        });
    }

    public void quitRoom(String roomId, final RongRTCResultUICallBack callBack) {
        RongRTCStandIn.leave(roomId);
        RongRTCStandIn.post(new Runnable() {
            @Override
            public void run() {
                callBack.onUiSuccess();
            }
        });
    }
}
