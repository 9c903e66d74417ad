// Stand-in for the RongCloud RTC SDK: a user of the other side in a room, with the audio and video streams it
// publishes. Subscribing succeeds (on the main thread); no media flows here.
package cn.rongcloud.rtc.user;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

import cn.rongcloud.rtc.callback.RongRTCResultUICallBack;
import cn.rongcloud.rtc.stream.remote.RongRTCAVInputStream;

public class RongRTCRemoteUser {
    private final String userId;
    private final String extra;
    private final List<RongRTCAVInputStream> streams;

    public RongRTCRemoteUser(String userId, String extra, List<RongRTCAVInputStream> streams) {
        this.userId = userId;
        this.extra = extra;
        this.streams = streams;
    }

    public String getUserId() {
        return userId;
    }

    public String getExtra() {
        return extra;
    }

    public List<RongRTCAVInputStream> getRemoteAVStreams() {
        return streams;
    }

    /**
     * The list is ignored and the callback always gets onUiSuccess, whereas the SDK subscribes the
     * listed streams and can report onUiFailed.
     */
    public void subscribeAvStream(List<RongRTCAVInputStream> list, final RongRTCResultUICallBack callBack) {
        post(callBack);
    }

    public void unSubscribeAVStream(List<RongRTCAVInputStream> list, final RongRTCResultUICallBack callBack) {
        post(callBack);
    }

    private static void post(final RongRTCResultUICallBack callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onUiSuccess();
            }
        });
    }
}
