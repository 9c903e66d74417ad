/*
 * Response listing subscribed service types; a missing or empty list means none subscribed.
 */
package com.lanlerio.securitysdk.response;

import java.util.List;

public class DevicePositionMemberConfResponse extends BaseResponse {
    public List<String> issub_mtypes; // 当前用户所有已订阅服务的类型列表，服务对象有 types.MTYPES， 此字段不存在或为空则默认未订阅
}
