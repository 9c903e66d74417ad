/*
 * Persists one contact row in t_contact linked to a did; type holds TYPE_BABY_CONTACTS (0) or
 * TYPE_TELEPHONE (1).
 */
package com.lanlerio.aqsh.data.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

@Table(name = "t_contact")
public class Contact extends Model implements Serializable {

    /**
     * Sets only phone; did, name and snum keep their defaults, and type stays TYPE_BABY_CONTACTS
     * (0) until changed.
     */
    public Contact(String phone) {
        this.phone = phone;
    }

    public Contact() {
    }

    public final static int TYPE_BABY_CONTACTS  = 0;
    public final static int TYPE_TELEPHONE      =1;

    @Column(name = "did")
    public String did;

    @Column(name = "contact_type")
    public int type;

    @Column(name = "contact_name")
    public String name;

    @Column(name = "contact_phone")
    public String phone;

    @Column(name = "snum")
    public int snum;

}
