/*
 * Adds the day's heart rate records, as a list of Bpm, to BaseResponse.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.securitysdk.bean.Bpm;

import java.util.List;

/**
 * 心率(v2_findBpmInfoByOneday)的响应
 */
public class FindBmpInfoResponse extends BaseResponse {
    public List<Bpm> data; // 心率记录
}
