/*
 * Lists a user's video records for one device, newest startTime first.
 */
package com.lanlerio.aqsh.advertise;

import com.activeandroid.query.Select;
import com.lanlerio.aqsh.data.entity.VideoJhRecordEntry;
import com.lanlerio.aqsh.data.dao.BaseDao;

import java.util.List;

public class VideoJhRecordDao extends BaseDao<VideoJhRecordEntry> {
    public List<VideoJhRecordEntry> findVideos(long userId,String did){
        // Rows must match both userid and did. An empty list results when none do.
        return new Select().from(VideoJhRecordEntry.class)
                .where("userid=?",userId)
                .and("did=?",did)
                .orderBy("startTime DESC")
                .execute();
    }
}
