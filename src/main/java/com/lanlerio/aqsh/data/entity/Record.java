/*
 * Recording row in t_record; record_id is unique with REPLACE, so saving a Record with an existing
 * id overwrites that row.
 */
package com.lanlerio.aqsh.data.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Date;

@Table(name = "t_record")
public class Record extends Model {
    @Column(name = "did")
    public String did;
    /**
     * Mapped to record_id rather than id, which keeps it apart from the Id key column that Model
     * manages.
     */
    @Column(name = "record_id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public long id;
    @Column(name = "createTime")
    public Date createTime;
    @Column(name = "status")
    public int status;
    @Column(name = "localPath")
    public String localPath;
    @Column(name = "path")
    public String path;

    public static final byte STATUS_NORMAL = 0;
    public static final byte STATUS_DOWNLOADING = 1;
    public static final byte STATUS_DELETED = 2;
    public static final byte STATUS_UNDOWNLOAD = 3;
}
