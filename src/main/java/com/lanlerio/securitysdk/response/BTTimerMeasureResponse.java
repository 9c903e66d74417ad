/*
 * Response listing the watch's timed measurement receipts as BTTimerMeasureEntry items.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.entity.BTTimerMeasureEntry;

import java.util.List;

/**
 * 获取手表定时测量的消息回执响应
 */
public class BTTimerMeasureResponse extends BaseResponse {
    public List<BTTimerMeasureEntry> data; // 具体的定时测量消息
}
