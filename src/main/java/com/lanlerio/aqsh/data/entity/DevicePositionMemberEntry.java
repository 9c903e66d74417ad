/*
 * Membership row per device, stored in t_deviceposition_memberentry; did is unique with REPLACE,
 * so saving again for the same device overwrites its row.
 */
package com.lanlerio.aqsh.data.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "t_deviceposition_memberentry")
public class DevicePositionMemberEntry extends Model {
    @Column(name = "did", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public String did;
    @Column(name = "end_time")
    public String end_time;
    @Column(name = "begin_time")
    public String begin_time;
    @Column(name = "issub")
    public int issub;
    @Column(name = "m_type")
    public String m_type;
    @Column(name = "l_noid")
    public String l_noid;
    @Column(name = "over_flag")
    public int over_flag;
    @Column(name = "uniqueid")
    public String uniqueid;
    @Column(name = "userId")
    public long userId;
    @Column(name = "isever")
    public int isever;

    /**
     * Sets only did and over_flag; every other field keeps its Java default (null or 0).
     */
    public DevicePositionMemberEntry(String did, int over_flag) {
        this.did = did;
        this.over_flag = over_flag;
    }

    /**
     * ActiveAndroid builds loaded rows through a no-arg constructor, so this must stay alongside
     * the two-argument one.
     */
    public DevicePositionMemberEntry() {
    }

}
