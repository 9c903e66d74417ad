/*
 * Stores one collected SMS (number, text and time) under a did in t_collect_sms_list. It also
 * serves as a Gson target, where the JSON key message fills messageX.
 */
package com.lanlerio.aqsh.data.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

@Table(name = "t_collect_sms_list")
public class CollectSmsListDataEntry extends Model {

    @Column(name = "tel")
    public String tel;
    @SerializedName("message")
    @Column(name = "message")
    public String messageX;
    @Column(name = "c_time")
    public String c_time;

    @Column(name = "did")
    public String did;

    public CollectSmsListDataEntry() {
    }

    public CollectSmsListDataEntry(String tel, String messageX, String c_time) {
        this.tel = tel;
        this.messageX = messageX;
        this.c_time = c_time;
    }

    /**
     * Not a column, so this flag lives only in memory and is false again on every object loaded
     * from the table.
     */
    public boolean isSelect = false;

}
