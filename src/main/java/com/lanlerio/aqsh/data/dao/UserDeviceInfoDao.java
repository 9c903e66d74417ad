/*
 * Persists UserDeviceInfo links between users and devices (did). saveAll replaces any existing row
 * for the same user_id and did before saving, and the other methods delete, save or read single
 * rows. Every write runs in a transaction that commits only if all of its steps finish.
 */
package com.lanlerio.aqsh.data.dao;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.lanlerio.aqsh.data.entity.UserDeviceInfo;

import java.util.List;

public class UserDeviceInfoDao extends BaseDao<UserDeviceInfo> {


    /**
     * Upserts by deleting then inserting; the whole list shares one transaction, so if any entity
     * throws, none of the changes in this call are committed.
     */
    @Override
    public void saveAll(List<UserDeviceInfo> entities) {

        ActiveAndroid.beginTransaction();
        try {
            for (UserDeviceInfo entity : entities) {
                // Looks up by the user_id column; if the input list holds two entries with the
                // same user_id and did, the second deletes the row the first just saved, so only
                // the last one remains.
                Model model = findByUserAndDid(entity.user_id,entity.did);
                if (model != null) {
                    model.delete();
                }
                entity.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Matches on current_user_id, a different column from the user_id used by findByUserAndDid.
     */
    public void deleteByUserAndDid(long userId,String did) {
        ActiveAndroid.beginTransaction();
        try {
            new Delete()
                    .from(UserDeviceInfo.class)
                    .where("current_user_id=?", userId)
                    .and("did=?",did)
                    .execute();
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }

    }

    public void saveUserDeviceInfo(UserDeviceInfo deviceInfo) {
        ActiveAndroid.beginTransaction();
        try {
            deviceInfo.save();
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * 根据did查询current_user_id为-1的记录
     */
    public List<UserDeviceInfo> listByDid2(String did) {
        return new Select().from(UserDeviceInfo.class)
                .where("did=?",did)
                .and("current_user_id=?",(byte) -1).execute();
    }

    /**
     * Returns the first row matching both user_id and did, or null when none matches.
     */
    public UserDeviceInfo findByUserAndDid(long curUserId, String did) {
        return new Select().from(UserDeviceInfo.class)
                .where("user_id=?",curUserId)
                .and("did=?",did).executeSingle();

    }
}
