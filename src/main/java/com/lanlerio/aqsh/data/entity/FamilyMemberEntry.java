/*
 * Family member row in t_familyMember; did is not unique, so one device can have many rows.
 */
package com.lanlerio.aqsh.data.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "t_familyMember")
public class FamilyMemberEntry extends Model {
    @Column(name = "did")
    public String did;
    @Column(name = "roleName")
    public String rolename;
    @Column(name = "loginName")
    public String login_name;
    //用户的id
    @Column(name = "mainId")
    public long user_id;

    @Column(name = "path")
    public String path;
    @Column(name = "uploadTime")
    public long upload_time;
    @Column(name = "nickName")
    public String nickname;
    /**
     * Separate from user_id, which is stored in column mainId; the two long fields are independent
     * columns.
     */
    @Column(name = "userId")
    public long userId;
    @Column(name = "type")
    public int type;

    public int inviteMember = 0;
    public int deleteMember = 0;
    public boolean isMainManger;
}
