/*
 * Reads child profile rows, all of them or one per device id.
 */
package com.lanlerio.aqsh.data.dao;

import com.activeandroid.query.Select;
import com.lanlerio.aqsh.data.entity.BabyInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 儿童基本信息
 */
public class BabyInfoDao extends BaseDao {

    @Override
    public List<BabyInfo> findAll() {
        // Names BabyInfo directly, since the raw BaseDao superclass leaves modelClass null; a null
        // result becomes an empty list.
        List<BabyInfo> childEntries = new Select().from(BabyInfo.class).execute();
        return childEntries != null ? childEntries : new ArrayList<>();
    }

    public BabyInfo findInfoByDid(String did) {
        return new Select().from(BabyInfo.class).where("did=?", did).executeSingle();
    }

}
