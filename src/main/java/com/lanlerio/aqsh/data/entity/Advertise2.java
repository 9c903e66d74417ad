/*
 * Advertisement row stored in table t_advertise2 that can also be passed between Android
 * components as a Parcel. Database columns are declared with ActiveAndroid @Column names, while
 * Parcel transfer relies on writeToParcel and the Parcel constructor handling the same fields in
 * the same order. CREATOR is the entry point Android uses to rebuild an instance from a Parcel.
 */
package com.lanlerio.aqsh.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "t_advertise2")
public class Advertise2 extends Model implements Parcelable{

    @Column(name = "ad_un_id")
    public String ad_un_id;

    /**
     * Stored under adv_id, so the advertisement's own id stays apart from the row id kept by
     * Model.
     */
    @Column(name = "adv_id")
    public int id;

    /**
     *广告类型
     */
    @Column(name = "ad_type")
    public int ad_type;
    @Column(name = "title")
    public String title;

    /**
     * 广告位置
     */
    @Column(name = "ad_pos")
    public int ad_pos;
    /**
     * 图片地址
     */
    @Column(name = "ad_img_url")
    public String ad_img_url;
    /**
     * 是否是多图
     */
    @Column(name = "m_flag")
    public int m_flag;
    /**
     * 广告链接
     */
    @Column(name = "ad_url")
    public String ad_url;
    /**
     * web链接地址
     */
    @Column(name = "pf_url")
    public String pf_url;
    /**
     * 渠道名称
     */
    @Column(name = "pf_name")
    public String pf_name;

    /**
     * 渠道url参数
     */
    @Column(name = "pf_flag")
    public String pf_flag;

    @Column(name = "ad_img_type")
    public int ad_img_type;

    /**
     * 经度
     */
    @Column(name = "longitude")
    public double longitude;
    /**
     * 纬度
     */
    @Column(name = "latitude")
    public  double latitude;
    /**
     * 坐标系统
     */
    @Column(name = "local")
    public String local;

    /**
     * Debug text; it leaves out ad_img_type and the location fields.
     */
    @Override
    public String toString() {
        return "Advertise2{" +
                "id=" + id +
                ", ad_un_id='" + ad_un_id + '\'' +
                ", ad_type=" + ad_type +
                ", title='" + title + '\'' +
                ", ad_pos=" + ad_pos +
                ", ad_img_url='" + ad_img_url + '\'' +
                ", m_flag=" + m_flag +
                ", ad_url='" + ad_url + '\'' +
                ", pf_url='" + pf_url + '\'' +
                ", pf_name='" + pf_name + '\'' +
                ", pf_flag='" + pf_flag + '\'' +
                '}';
    }

    /**
     * Android looks up this static field by name to unparcel Advertise2; newArray only allocates
     * an empty array of the given size.
     */
    public static final Parcelable.Creator<Advertise2> CREATOR = new Parcelable.Creator<Advertise2>() {
        @Override
        public Advertise2 createFromParcel(Parcel source) {
            return new Advertise2(source);
        }

        @Override
        public Advertise2[] newArray(int size) {
            return new Advertise2[size];
        }
    };

    /**
     * No-argument constructor for creating instances in code or when loading rows.
     */
    public Advertise2() {

    }


    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is id, ad_un_id, ad_type, title, ad_pos, ad_img_url, m_flag, ad_url, pf_url,
     * pf_name, pf_flag, latitude, longitude, local. Adding or moving a field here requires the
     * same change in the Parcel constructor. ad_img_type and the Model row id are not written, so
     * a rebuilt copy holds the default for them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.ad_un_id);
        dest.writeInt(this.ad_type);
        dest.writeString(this.title);
        dest.writeInt(this.ad_pos);
        dest.writeString(this.ad_img_url);
        dest.writeInt(this.m_flag);
        dest.writeString(this.ad_url);
        dest.writeString(this.pf_url);
        dest.writeString(this.pf_name);
        dest.writeString(this.pf_flag);
        // Latitude is written before longitude, and the constructor reads them in the same order;
        // swapping only one side would swap the coordinates.
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.local);
    }

    /**
     * Reads back in exactly the order writeToParcel wrote, as each read consumes the next value in
     * the Parcel.
     */
    protected Advertise2(Parcel in) {
        this.id = in.readInt();
        this.ad_un_id = in.readString();
        this.ad_type = in.readInt();
        this.title = in.readString();
        this.ad_pos = in.readInt();
        this.ad_img_url = in.readString();
        this.m_flag = in.readInt();
        this.ad_url = in.readString();
        this.pf_url = in.readString();
        this.pf_name = in.readString();
        this.pf_flag = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.local = in.readString();
    }
}
