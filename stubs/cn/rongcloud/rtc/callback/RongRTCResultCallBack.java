// Stand-in for the RongCloud RTC SDK: result of an operation.
package cn.rongcloud.rtc.callback;

import cn.rongcloud.rtc.RTCErrorCode;

public abstract class RongRTCResultCallBack {
    public abstract void onSuccess();

    public abstract void onFailed(RTCErrorCode errorCode);
}
