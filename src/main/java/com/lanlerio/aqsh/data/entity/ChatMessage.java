/*
 * Persists one chat message to t_chat_message through ActiveAndroid. type takes the TYPE_
 * constants, status takes the STATUS_ constants, and flag takes a FLAG value. toString builds a
 * one-line debug string from most of the fields.
 */
package com.lanlerio.aqsh.data.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Date;

@Table(name = "t_chat_message")
public class ChatMessage extends Model {

    public static final int TYPE_DEVICE_APP = 1;
    public static final int TYPE_APP_DEVICE = 2;

    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAILED = 2;

    public static final int STATUS_UPLOADING = 3;

    public static final int STATUS_DELETED = 4;

    @Column(name = "chat_id")
    public long         chatId;
    @Column(name = "message_id")
    public long         message_id;
    @Column(name = "user_id")
    public long		    user_id;
    @Column(name = "content_url")
    public String       content_url;
    @Column(name = "chat_content")
    public String       content;
    @Column(name = "chat_flag")
    public FLAG         flag;
    @Column(name = "flag_")
    public int	        flag_ = 1;
    @Column(name = "chat_from")
    public String       from;
    @Column(name = "chat_to")
    public String       to;
    @Column(name = "chat_length")
    public long         length;
    @Column(name = "chat_date")
    public Date         date;

    @Column(name = "chat_type")
    public int          type;

    /**
     * Meant to hold STATUS_SUCCESS through STATUS_DELETED (1 to 4); a new object starts at 0,
     * which matches none of them.
     */
    @Column(name = "chat_status")
    public int          status;

    @Column(name = "isUnRead")
    public int          isUnRead;

    public enum FLAG
    {
        TEXT, VOICE, PICTURE,EMOJI;
    }

    public ChatMessage()
    {
    }

    @Override
    public String toString()
    {
        // Covers every column except user_id, flag_ and isUnRead; date prints through
        // Date.toString in the default time zone.
        return "ChatMessage{" + "chatId=" + chatId + ", message_id=" + message_id + ", content_url='"
                + content_url + '\'' + ", content='" + content + '\'' + ", flag=" + flag + ", from='" + from
                + '\'' + ", to='" + to + '\'' + ", length=" + length + ", date=" + date + ", type=" + type
                + ", status=" + status + '}';
    }
}
