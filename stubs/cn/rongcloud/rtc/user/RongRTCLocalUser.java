// Stand-in for the RongCloud RTC SDK: this app's user in a room. Publishing succeeds (on the main thread) and is
// only recorded.
package cn.rongcloud.rtc.user;

import android.os.Handler;
import android.os.Looper;

import cn.rongcloud.rtc.callback.RongRTCResultUICallBack;

public class RongRTCLocalUser {
    private final String userId;
    private boolean published;

    public RongRTCLocalUser(String userId) {
        this.userId = userId;
    }

    public void publishDefaultAVStream(final RongRTCResultUICallBack callBack) {
        published = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onUiSuccess();
            }
        });
    }
}
