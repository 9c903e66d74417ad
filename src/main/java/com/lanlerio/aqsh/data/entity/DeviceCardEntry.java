/*
 * Carries five strings (name, path, upload_time, phone, did) between Android components as a
 * Parcelable, with no database storage. writeToParcel and the Parcel constructor handle the
 * strings in the same order. CREATOR is what Android calls to rebuild single instances and arrays.
 */
package com.lanlerio.aqsh.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceCardEntry implements Parcelable {
    public String name;

    public String path;

    public String upload_time;

    public String phone;

    public String did;

    public DeviceCardEntry(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.path);
        dest.writeString(this.upload_time);
        dest.writeString(this.phone);
        dest.writeString(this.did);
    }

    /**
     * Must read in the order writeToParcel writes; reading in any other order would put, for
     * example, the phone value into upload_time.
     */
    protected DeviceCardEntry(Parcel in) {
        this.name = in.readString();
        this.path = in.readString();
        this.upload_time = in.readString();
        this.phone = in.readString();
        this.did = in.readString();
    }

    public static final Creator<DeviceCardEntry> CREATOR = new Creator<DeviceCardEntry>() {
        @Override
        public DeviceCardEntry createFromParcel(Parcel source) {
            return new DeviceCardEntry(source);
        }

        @Override
        public DeviceCardEntry[] newArray(int size) {
            return new DeviceCardEntry[size];
        }
    };
}
