/*
 * Reads interaction entries per device, either those with flag 0 or ten at a time by c_time.
 */
package com.lanlerio.aqsh.data.dao;

import com.activeandroid.query.Select;
import com.lanlerio.aqsh.data.entity.InteractChildEntry;

import java.util.Date;
import java.util.List;

/**
 * 儿童表DAO
 */
public class InteractChildDao extends BaseDao<InteractChildEntry> {

    public List<InteractChildEntry> findUnflagged(String did) {
        return new Select().from(modelClass).where("did =? ", did).and("flag =? ", Integer.valueOf(0)).execute();
    }

    public List<InteractChildEntry> findPageBefore(String did, Date start) {
        // A null start becomes Long.MAX_VALUE so no row is cut off by time; results come at most
        // 10 at a time, newest c_time first.
        return new Select().from(modelClass).where("did=?", did)
                .where("c_time<?", start != null ? start.getTime() : Long.MAX_VALUE)
                .orderBy("c_time DESC")
                .limit(10).execute();
    }
}
