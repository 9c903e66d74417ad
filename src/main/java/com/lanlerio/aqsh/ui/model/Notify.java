/*
 * Parcelable data holders. Notify carries a status string, an info string and a list of Message
 * records; each Message holds five strings; MessageBody holds its own set of byte, int and string
 * fields. Each class writes its fields to a Parcel in a fixed order, and its protected Parcel
 * constructor reads them back in that same order. Any field change must therefore update both
 * sides identically. The static CREATOR objects let Android rebuild instances from a Parcel, for
 * example when they travel in an Intent or Bundle.
 */
package com.lanlerio.aqsh.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Notify implements Parcelable {
    public String status;
    public String info;
    /**
     * Can be null after the no-arg constructor. The Parcel constructor always creates a new
     * ArrayList, so an unparceled Notify never has a null list.
     */
    public List<Message> messageList;

    public Notify() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.status);
        dest.writeString(this.info);
        // writeList writes each element tagged with its class name, so each Message element goes
        // through Message.writeToParcel.
        dest.writeList(this.messageList);
    }

    protected Notify(Parcel in) {
        this.status = in.readString();
        this.info = in.readString();
        // readList appends into the list it is given, so the list must exist first. Message's
        // class loader lets the reader find the Message class by its written name.
        this.messageList = new ArrayList<Message>();
        in.readList(this.messageList, Message.class.getClassLoader());
    }

    /**
     * Android looks up this static field by name to rebuild a Notify from a Parcel; newArray
     * supports typed array reads.
     */
    public static final Parcelable.Creator<Notify> CREATOR = new Parcelable.Creator<Notify>() {
        @Override
        public Notify createFromParcel(Parcel source) {
            return new Notify(source);
        }

        @Override
        public Notify[] newArray(int size) {
            return new Notify[size];
        }
    };

    /**
     * Its five strings are written and read in the same order, and a null string comes back as
     * null after the round trip.
     */
    public static class Message implements Parcelable {
        public String appId;
        public String body;
        public String show;
        public String subAppid;
        public String title;

        public Message() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.appId);
            dest.writeString(this.body);
            dest.writeString(this.show);
            dest.writeString(this.subAppid);
            dest.writeString(this.title);
        }

        protected Message(Parcel in) {
            this.appId = in.readString();
            this.body = in.readString();
            this.show = in.readString();
            this.subAppid = in.readString();
            this.title = in.readString();
        }

        public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
            @Override
            public Message createFromParcel(Parcel source) {
                return new Message(source);
            }

            @Override
            public Message[] newArray(int size) {
                return new Message[size];
            }
        };
    }

    /**
     * Notify's parcel code never references this class; it parcels on its own through its own
     * CREATOR. A Parcel has no field tags, so readByte, readInt and readString must follow the
     * exact order of the writer.
     */
    public static class MessageBody implements Parcelable {
        public byte type;
        public String noticeInfo;
        public String did;
        public int status;
        public byte upConfig;
        public String room_num;
        public String time;
        public String sid;
        public String nick_name;
        public String debug_open;
        public String debug_url;
        public String ry_config;
        public String ticket;

        public MessageBody() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This write order is the Parcel layout; the constructor below must mirror it call for
            // call, or later fields are read from the wrong bytes.
            dest.writeByte(this.type);
            dest.writeString(this.noticeInfo);
            dest.writeString(this.did);
            dest.writeInt(this.status);
            dest.writeByte(this.upConfig);
            dest.writeString(this.room_num);
            dest.writeString(this.time);
            dest.writeString(this.sid);
            dest.writeString(this.nick_name);
            dest.writeString(this.debug_open);
            dest.writeString(this.debug_url);
            dest.writeString(this.ry_config);
            dest.writeString(this.ticket);
        }

        protected MessageBody(Parcel in) {
            this.type = in.readByte();
            this.noticeInfo = in.readString();
            this.did = in.readString();
            this.status = in.readInt();
            this.upConfig = in.readByte();
            this.room_num = in.readString();
            this.time = in.readString();
            this.sid = in.readString();
            this.nick_name = in.readString();
            this.debug_open = in.readString();
            this.debug_url = in.readString();
            this.ry_config = in.readString();
            this.ticket = in.readString();
        }

        public static final Parcelable.Creator<MessageBody> CREATOR = new Parcelable.Creator<MessageBody>() {
            @Override
            public MessageBody createFromParcel(Parcel source) {
                return new MessageBody(source);
            }

            @Override
            public MessageBody[] newArray(int size) {
                return new MessageBody[size];
            }
        };
    }
}
