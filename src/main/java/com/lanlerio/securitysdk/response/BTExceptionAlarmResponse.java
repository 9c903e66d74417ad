/*
 * Response listing watch exception alarms as BTExceptionAlarmEntry items in data.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.entity.BTExceptionAlarmEntry;

import java.util.List;

/**
 * 健康手表异常告警的响应消息
 */
public class BTExceptionAlarmResponse extends BaseResponse {
    public List<BTExceptionAlarmEntry> data; // 具体的异常报警信息
}
