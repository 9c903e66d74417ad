/*
 * Plain string holder for SdkAppId, UserId, StrRoomId, PrivateMapKey and UserSig.
 */
package com.lanlerio.aqsh.data.entity;

public class TRTCParamsEntry {
    public String SdkAppId;
    public String UserId;
    public String StrRoomId;
    public String PrivateMapKey;
    public String UserSig;
}
