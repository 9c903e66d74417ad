/*
 * Keeps one switch status per device and switch type.
 */
package com.lanlerio.aqsh.data.dao;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.lanlerio.aqsh.data.entity.DeviceSwitch;

public class DeviceSwitchDao extends BaseDao<DeviceSwitch> {

    public void saveOrUpdateStatus(DeviceSwitch deviceSwitch) {
        // The lookup runs before the transaction opens; a found row has only its status updated,
        // otherwise the passed switch is inserted whole.
        DeviceSwitch swi = new Select().from(modelClass).where("did=?", deviceSwitch.did).and("type=?", deviceSwitch.type).executeSingle();
        ActiveAndroid.beginTransaction();
        try {
            if (swi != null) {
                new Update(modelClass).set("status=?", deviceSwitch.status).where("did=? and type=?", deviceSwitch.did, deviceSwitch.type).execute();
            } else
                deviceSwitch.save();
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    public void updateStatus(DeviceSwitch deviceSwitch) {
        ActiveAndroid.beginTransaction();
        try {
            // Touches no row when none exists for that did and type; nothing is inserted.
            new Update(modelClass).set("status=?", deviceSwitch.status).where("did=? and type=?", deviceSwitch.did, deviceSwitch.type).execute();
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }
}
