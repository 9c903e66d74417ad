// Stand-in for the Tencent IoT Video SDK: the keys of an RTC room, read from the JSON the app builds from the
// server's TRTC parameters (SdkAppId, UserId, UserSig, StrRoomId, PrivateMapKey).
package com.tencent.iot.video.link.rtc;

import com.google.gson.annotations.SerializedName;

public class RoomKey {
    @SerializedName("SdkAppId")
    private String sdkAppId;
    @SerializedName("UserId")
    private String userId;
    @SerializedName("UserSig")
    private String userSig;
    @SerializedName("StrRoomId")
    private String strRoomId;
    @SerializedName("PrivateMapKey")
    private String privateMapKey;

    public String getSdkAppId() {
        return sdkAppId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserSig() {
        return userSig;
    }

    public String getStrRoomId() {
        return strRoomId;
    }

    public String getPrivateMapKey() {
        return privateMapKey;
    }
}
