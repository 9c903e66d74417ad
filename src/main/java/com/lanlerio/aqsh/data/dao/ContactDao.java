/*
 * Manages a device's contacts grouped by contact_type and numbered by snum within a group.
 * replaceByDidAndType swaps one group in a single transaction and leaves other types untouched.
 */
package com.lanlerio.aqsh.data.dao;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.lanlerio.aqsh.data.entity.Contact;

import java.util.Iterator;
import java.util.List;

public class ContactDao extends BaseDao<Contact> {

    /**
     * Clears one contact type for the device; other types stay.
     */
    public void deleteByDidAndType(String did, int type) {
        ActiveAndroid.beginTransaction();
        try {
            new Delete().from(Contact.class).where("did=?", did).and("contact_type=?", type).execute();
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    public List<Contact> findByTypeAndDid(int type, String did) {
        // Same query as listByDidAndType, with the arguments in the other order.
        return new Select().from(Contact.class).where("did=?", did).and("contact_type=?", type).execute();
    }

    public Contact findBySnum(String did, int type, int num) {
        // One contact by snum within a type and device, or null.
        return new Select().from(Contact.class).where("did=?", did).and("contact_type=?", type).and("snum=?", num).executeSingle();
    }

    public List<Contact> listByDidAndType(String did, int type) {
        return new Select().from(Contact.class).where("did=?", did).and("contact_type=?", type).execute();
    }

    public void replaceByDidAndType(int type, String did, List<Contact> contacts) {
        ActiveAndroid.beginTransaction();
        try {
            // Delete and saves share a transaction, so a failed save or a null list leaves the old
            // contacts of that type in place; the saved contacts are not checked to carry this did
            // or type.
            new Delete().from(Contact.class).where("did=?", did).and("contact_type=?", type).execute();

            Iterator<Contact> it = contacts.iterator();
            while (it.hasNext()) {
                it.next().save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

}
