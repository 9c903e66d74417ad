/*
 * Stores one user-device link per row of t_user_device_info, with role and status held as small
 * codes, plus a currentUserId column.
 */
package com.lanlerio.aqsh.data.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "t_user_device_info")
public class UserDeviceInfo extends Model {

    /**
     * These byte constants widen to int when compared with status or type.
     */
    public static final byte UNDEFINE = -1;//未定义的角色、状态
    public static final byte TYPE_ADMIN = 1;//管理
    public static final byte TYPE_COMMON = 2;//同行
    public static final byte STATUS_CHECKING = 1;//申请
    public static final byte STATUS_NORMAL =2;//正常
    public static final byte STATUS_REFUSE = 3;//申请冻结
    public static final byte STATUS_DELETE = 4;//被删除

    @Column(name = "user_id")
    public long user_id;

    @Column(name = "did")
    public String did;

    @Column(name = "nickname")
    public String nickname;

    @Column(name = "rolename")
    public String rolename;

    @Column(name = "login_name")
    public String login_name;

    /**
     * 该设备所属用户
     */
    public String guardian;

    /**
     * 本地加的字段，用于标识被添加的第一个设备
     */
    public boolean isFirst;

    /**
     * Compare status against the STATUS_ constants or UNDEFINE.
     */
    @Column(name = "status")
    public int status;

    @Column(name = "upload_time")
    public String upload_time;

    @Column(name = "local")
    public String local;

    @Column(name = "path")
    public String path;

    public String root_login_name;

    public int type;

    @Column(name = "current_user_id")
    public long currentUserId;
}
