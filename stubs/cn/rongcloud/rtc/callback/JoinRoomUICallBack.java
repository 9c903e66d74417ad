// Stand-in for the RongCloud RTC SDK: result of joinRoom, delivered on the main thread.
package cn.rongcloud.rtc.callback;

import cn.rongcloud.rtc.RTCErrorCode;
import cn.rongcloud.rtc.room.RongRTCRoom;

public abstract class JoinRoomUICallBack {
    protected abstract void onUiSuccess(RongRTCRoom room);

    protected abstract void onUiFailed(RTCErrorCode errorCode);

    /** Used by the stand-in engine (another package) to hand over the result. */
    public final void deliverSuccess(RongRTCRoom room) {
        onUiSuccess(room);
    }

    public final void deliverFailure(RTCErrorCode errorCode) {
        onUiFailed(errorCode);
    }
}
