/*
 * Stores one entry with a tel number and a name per row of t_tel_bookx through ActiveAndroid. It
 * is Parcelable so it can be passed between Android components. writeToParcel and the Parcel
 * constructor must handle the same nine fields in the same order, and CREATOR links that
 * constructor to the Parcelable machinery.
 */
package com.lanlerio.aqsh.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "t_tel_bookx")
public class TelBookX extends Model implements Parcelable {
        public TelBookX() {
        }

        /**
         * tel_book_id is unique with REPLACE, so saving an entry whose id is already stored
         * overwrites that row rather than adding a duplicate.
         */
        @Column(name = "tel_book_id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
        public int id;

        @Column(name = "did")
        public String did;

        @Column(name = "snum")
        public int snum;

        @Column(name = "tel")
        public String tel;

        @Column(name = "name")
        public String name;

        @Column(name = "local")
        public String local;

        @Column(name = "path")
        public String path;

        @Column(name = "upload_time")
        public String upload_time;

        @Column(name = "path_type")
        public int path_type;


        public boolean isChooseAutoJt;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in TelBookX(Parcel). The Model row id is
        // not written, so a rebuilt copy depends on tel_book_id's REPLACE rule when it is saved.
        dest.writeInt(this.id);
        dest.writeString(this.did);
        dest.writeInt(this.snum);
        dest.writeString(this.tel);
        dest.writeString(this.name);
        dest.writeString(this.local);
        dest.writeString(this.path);
        dest.writeString(this.upload_time);
        dest.writeInt(this.path_type);
    }

    protected TelBookX(Parcel in) {
        this.id = in.readInt();
        this.did = in.readString();
        this.snum = in.readInt();
        this.tel = in.readString();
        this.name = in.readString();
        this.local = in.readString();
        this.path = in.readString();
        this.upload_time = in.readString();
        this.path_type = in.readInt();
    }

    public static final Parcelable.Creator<TelBookX> CREATOR = new Parcelable.Creator<TelBookX>() {
        @Override
        public TelBookX createFromParcel(Parcel source) {
            return new TelBookX(source);
        }

        @Override
        public TelBookX[] newArray(int size) {
            return new TelBookX[size];
        }
    };


}
