/*
 * Stores per-device key/value settings, one row per did and key.
 */
package com.lanlerio.aqsh.data.dao;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.lanlerio.aqsh.data.entity.DeviceConfig;

public class DeviceConfigDao extends BaseDao<DeviceConfig> {

    /**
     * Same query as getByDidAndKey; null when no setting exists.
     */
    public DeviceConfig findByDidAndKey(String did, String key) {
        return new Select().from(DeviceConfig.class).where("did=?", did).and("key=?", key).executeSingle();
    }

    public DeviceConfig getByDidAndKey(String did,String key) {
        return new Select().from(DeviceConfig.class).where("did=?", did).and("key=?", key).executeSingle();
    }

    public void saveOrUpdate(DeviceConfig config) {
        ActiveAndroid.beginTransaction();
        try {
           String value=config.getValue();
           // When a row exists, only its value is replaced and the passed config is not saved, so
           // its other fields are dropped.
           DeviceConfig config2= new Select().from(DeviceConfig.class).where("did=?", config.getDid()).and("key=?", config.getKey()).executeSingle();
            if(config2!=null){
                config2.setValue(value);
                config2.save();
            }
            else {
                // No row exists for this did and key yet, so the passed object is inserted.
                config.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }
}
