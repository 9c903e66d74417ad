/*
 * Stores one Setting per device, keyed by the setting_did column; lookup, save and delete all use
 * that column.
 */
package com.lanlerio.aqsh.data.dao;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.lanlerio.aqsh.data.entity.Setting;

public class SettingDao extends BaseDao<Setting>{

    /**
     * Overrides the inherited delete so that it matches on setting_did; the delete commits only
     * when execute returns normally.
     */
    @Override
    public void deleteByDid(String did) {

        try {
            ActiveAndroid.beginTransaction();
            new Delete()
                    .from(modelClass)
                    .where("setting_did=?", did)
                    .execute();
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }

    }

    /**
     * Returns the first Setting matching did, or null when there is none.
     */
    public Setting findSetting(String did){
        return new Select().from(Setting.class).where("setting_did=?", did).executeSingle();
    }


    public void saveSetting(Setting setting) {
        setting.save();
    }
}
