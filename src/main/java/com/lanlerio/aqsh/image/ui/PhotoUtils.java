/*
 * Inserts an empty JPEG entry into the shared external image store, named from the current time in
 * milliseconds, and returns its content Uri so a camera or other writer can fill it.
 * ContentResolver.insert may return null when the insert fails.
 */
package com.lanlerio.aqsh.image.ui;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 照片操作工具类
 */
public class PhotoUtils {

    public static Uri createPhotoUri(Context context) {
        String name = "takePhoto" + System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, name);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".jpeg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

}
