/*
 * Reads and prunes alarm records, each tied to a device id (did). The page queries walk backwards
 * by alarm_info_id: they return rows with an id below beforeId, newest first. The smallest id of
 * one page is then the beforeId for the next, and a first page needs a beforeId above every stored
 * id, such as Long.MAX_VALUE. The three writers run inside an ActiveAndroid transaction whose
 * endTransaction sits in finally, so an exception skips setTransactionSuccessful and the change is
 * rolled back.
 */
package com.lanlerio.aqsh.data.dao;

import androidx.annotation.Nullable;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.lanlerio.aqsh.data.entity.AlarmInfo;

import java.util.List;

public class AlarmInfoDao extends BaseDao<AlarmInfo> {

    public void trimByDid(String did, int maxKeep) {
        // The count, the boundary lookup and the delete share one transaction, so the delete acts
        // on the same rows that were counted.
        ActiveAndroid.beginTransaction();
        try {
            int total = (int) new Select().from(modelClass).where("did = ?", did).count();
            if (total > maxKeep) {
                // The boundary is the row at offset maxKeep in newest-first order, that is the
                // (maxKeep+1)-th newest; it and every newer row are left alone.
                AlarmInfo keepBoundary = new Select().from(modelClass)
                        .where("did = ?", did)
                        .orderBy("alarm_info_id DESC")
                        .limit("1")
                        .offset(maxKeep)
                        .executeSingle();
                if (keepBoundary != null) {
                    // Deletes at most maxKeep of the oldest rows whose id is below the boundary;
                    // for ids 1 to 10 and maxKeep 3 the boundary is 7, and ids 1, 2 and 3 are
                    // removed.
                    ActiveAndroid.execSQL("DELETE FROM t_alarm_info WHERE did=? and alarm_info_id in (select alarm_info_id from t_alarm_info WHERE did=? and alarm_info_id<? ORDER BY alarm_info_id ASC LIMIT ?)", new Object[]{did, did, Long.valueOf(keepBoundary.alarmInfoId), Integer.valueOf(maxKeep)});
                }
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    public void deleteCreatedBefore(long s) {
        ActiveAndroid.beginTransaction();
        try {
            // The comparison is strict, so a row created exactly at s is kept; this delete spans
            // every device.
            new Delete().from(modelClass).where("create_time < ?", Long.valueOf(s)).execute();
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    public List<AlarmInfo> findTypedPageBefore(String did, long beforeId, int limit) {
        return new Select().from(AlarmInfo.class)
                .where("did=?", did)
                .and("(alarm_info_type=? or alarm_info_type=?)", Byte.valueOf((byte) 7), Byte.valueOf((byte) 8))
                .and("alarm_info_id<?", Long.valueOf(beforeId))
                .orderBy("alarm_info_id DESC")
                .limit(limit)
                .execute();
    }

    public List<AlarmInfo> findByTypePage(String did, int alarmType, long beforeId, int limit) {
        return new Select().from(AlarmInfo.class)
                .where("did=?", did)
                .and("alarm_info_type=?", Integer.valueOf(alarmType))
                .and("alarm_info_id<?", Long.valueOf(beforeId))
                .orderBy("alarm_info_id DESC")
                .limit(limit)
                .execute();
    }

    /**
     * The second type comes last, after limit, not in the order the SQL uses them.
     */
    public List<AlarmInfo> findByTwoTypesPage(String did, int alarmType1, long beforeId, int limit, int alarmType2) {
        return new Select().from(AlarmInfo.class)
                .where("did=?", did)
                .and("(alarm_info_type=? or alarm_info_type=?)", Integer.valueOf(alarmType1), Integer.valueOf(alarmType2))
                .and("alarm_info_id<?", Long.valueOf(beforeId))
                .orderBy("alarm_info_id DESC")
                .limit(limit)
                .execute();
    }

    public int countByStatusAndType(String did, int status, int alarmType) {
        return (int) new Select().from(AlarmInfo.class)
                .where("did=?", did)
                .and("status=?", Integer.valueOf(status))
                .and("alarm_info_type=?", Integer.valueOf(alarmType))
                .count();
    }

    public int countByStatusAndTwoTypes(String did, int status, int alarmType1, int alarmType2) {
        return (int) new Select().from(AlarmInfo.class)
                .where("did=?", did)
                .and("status=?", Integer.valueOf(status))
                .and("(alarm_info_type=? or alarm_info_type=?)", Integer.valueOf(alarmType1), Integer.valueOf(alarmType2))
                .count();
    }

    @Nullable
    public AlarmInfo findLatest(String did) {
        // Newest by create_time, not by id; null when the device has no alarms.
        return new Select().from(modelClass)
                .where("did=?", did)
                .orderBy("create_time DESC")
                .limit("1")
                .executeSingle();
    }

    public void updateStatusByType(String did, int alarmType, int status) {
        ActiveAndroid.beginTransaction();
        try {
            // Changes every alarm of that type for the device at once, whatever its current
            // status.
            new Update(modelClass)
                    .set("status=?", Integer.valueOf(status))
                    .where("alarm_info_type=? and did=?", Integer.valueOf(alarmType), did)
                    .execute();
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

}
