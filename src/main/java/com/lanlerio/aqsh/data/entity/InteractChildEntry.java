/*
 * ActiveAndroid model with no @Table annotation, so the library names its table after the class
 * (InteractChildEntry). No column is unique, so each save of a new instance adds a row.
 */
package com.lanlerio.aqsh.data.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

import java.util.Date;

public class InteractChildEntry extends Model {
    @Column(name = "did")
    public String did;
    @Column(name = "rdid")
    public String rdid;
    @Column(name = "flag")
    public int flag;
    @Column(name = "type")
    public int type;
    @Column(name = "count")
    public int count;
    @Column(name = "duration")
    public int duration;
    @Column(name = "c_time")
    public Date c_time;

    public static final int FLAG_INTERACT_WHCHAT = 0;

    /**
     * Prints every column, with did placed last.
     */
    @Override
    public String toString() {
        return "InteractChildEntry{" +
                "rdid='" + rdid + '\'' +
                ", flag=" + flag +
                ", type=" + type +
                ", count=" + count +
                ", duration=" + duration +
                ", c_time=" + c_time +
                ", did='" + did + '\'' +
                '}';
    }
}
