/*
 * Keeps one correction entry per user, device and num. saveOrUpdate looks the key up through
 * findByNum, then inserts the entry when it is absent or overwrites fields in place. Nothing here
 * runs in a transaction.
 */
package com.lanlerio.aqsh.data.dao;

import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.lanlerio.aqsh.data.entity.CorrectEntry;

import java.util.List;

public class CorrectEntryDao extends BaseDao<CorrectEntry> {

    public void saveOrUpdate(CorrectEntry correctEntry) {
        //先查找数据
        CorrectEntry entry = findByNum(correctEntry.userId, correctEntry.did, correctEntry.num);
        if (entry == null) {
            //直接插入
            correctEntry.save();
        } else {
            // Writes the state, name, latCorrect and lngCorrect columns from status, name,
            // lat_correct and lng_correct; other fields of the passed entry are not written, and
            // the entry itself is never saved.
            new Update(modelClass)
                    .set("state = ? ,name = ? ,latCorrect = ? ,lngCorrect = ? ",
                            correctEntry.status,
                            correctEntry.name,
                            correctEntry.lat_correct,
                            correctEntry.lng_correct)
                    .where("userId = ?  AND did = ?  AND num = ? ",
                            correctEntry.userId,
                            correctEntry.did,
                            correctEntry.num)
                    .execute();
        }
    }

    public void saveAll2(List<CorrectEntry> entryList) {
        // Each entry is upserted on its own, so a later entry with the same key overwrites an
        // earlier one, and a failure midway keeps what was already written.
        for (CorrectEntry entry : entryList) {
            saveOrUpdate(entry);
        }
    }

    public List<CorrectEntry> findByUserAndDid(long userId, String did) {
        return new Select().from(modelClass).where("did = ? ", did).and("userId = ? ", userId).execute();
    }

    public CorrectEntry findByName(long userId, String did, String name) {
        return new Select().from(modelClass).where("did = ? ", did).and("userId = ? ", userId).and("name = ? ", name).executeSingle();
    }

    public CorrectEntry findByNum(long userId, String did, int num) {
        return new Select().from(modelClass).where("did = ? ", did).and("userId = ? ", userId).and("num = ? ", num).executeSingle();
    }

}
