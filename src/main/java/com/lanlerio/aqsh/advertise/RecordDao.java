/*
 * Reads one page of a device's records, highest record_id first.
 */
package com.lanlerio.aqsh.advertise;

import com.activeandroid.query.Select;
import com.lanlerio.aqsh.data.entity.Record;
import com.lanlerio.aqsh.data.dao.BaseDao;

import java.util.List;

public class RecordDao extends BaseDao<Record> {

    public List<Record> findRecords(String did,int size,long record_id) {
        // Keyset paging: passing the smallest record_id of the previous page returns up to size
        // older records, skipping status 2.
        return new Select().from(modelClass)
                .where("did=?", did)
                .and("status<>?", (byte)2)
                .and("record_id<?",record_id)
                .limit(size)
                .orderBy("record_id DESC")
                .execute();
    }
}
