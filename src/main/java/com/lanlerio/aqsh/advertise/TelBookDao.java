/*
 * Deletes and looks up a device's phone-book entries, each identified by did and snum.
 */
package com.lanlerio.aqsh.advertise;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.lanlerio.aqsh.data.entity.TelBookX;
import com.lanlerio.aqsh.data.dao.BaseDao;

/**
 * 电话本dao
 */
public class TelBookDao extends BaseDao<TelBookX> {

    public void deleteByDid2(String did){
        // Each delete runs in its own transaction and is committed only if execute returns without
        // throwing.
        ActiveAndroid.beginTransaction();
        try {
            new Delete().from(modelClass).where("did=?", did).execute();
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    public void deleteBySnum(String did,int snum){
        ActiveAndroid.beginTransaction();
        try {
            // Removes only the entry with this snum and leaves the device's other entries in
            // place.
            new Delete().from(modelClass).where("did=?", did).and("snum=?",snum).execute();
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }


    public TelBookX findBySnum(String did,int snum){
        // executeSingle returns the first matching row, or null when none matches.
        return new Select().from(modelClass)
                .where("did=?", did).and("snum=?",snum).executeSingle();
    }
}
