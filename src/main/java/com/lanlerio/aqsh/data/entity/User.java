/*
 * Caches one account per row of t_user through ActiveAndroid, and Gson fills it from JSON with the
 * key id landing in userId. Most fields map to columns of the same name, but several are renamed,
 * and a few carry no @Column, so they exist only in memory. The getters and setters read and write
 * the public fields directly, with no checks.
 */
package com.lanlerio.aqsh.data.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

@Table(name = "t_user")
public class User extends Model {
    /**
     * user_id is unique with REPLACE, so saving a User whose userId is already stored overwrites
     * that row rather than adding another.
     */
    @Column(name = "user_id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    @SerializedName("id")
    public long userId;
    @Column(name = "begin_time")
    public String begin_time;
    @Column(name = "email")
    public String email;
    @Column(name = "loginname")
    public String loginname;
    @Column(name = "issub")
    public int issub;
    @Column(name = "nickname")
    public String nickname;
    @Column(name = "did")
    public String did;
    @Column(name = "isever")
    public int isever;
    /**
     * The column name differs from the field name here, and also for appid, level and
     * guardianphone. Raw queries must use red_heart, app_id, memberLevel and guardian_phone.
     */
    @Column(name = "red_heart")
    public int redheart;
    @Column(name = "local")
    public String local;
    @Column(name = "app_id")
    public String appid;
    @Column(name = "memberLevel")
    public int level;
    @Column(name = "version")
    public String version;
    @Column(name = "path")
    public String path;
    @Column(name = "reg_hours")
    public int reg_hours;
    @Column(name = "flag")
    public int flag;
    @Column(name = "sex")
    public int sex;
    public String debug_url;
    public String debug_open;
    @Column(name = "l_noid")
    public String l_noid;
    @Column(name = "appstatus")
    public int appstatus;
    @Column(name = "over_flag")
    public int over_flag;
    @Column(name = "end_time")
    public String end_time;
    @Column(name = "didstr")
    public String didstr;
    /**
     * ry_config is likewise kept in memory only.
     */
    public String ry_config;
    @Column(name = "validday")
    public String validday;
    @Column(name = "uniqueid")
    public String uniqueid;
    @Column(name = "password")
    public String password;
    @Column(name = "guardian")
    public String guardian;
    @Column(name = "guardian_phone")
    public String guardianphone;
    @Column(name = "upload_time")
    public String upload_time;
    @Column(name = "didrole")
    public String didrole;

    /**
     * Accessors cover only some fields. The rest, such as level and local, are read directly
     * because all fields are public.
     */
    public String getAppid() {
        return appid;
    }

    public int getAppstatus() {
        return appstatus;
    }

    public String getDid() {
        return did;
    }

    public String getDidstr() {
        return didstr;
    }

    public String getEmail() {
        return email;
    }

    public int getFlag() {
        return flag;
    }

    public String getGuardian() {
        return guardian;
    }

    public String getGuardianphone() {
        return guardianphone;
    }

    public String getLoginname() {
        return loginname;
    }

    public String getNickname() {
        return nickname;
    }

    public int getRedheart() {
        return redheart;
    }

    public int getSex() {
        return sex;
    }

    public long getUserId() {
        return userId;
    }

    public String getValidday() {
        return validday;
    }

    public String getVersion() {
        return version;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setAppstatus(int appstatus) {
        this.appstatus = appstatus;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setDidstr(String didstr) {
        this.didstr = didstr;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setGuardian(String guardian) {
        this.guardian = guardian;
    }

    public void setGuardianphone(String guardianphone) {
        this.guardianphone = guardianphone;
    }

    public void setLoginname(String loginname) {
        this.loginname = loginname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * path has a setter but no getter, so reads go through the public field.
     */
    public void setPath(String path) {
        this.path = path;
    }

    public void setRedheart(int redheart) {
        this.redheart = redheart;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setUniqueid(String uniqueid) {
        this.uniqueid = uniqueid;
    }

    /**
     * Setters change only the in-memory object; nothing reaches t_user until the model is saved.
     */
    public void setUpload_time(String upload_time) {
        this.upload_time = upload_time;
    }

    /**
     * Changing userId on a saved object and saving again can clash with another row's user_id, and
     * REPLACE then removes that other row.
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setValidday(String validday) {
        this.validday = validday;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
