/*
 * Queries TempEntry rows per device, split by a flag column. listByDid reads flag 0 rows newest
 * first. The expiry methods select flag 1 rows older than a limit. The user methods read, count,
 * replace and update flag 2 rows keyed by did and userId.
 */
package com.lanlerio.aqsh.advertise;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.lanlerio.aqsh.data.entity.TempEntry;
import com.lanlerio.aqsh.data.dao.BaseDao;

import java.util.List;

public class TempEntryDao extends BaseDao<TempEntry> {

    @Override
    public List<TempEntry> listByDid(String did) {
        return new Select().from(modelClass)
                .where("did = ? ", did)
                .and("flag = ? ", 0)
                .orderBy("createTime DESC")
                .execute();
    }


    /**
     * 删除过期的
     */
    public List<TempEntry> deleteExpired(String did,String limit){
        // limit is bound as a string and compared against c_time, so it must use the same format
        // as the stored c_time values. For a Delete, ActiveAndroid's execute runs the statement
        // and returns null, not the removed rows.
        return new Delete().from(modelClass)
                .where("did = ? ", did)
                .and("flag = ? ",1)
                .and("c_time < ? ", limit)
                .execute();
    }

    public int countByUser(long userId,String did){
        return new Select().from(modelClass)
                .where("did=?",did).and("userId=?",userId)
                .and("flag=?",2)
                .count();
    }


    /**
     * 查找过期信息
     */
    public List<TempEntry> findExpired(String did,String limit){
        // Returns at most 30 expired rows, newest first, whereas deleteExpired removes every
        // match.
        return new Select().from(modelClass)
                .where("did = ? ", did)
                .and("flag = ? ",1)
                .and("c_time < ? ", limit)
                .orderBy("c_time DESC")
                .limit(30)
                .execute();
    }


    /**
     * 查找某一用户的记录
     */
    public TempEntry findByUser(String did,long userId){
        return new Select().from(modelClass)
                .where("did=?",did)
                .and("userId=?",userId)
                .and("flag=?",2)
                .executeSingle();
    }

    /**
     * 替换某个实体
     */
    public void replaceEntry(TempEntry entry){
        // Any existing flag-2 row for this did and userId is removed first, so findByUser then
        // returns this entry and not an older one.
        new Delete().from(modelClass)
                .where("did=?",entry.did)
                .and("userId=?",entry.userId)
                .and("flag=?",2)
                .execute();
        save(entry);
    }

    /**
     * 更新格式
     */
    public void updateFormat(int type,long userId,String did){
        new Update(modelClass)
                .set("tempFormat=?",type)
                .where("did=? AND userId=? AND flag=?",did,userId,2)
                .execute();
    }
}
