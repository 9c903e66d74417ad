package com.lanlerio.securitysdk.bean;

/**
 * 表示一些健康设置信息
 */
public class HealthSet {
    public long id;
    public String did;
    public byte sleepopen; // 休眠监测开关，1：关 2：开
    public String sleeptime; // 休眠监测时间段 HH:MM-HH:MM
    public int bpmrate; // 上传频率 5 10 30 60 120 240 单位：分钟
    public byte stepopen; // 计步开关，1 ：关 2：开
    public String steptime1; // 计步时段
    public String steptime2; // 计步时段
    public String steptime3; // 计步时段
    public int stepover; // 步数越界提醒
    public int weight; // 体重（KG）
    public int targetstep; // 目标步数

    /**
     * These match the 2-on and 1-off coding of sleepopen and stepopen. Compare against them rather
     * than literal numbers.
     */
    public static byte OPEN = 2;
    public static byte CLOSE = 1;
}
