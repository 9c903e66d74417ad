/*
 * Deletes, lists and counts family member rows scoped by user id and device id, without
 * transactions.
 */
package com.lanlerio.aqsh.data.dao;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.lanlerio.aqsh.data.entity.FamilyMemberEntry;

import java.util.List;

public class FamilyMemberDao extends BaseDao<FamilyMemberEntry> {

    public void deleteByUserAndDid(long userId, String did) {
        new Delete().from(FamilyMemberEntry.class).where("userId = ? ", Long.valueOf(userId)).and("did = ? ", did).execute();
    }

    public void deleteByMainAndUserAndDid(long userId, long mainId, String did) {
        // Narrower than deleteByUserAndDid: only rows whose mainId also matches are removed.
        new Delete().from(FamilyMemberEntry.class).where("userId = ? ", Long.valueOf(userId)).and("did = ? ", did).and("mainId = ? ", Long.valueOf(mainId)).execute();
    }

    public List<FamilyMemberEntry> findByUserAndDid(long userId, String did) {
        return new Select().from(FamilyMemberEntry.class).where("userId = ? ", Long.valueOf(userId)).and("did = ? ", did).execute();
    }

    public int countByUserAndDid(long userId, String did) {
        // Counts, as an int, the same rows findByUserAndDid returns.
        return (int) new Select().from(FamilyMemberEntry.class).where("userId = ? ", Long.valueOf(userId)).and("did = ? ", did).count();
    }
}
