/*
 * Models an alarm as an ActiveAndroid row in t_clock that can also pass between Android components
 * as a Parcelable. getDefaultClock builds a one-time alarm at 00:00 that is switched off and has a
 * week string of seven zeros. The Parcel constructor and writeToParcel must handle the same fields
 * in the same order. The byte type chooses TYPE_CLOCK or TYPE_DRAG, apart from clock_type, which
 * takes TYPE_ONCE, TYPE_DAILY or TYPE_DIY.
 */
package com.lanlerio.aqsh.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 闹铃实体类
 */
@Table(name = "t_clock")
public class Clock extends Model implements Parcelable {

    public static final byte TYPE_DRAG = 1;
    public static final byte TYPE_CLOCK = 0;// 闹钟

    public static final int OPEN = 2;
    public static final int TYPE_ONCE = 1;
    public static final int TYPE_DAILY = 2;
    public static final int TYPE_DIY = 3;

    @Column(name = "did")
    public String did;

    @Column(name = "clock_type")
    public int clock_type;

    @Column(name = "clock_name")
    public String clock_name;

    @Column(name = "clock_time")
    public String clock_time;

    @Column(name = "clock_open")
    public boolean clock_open;

    @Column(name = "clock_week")
    public String clock_week;


    /**
     * Starts at TYPE_CLOCK (0) for objects built with the no-argument constructor.
     */
    @Column(name = "type")
    public byte type = TYPE_CLOCK;

    /**
     * Reads in the exact order writeToParcel writes: name, time, open flag as a byte, week,
     * clock_type, then did; changing one side alone shifts every later field.
     */
    protected Clock(Parcel in) {
        clock_name = in.readString();
        clock_time = in.readString();
        // Any nonzero byte reads as true, matching the 1 or 0 written in writeToParcel.
        clock_open = in.readByte() != 0;
        clock_week = in.readString();
        clock_type = in.readInt();
        did = in.readString();
    }

    public Clock() {
    }

    public String getClock_name() {
        return clock_name;
    }

    public String getClock_time() {
        return clock_time;
    }

    public int getClock_type() {
        return clock_type;
    }

    public String getClock_week() {
        return clock_week;
    }

    public String getDid() {
        return did;
    }

    public boolean isClock_open() {
        return clock_open;
    }

    public void setClock_name(String clock_name) {
        this.clock_name = clock_name;
    }

    public void setClock_open(boolean clock_open) {
        this.clock_open = clock_open;
    }

    public void setClock_time(String clock_time) {
        this.clock_time = clock_time;
    }

    public void setClock_type(int clock_type) {
        this.clock_type = clock_type;
    }

    public void setClock_week(String clock_week) {
        this.clock_week = clock_week;
    }

    public void setDid(String did) {
        this.did = did;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.clock_name);
        dest.writeString(this.clock_time);
        dest.writeByte((byte) (this.clock_open ? 1 : 0));
        dest.writeString(this.clock_week);
        dest.writeInt(this.clock_type);
        dest.writeString(this.did);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this so Android can rebuild Clock objects and arrays from a Parcel.
     */
    public static final Creator<Clock> CREATOR = new Creator<Clock>() {
        @Override
        public Clock createFromParcel(Parcel in) {
            return new Clock(in);
        }

        @Override
        public Clock[] newArray(int size) {
            return new Clock[size];
        }
    };

    /**
     * Passes TYPE_CLOCK, so the result is an ordinary alarm rather than TYPE_DRAG.
     */
    public static Clock getDefaultClock(String name, String did) {
        return getDefaultClock(name, did, TYPE_CLOCK);
    }

    /**
     * Example: getDefaultClock("A", d, TYPE_DRAG) returns a Clock with did d, name A, clock_type
     * TYPE_ONCE, time 00:00, open false, week 0000000 and type 1; nothing is saved until the
     * caller saves it.
     */
    public static Clock getDefaultClock(String name, String did, byte type) {
        Clock clock = new Clock();
        clock.setDid(did);
        clock.setClock_name(name);
        clock.setClock_type(TYPE_ONCE);
        clock.setClock_time("00:00");
        clock.setClock_open(false);
        clock.setClock_week("0000000");
        clock.type = type;


        return clock;
    }
}
