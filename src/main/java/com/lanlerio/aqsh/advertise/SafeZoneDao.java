/*
 * Stores a device's safe zones with ActiveAndroid, deleting and upserting them inside
 * transactions.
 */
package com.lanlerio.aqsh.advertise;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.lanlerio.aqsh.data.entity.SafeZone;
import com.lanlerio.aqsh.data.dao.BaseDao;

/**
 * 安全区域dao
 */
public class SafeZoneDao extends BaseDao<SafeZone> {
    @Override
    public void deleteByDidChecked(String did){
        // The delete commits only if setTransactionSuccessful is reached. If an exception skips
        // it, endTransaction in finally rolls back.
        ActiveAndroid.beginTransaction();
        try {
            new Delete().from(SafeZone.class).where("did=?", did).execute();
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    public void saveZone(SafeZone zone){
        ActiveAndroid.beginTransaction();
        try{
            // This is an upsert keyed by did and number. If a row exists, its radii, lat, lng,
            // name, eastwest, northsouth and status are overwritten; otherwise the zone is
            // inserted. The transaction keeps the count check and the write together.
            if(new Select().from(SafeZone.class)
                .where("did=?", zone.did).and("number=?", zone.number).count()>0){
                new Update(SafeZone.class)
                        .set("radii=?,lat=?,lng=?,name=?,eastwest=?,northsouth=?,status=?", zone.radii, zone.lat, zone.lng,
                                zone.name, zone.eastwest, zone.northsouth, zone.status)
                        .where("did=? and number=?", zone.did, zone.number).execute();
            }else{
                zone.save();
            }

            ActiveAndroid.setTransactionSuccessful();
        }finally {
            ActiveAndroid.endTransaction();
        }
    }

}
