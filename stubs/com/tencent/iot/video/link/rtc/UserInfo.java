// Stand-in for the Tencent IoT Video SDK: a user of an RTC room.
package com.tencent.iot.video.link.rtc;

public class UserInfo {
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
