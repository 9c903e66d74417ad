/*
 * Persists Photo rows per device (did) and reads them back newest first by the server photo_id.
 */
package com.lanlerio.aqsh.data.dao;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.lanlerio.aqsh.data.entity.Photo;

import java.util.List;

public class PhotoDao extends BaseDao<Photo> {

    /**
     * The save runs in a transaction; if save throws, the success mark is skipped and
     * endTransaction in finally closes the transaction without committing it.
     */
    public void savePhoto(Photo photo) {
        ActiveAndroid.beginTransaction();
        try {
            photo.save();
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * 查询手机端存储的最新一张照片对应的服务端的photoId
     */
    public long getLatestPhotoId(String mDid){
        // Sorting by photo_id descending with limit 1 picks the highest server id stored for this
        // device.
        Photo photo = new Select().from(Photo.class).where("did=?",mDid).orderBy("photo_id DESC").limit(1).executeSingle();
        // Returns 0 when the device has no stored photos; for example, rows 12 and 15 give 15.
        return null == photo ?0:photo.getPhotoId();
    }

    /**
     * Only rows with photo_status 0 are returned, highest photo_id first.
     */
    public List<Photo> listPhotos(String mDid) {
        return new Select().from(Photo.class)
                .where("did=?", mDid)
                .and("photo_status=?",(byte) 0)
                .orderBy("photo_id DESC")
                .execute();
    }
}
