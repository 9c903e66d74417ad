/*
 * Adds the per-day health records and the two earlier totals. For example, oldstep 1000 and a day
 * step of 4500 give 3500 steps for that day.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.bean.HealthData;

import java.util.List;

/**
 * 健康数据(计步)按天或近七天的响应。oldstep and oldturnover are the earlier totals that callers
 * subtract from each day's step and turnover.
 */
public class FindHealthBySevenDayResponse extends BaseResponse {

    public int oldstep;

    public int oldturnover;

    public List<HealthData> data;
}
