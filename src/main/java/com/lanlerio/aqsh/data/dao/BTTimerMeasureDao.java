/*
 * Deletes timer measurement rows for a device by time id.
 */
package com.lanlerio.aqsh.data.dao;

import android.text.TextUtils;

import com.activeandroid.query.Delete;
import com.lanlerio.aqsh.data.entity.BTTimerMeasureEntry;

public class BTTimerMeasureDao extends BaseDao<BTTimerMeasureEntry> {

    public void deleteByDidAndTimeId(String did, String timeId) {
        // A null or empty timeId becomes "", so the bound value is never null and only rows stored
        // with an empty time_id match.
        if (TextUtils.isEmpty(timeId))
            timeId = "";
        new Delete().from(modelClass).where("did = ? ", did).and("time_id = ? ", timeId).execute();
    }

}
