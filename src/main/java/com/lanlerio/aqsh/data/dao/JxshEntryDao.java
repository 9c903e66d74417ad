/*
 * Data access for JxshEntry rows; adds a delete keyed on a compound of columns.
 */
package com.lanlerio.aqsh.data.dao;

import com.activeandroid.query.Delete;
import com.lanlerio.aqsh.data.entity.JxshEntry;

import java.util.List;

public class JxshEntryDao extends BaseDao<JxshEntry> {

    public List<JxshEntry> deleteByDidUserAndNum(JxshEntry jxshEntry) {
        // A row is removed only when did, userId and num all equal the values on the given entry,
        // so rows that share only some of them stay.
        return new Delete().from(JxshEntry.class).where("did = ? ", jxshEntry.did).and("userId = ? ", jxshEntry.userId).and("num = ? ", jxshEntry.num).execute();
    }
}
