/*
 * Stores one clock entry, with its time, type, week_days and voice_path, per row of
 * t_voice_tmclock_info. It is Parcelable so it can be passed between Android components. type
 * takes one of the TYPE_ byte codes. writeToParcel and the Parcel constructor handle the same
 * eleven fields in the same order.
 */
package com.lanlerio.aqsh.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "t_voice_tmclock_info")
public class VoiceTMClockInfo extends Model implements Parcelable {

    /**
     * These codes are bytes but type is an int column, so comparisons widen them without casts.
     */
    public static final byte TYPE_ONCE = 1;//单次
    public static final byte TYPE_DAILY = 2;//每日
    public static final byte TYPE_DIY = 3;//自定义

    public VoiceTMClockInfo() {
    }

    /**
     * voice_id is unique with REPLACE, so saving an entry with an existing id overwrites that row.
     */
    @Column(name = "voice_id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public int id;

    @Column(name = "did")
    public String did;

    @Column(name = "snum")
    public int snum;

    @Column(name = "time")
    public String time;

    /**
     * @see #TYPE_ONCE
     * @see #TYPE_DIY
     * @see #TYPE_DAILY
     */
    @Column(name = "type")
    public int type;

    @Column(name = "switch_flag")
    public int switch_flag;

    @Column(name = "week_days")
    public String week_days;

    @Column(name = "content")
    public String content;

    @Column(name = "voice_path")
    public String voice_path;

    @Column(name = "upload_time")
    public String upload_time;

    @Column(name = "local")
    public String local;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with VoiceTMClockInfo(Parcel), because a mismatch shifts every
        // later value into the wrong field. The Model row id is not carried across.
        dest.writeInt(this.id);
        dest.writeString(this.did);
        dest.writeInt(this.snum);
        dest.writeString(this.time);
        dest.writeInt(this.type);
        dest.writeInt(this.switch_flag);
        dest.writeString(this.week_days);
        dest.writeString(this.content);
        dest.writeString(this.voice_path);
        dest.writeString(this.upload_time);
        dest.writeString(this.local);
    }

    protected VoiceTMClockInfo(Parcel in) {
        this.id = in.readInt();
        this.did = in.readString();
        this.snum = in.readInt();
        this.time = in.readString();
        this.type = in.readInt();
        this.switch_flag = in.readInt();
        this.week_days = in.readString();
        this.content = in.readString();
        this.voice_path = in.readString();
        this.upload_time = in.readString();
        this.local = in.readString();
    }

    /**
     * CREATOR is the static field that Android looks up by name to rebuild instances from a
     * Parcel.
     */
    public static final Parcelable.Creator<VoiceTMClockInfo> CREATOR = new Parcelable.Creator<VoiceTMClockInfo>() {
        @Override
        public VoiceTMClockInfo createFromParcel(Parcel source) {
            return new VoiceTMClockInfo(source);
        }

        @Override
        public VoiceTMClockInfo[] newArray(int size) {
            return new VoiceTMClockInfo[size];
        }
    };
}
