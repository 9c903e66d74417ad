/*
 * Stores device phone details in a table that PhoneInfoLoader keeps to one row: it clears the
 * table, then saves a fresh entry.
 */
package com.lanlerio.aqsh.data.dao;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.lanlerio.aqsh.data.entity.PhoneInfoEntry;

/**
 * 手机相关信息DAO
 */
public class PhoneInfoDao extends BaseDao<PhoneInfoEntry> {

    public void deleteAll2() {
        // Removes every row of the model class, with no filter.
        new Delete().from(modelClass).execute();
    }

    /**
     * 获取手机信息
     */
    public PhoneInfoEntry getPhoneInfo() {
        // Returns the first row found, or null when the table is empty.
        return new Select().from(modelClass).executeSingle();
    }
}
