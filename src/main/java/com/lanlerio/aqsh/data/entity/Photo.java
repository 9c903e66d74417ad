/*
 * Photo row in t_photo keyed by photo_id, which is unique with REPLACE, so saving another Photo
 * with the same photoId overwrites the row. Fields are private and are reached only through the
 * getters and setters.
 */
package com.lanlerio.aqsh.data.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "t_photo")
public class Photo extends Model {
    @Column(name = "did")
    private String did;
    @Column(name = "snumber")
    private String snumber;
    @Column(name = "photo_id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private long photoId;
    @Column(name = "photo_status")
    private int status;
    @Column(name = "local_path")
    private String localPath;
    @Column(name = "path")
    private String path;
    @Column(name = "createtime")
    private String createTime;
    @Column(name = "type")
    private int type;

    /**
     * Values for status; Record reuses the same four numbers for its own status column.
     */
    public static final byte STATUS_NORMAL = 0;
    public static final byte STATUS_DOWNLOADING = 1;
    public static final byte STATUS_DELETED = 2;
    public static final byte STATUS_UNDOWNLOAD = 3;

    /**
     * Values for the type column.
     */
    public static final byte TYPE_REMOTE_CAMERA = 5;
    public static final byte TYPE_UPLOAD_SELF = 6;

    public String getCreateTime() {
        return createTime;
    }

    public String getDid() {
        return did;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getPath() {
        return path;
    }

    public long getPhotoId() {
        return photoId;
    }

    public int getStatus() {
        return status;
    }

    public String getSnumber() {
        return snumber;
    }

    public int getType() {
        return type;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPhotoId(long photoId) {
        this.photoId = photoId;
    }

    public void setSnumber(String snumber) {
        this.snumber = snumber;
    }

    /**
     * Takes a byte, so the STATUS_ constants pass without a cast. The value widens into the int
     * field, so getStatus returns the same number; for example, STATUS_DELETED gives 2.
     */
    public void setStatus(byte status) {
        this.status = status;
    }

    /**
     * Same byte-to-int widening as setStatus, matching the TYPE_ constants; for example,
     * TYPE_UPLOAD_SELF makes getType() return 6.
     */
    public void setType(byte type) {
        this.type = type;
    }
}
