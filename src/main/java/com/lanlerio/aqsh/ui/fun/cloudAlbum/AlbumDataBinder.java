/*
 * Carries the album list inside a Bundle as a binder object; CloudAlbumAdapter puts it in, and
 * CloudAlbumDetailActivity casts it back and reads getData.
 */
package com.lanlerio.aqsh.ui.fun.cloudAlbum;

import android.os.Binder;

import com.lanlerio.securitysdk.response.CloudAlbumResponse;

import java.util.List;

class AlbumDataBinder extends Binder {
    List<CloudAlbumResponse.DataEntity> data;

    public AlbumDataBinder(List<CloudAlbumResponse.DataEntity> data) {
        this.data = data;
    }

    public List<CloudAlbumResponse.DataEntity> getData() {
        return data;
    }
}
