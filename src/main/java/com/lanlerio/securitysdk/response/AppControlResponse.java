/*
 * Response carrying an app list and a list of time slots inside a DataEntity. TimeEntity
 * implements Parcelable, so one slot can be written to a Parcel and rebuilt later. DataEntity and
 * AppEntity are non-static inner classes, so creating either needs an enclosing response instance.
 */
package com.lanlerio.securitysdk.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 表示上网记录
 */

public class AppControlResponse extends BaseResponse {

    public DataEntity data;

    public class DataEntity {
        public List<AppEntity> applist; // 应用列表
        public List<TimeEntity> timelist; // 时间列表
    }

    public class AppEntity {
        public int id;
        public String app_uid;
        public String app_name;
        public int app_disable;
    }

    /**
     * Static, so CREATOR can build instances without an enclosing response object.
     */
    public static class TimeEntity implements Parcelable {
        public int index;   // 时间段
        public String time; // 时间段 HH:MM-HH:MM
        public int open;    // 1 关 2 开

        /**
         * Fields are read in the same order writeToParcel writes them (index, time, open);
         * changing one order without the other mixes up the values.
         */
        protected TimeEntity(Parcel in) {
            index = in.readInt();
            time = in.readString();
            open = in.readInt();
        }

        /**
         * Needed alongside the Parcel constructor so entries can also be made empty and filled in
         * code.
         */
        public TimeEntity() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(index);
            dest.writeString(time);
            dest.writeInt(open);
        }

        @Override
        public int describeContents() {
            // 0 means no special objects such as file descriptors are written.
            return 0;
        }

        /**
         * Parcelable requires this static CREATOR field to rebuild single objects and arrays from
         * a Parcel.
         */
        public static final Creator<TimeEntity> CREATOR = new Creator<TimeEntity>() {
            @Override
            public TimeEntity createFromParcel(Parcel in) {
                return new TimeEntity(in);
            }

            @Override
            public TimeEntity[] newArray(int size) {
                return new TimeEntity[size];
            }
        };
    }
}
