/*
 * Maps a phone number and a user string to a did in t_device_phone. The unique did column with
 * REPLACE keeps at most one row per did, so saving a new object for an existing did drops the old
 * row.
 */
package com.lanlerio.aqsh.data.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "t_device_phone")
public class DevicePhone extends Model {

    @Column(name = "user")
    private String  user;

    @Column(name = "did", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private String  did;

    @Column(name = "phone")
    private String  phone;

    public String getDid() {
        return did;
    }

    public String getPhone() {
        return phone;
    }

    public String getUser() {
        return user;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setPhone(String phone){
        this.phone = phone;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
