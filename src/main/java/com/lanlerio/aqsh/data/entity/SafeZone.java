/*
 * Safe-zone row in t_safe_zone that can also travel between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle fields in exactly the same order, which
 * differs from declaration order (status is written before name). Model's own row id is not
 * parceled, so a copy rebuilt from a Parcel has no row id of its own.
 */
package com.lanlerio.aqsh.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 电子围栏
 */
@Table(name = "t_safe_zone")
public class SafeZone extends Model implements Parcelable {
    @Column(name = "safe_zone_id")
    public long id;
    @Column(name = "did")
    public String did;
    @Column(name = "number")
    public int number;
    @Column(name = "lat")
    public double lat;
    @Column(name = "lng")
    public double lng;
    @Column(name = "eastwest")
    public String eastwest;
    @Column(name = "northsouth")
    public String northsouth;
    @Column(name = "radii")
    public int radii;
    @Column(name = "status")
    public int status;
    @Column(name = "name")
    public String name;

    public static final byte STATUS_OPEN = 1;
    public static final byte STATUS_CLOSE = 2;
    /**
     * Parcelable requires this public static CREATOR; it rebuilds instances through the protected
     * Parcel constructor.
     */
    public static final Creator<SafeZone> CREATOR = new Creator<SafeZone>() {
        @Override
        public SafeZone createFromParcel(Parcel parcel) {
            return new SafeZone(parcel);
        }

        @Override
        public SafeZone[] newArray(int size) {
            return new SafeZone[size];
        }
    };
    /**
     * Plain constants; nothing in this class applies them to radii or to any other field.
     */
    public static final int MIN=200;
    public static final int MAX=2000;

    /**
     * Needed because ActiveAndroid creates loaded rows through a no-arg constructor, and the
     * Parcel constructor would otherwise hide the default one.
     */
    public SafeZone() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeString(did);
        parcel.writeInt(number);
        parcel.writeInt(status);
        parcel.writeString(name);
        parcel.writeString(eastwest);
        parcel.writeString(northsouth);
        parcel.writeDouble(lat);
        parcel.writeDouble(lng);
        parcel.writeInt(radii);
    }

    protected SafeZone(Parcel in) {
        id = in.readLong();
        did = in.readString();
        number = in.readInt();
        status = in.readInt();
        name = in.readString();
        eastwest = in.readString();
        northsouth = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
        radii = in.readInt();
    }
}
