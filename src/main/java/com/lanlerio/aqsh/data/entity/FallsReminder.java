/*
 * Per-device flags stored in t_falls_reminder; did is unique with REPLACE, so saving again for the
 * same device overwrites its warn_flag and call_flag row.
 */
package com.lanlerio.aqsh.data.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 跌倒提醒
 */
@Table(name = "t_falls_reminder")
public class FallsReminder extends Model {
    @Column(name = "did", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public String did;
    @Column(name = "warn_flag")
    public int warn_flag;
    @Column(name = "call_flag")
    public int call_flag;



}
