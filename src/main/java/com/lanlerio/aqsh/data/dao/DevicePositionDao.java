/*
 * Saves device positions and reads one back per device.
 */
package com.lanlerio.aqsh.data.dao;

import com.activeandroid.query.Select;
import com.lanlerio.aqsh.data.entity.DevicePosition;

public class DevicePositionDao extends BaseDao<DevicePosition> {

    public void saveLocation(DevicePosition positionEntry) {
        positionEntry.save();
    }

    public DevicePosition findLatestByDid(String did) {
        // No ordering is applied, so the row returned is whichever the query yields first.
        return new Select().from(DevicePosition.class).where("did=?", did).executeSingle();

    }
}
