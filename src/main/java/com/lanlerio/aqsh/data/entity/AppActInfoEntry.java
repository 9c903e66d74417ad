/*
 * App activity entry stored in appact_info and passable as a Parcel. Parcel transfer carries
 * app_uid, name, act_icon, act_img and isRead in that order. begin_time and end_time exist only as
 * columns.
 */
package com.lanlerio.aqsh.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Date;

@Table(name = "appact_info")
public class AppActInfoEntry extends Model implements Parcelable {

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order written here must match the Parcel constructor; the two Date columns and the Model
     * row id are not written, so a rebuilt copy has them null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.app_uid);
        dest.writeString(this.name);
        dest.writeString(this.act_icon);
        dest.writeString(this.act_img);
        dest.writeInt(this.isRead);
    }

    /**
     * No-argument constructor for creating instances in code or when loading rows.
     */
    public AppActInfoEntry() {
    }

    /**
     * Reads fields in the order writeToParcel wrote them.
     */
    protected AppActInfoEntry(Parcel in) {

        this.app_uid = in.readString();
        this.name = in.readString();
        this.act_icon = in.readString();
        this.act_img = in.readString();
        this.isRead = in.readInt();
    }

    /**
     * Android looks up this static field to rebuild instances from a Parcel.
     */
    public static final Creator<AppActInfoEntry> CREATOR = new Creator<AppActInfoEntry>() {
        @Override
        public AppActInfoEntry createFromParcel(Parcel source) {
            return new AppActInfoEntry(source);
        }

        @Override
        public AppActInfoEntry[] newArray(int size) {
            return new AppActInfoEntry[size];
        }
    };

    /**
     * uid
     */
    @Column(name = "app_uid")
    public String app_uid;

    /**
     * Stored as an int flag rather than a boolean.
     */
    @Column(name = "isRead")
    public int isRead;

    @Column(name = "name")
    public String name;

    @Column(name = "act_icon")
    public String act_icon;

    @Column(name = "act_img")
    public String act_img;
    /**
     * 生效时间
     */
    @Column(name = "begin_time")
    public Date begin_time;
    /**
     * 失效时间
     */
    @Column(name = "end_time")
    public Date end_time;
}
