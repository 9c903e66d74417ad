/*
 * Stores one record per row of t_video_jh_record: the did, the userid, a startTime string and the
 * recordTime int.
 */
package com.lanlerio.aqsh.data.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "t_video_jh_record")
public class VideoJhRecordEntry extends Model {

    @Column(name = "did")
    public String did;

    @Column(name = "userid")
    public long userid;

    /**
     * 录制时长
     */
    @Column(name = "recordTime")
    public int recordTime;

    /**
     * startTime is kept as text, so any ordering by it depends on its string format.
     */
    @Column(name = "startTime")
    public String startTime;
}
