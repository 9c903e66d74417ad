/*
 * Lists a user's devices and saves device lists in one transaction.
 */
package com.lanlerio.aqsh.data.dao;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.lanlerio.aqsh.data.entity.Device;

import java.util.List;

public class DeviceDao extends BaseDao<Device> {

    public List<Device> findByUserId(long userId) {
        // Same query as listByUserId.
        return new Select().from(Device.class).where("user_id=?", userId).execute();
    }

    public List<Device> listByUserId(long userId) {
        return new Select().from(Device.class).where("user_id=?", userId).execute();
    }

    public void saveAll3(List<Device> list) {
        ActiveAndroid.beginTransaction();
        try {
            // Unlike BaseDao.saveAll, a null list throws here; any failing save rolls back the
            // whole list.
            for (Device d : list) {
                d.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }
}
