package com.lanlerio.securitysdk.bean;

/**
 * 表示保存在本地的用户登录信息
 */
public class User {
    public long id; // id
    public String loginname;// name
    public String nickname; // 昵称
    public String password; // 密码
    public String email; // 邮箱
    /**
     * sex and flag are coded numbers. An unset value reads as 0, which matches no code.
     */
    public byte sex; // 性别，1为女，2为男
    public String path; // 头像路径
    public String local; // 本地头像路径
    public String uniqueid; // 应该是从 firebase 那边获取的唯一id
    public int flag; // 标志是手机还是邮箱，1为手机，2为邮箱
    public String upload_time; // 头像上传时间

    // ----- 用于发送到杭州服务器的字段
    public String appid; // 发送到杭州服务器获取的 appid ??
    public String version; // 版本号
    public int reg_hours; // 注册小时数
    public String validday; // yyyyMMdd

    // ----- 这几个是添加设备回来的
    public byte appstatus; // 应该是获取的 app 状态
    public String didstr; // 设备id
    public byte redheart; // 是否绑定安全卫士，推送的时候需要用到
    public String didrole; // 角色
    public String debug_url; // debug 接口地址
    public String did; // 设备id
    public String debug_open; // debug 接口是否开启，1 开启
    public String guardian; // 监护人

    public String guardianphone; // 监护人

    public String ry_config; // 融云key
}
