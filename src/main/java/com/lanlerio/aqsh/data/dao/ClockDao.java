/*
 * Reads and replaces alarm clock rows for a device.
 */
package com.lanlerio.aqsh.data.dao;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.lanlerio.aqsh.data.entity.Clock;

import java.util.Iterator;
import java.util.List;

/**
 * 闹钟表DAO
 */
public class ClockDao extends BaseDao {

    public List<Clock> findAllByDid(String did) {
        // Returns only clocks of type 0, not every clock of the device.
        return findByDidAndType(did, 0);
    }

    public List<Clock> findByDidAndType(String did, int type) {
        return new Select().from(Clock.class).where("did=?", did).and("`type`=?", type).execute();
    }

    public void replaceAll(String did, List<Clock> clocks) {
        ActiveAndroid.beginTransaction();
        try {
            // Deletes every clock of the device, of any type, before saving the list. All of it
            // runs in one transaction, so a failed save or a null list restores the old rows.
            new Delete().from(Clock.class).where("did=?", did).execute();

            Iterator<Clock> it = clocks.iterator();
            while (it.hasNext()) {
                it.next().save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }
}
