/*
 * Adds to the BaseDao for DevicePositionMemberEntry a lookup that loads, through an ActiveAndroid
 * select, every stored entry whose userId column equals the given user.
 */
package com.lanlerio.aqsh.advertise;

import com.activeandroid.query.Select;
import com.lanlerio.aqsh.data.entity.DevicePositionMemberEntry;
import com.lanlerio.aqsh.data.dao.BaseDao;

import java.util.List;

public class DevicePositionMemberCache extends BaseDao<DevicePositionMemberEntry> {

    public List<DevicePositionMemberEntry> getMembersByUser(long userId) {
        return new Select().from(DevicePositionMemberEntry.class).where("userId=?", userId).execute();
    }
}
