/*
 * Response listing blood pressure readings as BpmBloodPressure items.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.entity.BpmBloodPressure;

import java.util.List;

/**
 * 表示获取血压列表的回执
 */
public class FindBpInfoResponse extends BaseResponse {
    public List<BpmBloodPressure> data; // 血压的信息
}
