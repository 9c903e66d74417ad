/*
 * App store entry with nested icon and category types, passable as a Parcel. Twelve scalar fields
 * travel through writeToParcel and the Parcel constructor in matching order. The icon list,
 * category list and recommend flag stay out of the Parcel, so after a round trip they are null,
 * null and false. getAppIcons picks the icon whose type is "0" from the list.
 */
package com.lanlerio.aqsh.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * app商店 app信息
 *
 */

public class  AppInfoModel implements Parcelable {

    /**
     * Not parcelled, so a rebuilt copy always starts at false.
     */
    public boolean isRecommend = false;

    public String app_uid;
    /**
     * 状态
     */
    public int status;
    /**
     * 收费标识
     */
    public String fee_flag;
    /**
     * 如果收费，收费金额
     */
    public String fee;
    /**
     * 大小
     */
    public float size;
    /**
     * 版本号
     */
    public String a_verno;
    /**
     * app名字
     */
    public String name;
    /**
     * 描述
     */
    public String descr;
    /**
     * 支持标识
     */
    public String support_flag;
    /**
     * 系统标识
     */
    public String flag;
    /**
     * 更新类型
     */
    public String dl_type;

    public int app_disable;

    public ArrayList<Icons> icons;

    public List<ClassfyLabel> category_arr;

    /**
     * Reads the twelve fields in the order writeToParcel wrote them; icons and category_arr are
     * left null.
     */
    protected AppInfoModel(Parcel in) {
        this.app_uid = in.readString();
        this.status = in.readInt();
        this.fee_flag = in.readString();
        this.fee = in.readString();
        this.size = in.readFloat();
        this.a_verno = in.readString();
        this.name = in.readString();
        this.descr = in.readString();
        this.support_flag = in.readString();
        this.flag = in.readString();
        this.dl_type = in.readString();
        this.app_disable = in.readInt();
    }

    /**
     * Scans icons in order and returns the first whose icon_type is "0"; for example, types "1",
     * "0", "0" return the second icon. It returns null when the list is null or nothing matches.
     * Calling equals on the literal means a null icon_type is skipped rather than raising an
     * error.
     */
    public Icons getAppIcons() {
        if (icons == null)
            return null;
        for (Icons icon : icons) {
            if ("0".equals(icon.icon_type))
                return icon;
        }
        return null;
    }
    /**
     * Nested Parcelable for one icon, transferred in the order app_uid, icon_type, icon_url.
     */
    public static class Icons implements Parcelable {
        /**
         * 类型
         */
        public String icon_type;
        /**
         * 图片url
         */
        public String icon_url;

        public String app_uid;

        /**
         * Reads the fields back in the same order that writeToParcel below writes them.
         */
        protected Icons(Parcel in) {
            this.app_uid = in.readString();
            this.icon_type = in.readString();
            this.icon_url = in.readString();

        }

        /**
         * Android looks up this static field to rebuild Icons from a Parcel.
         */
        public static final Creator<Icons> CREATOR = new Creator<Icons>() {
            @Override
            public Icons createFromParcel(Parcel source) {
                return new Icons(source);
            }

            @Override
            public Icons[] newArray(int size) {
                return new Icons[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.app_uid);
            dest.writeString(this.icon_type);
            dest.writeString(this.icon_url);
        }
    }

    /**
     * Category label carrying only a name; it is not parcelled.
     */
    public static class ClassfyLabel {
        public String name;

    }

    /**
     * Debug text that labels descr as desc and quotes numeric fields as well.
     */
    @Override
    public String toString() {
        return "AppStoreAppInfo{" +
                "app_uid='" + app_uid + '\'' +
                ", status='" + status + '\'' +
                ", fee_flag='" + fee_flag + '\'' +
                ", fee='" + fee + '\'' +
                ", size='" + size + '\'' +
                ", a_verno='" + a_verno + '\'' +
                ", name='" + name + '\'' +
                ", desc='" + descr + '\'' +
                ", support_flag='" + support_flag + '\'' +
                ", flag='" + flag + '\'' +
                ", dl_type='" + dl_type + '\'' +
                '}';
    }



    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor field for field, or every later read gets
     * the wrong value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.app_uid);
        dest.writeInt(this.status);
        dest.writeString(this.fee_flag);
        dest.writeString(this.fee);
        dest.writeFloat(this.size);
        dest.writeString(this.a_verno);
        dest.writeString(this.name);
        dest.writeString(this.descr);
        dest.writeString(this.support_flag);
        dest.writeString(this.flag);
        dest.writeString(this.dl_type);
        dest.writeInt(this.app_disable);
    }

    /**
     * Android looks up this static field to rebuild AppInfoModel from a Parcel.
     */
    public static final Parcelable.Creator<AppInfoModel> CREATOR = new Parcelable.Creator<AppInfoModel>() {
        @Override
        public AppInfoModel createFromParcel(Parcel source) {
            return new AppInfoModel(source);
        }

        @Override
        public AppInfoModel[] newArray(int size) {
            return new AppInfoModel[size];
        }
    };
}
