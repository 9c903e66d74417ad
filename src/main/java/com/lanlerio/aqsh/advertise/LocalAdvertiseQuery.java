/*
 * Reads the cached advertisement table through BaseDao and ActiveAndroid.
 */
package com.lanlerio.aqsh.advertise;

import android.text.TextUtils;

import com.activeandroid.query.Select;
import com.lanlerio.aqsh.data.entity.Advertise2;
import com.lanlerio.aqsh.data.dao.BaseDao;

import java.util.ArrayList;
import java.util.List;

public class LocalAdvertiseQuery extends BaseDao<Advertise2> {
    /**
     * @return 获取本地广告列表
     */
    public List<Advertise2> getLocalAds() {
        // Loads every row and keeps only those with a non-empty local path; loadAdvertise uses
        // this list to carry those paths over when it replaces the table.
        List<Advertise2> advs = new Select()
                .from(modelClass)
                .execute();
        List<Advertise2> availAdvs = new ArrayList<>();
        for (int i = 0; i < advs.size(); i++) {
            Advertise2 adv = advs.get(i);
            if (!TextUtils.isEmpty(adv.local)) {
                availAdvs.add(adv);
            }
        }
        return availAdvs;
    }

}
