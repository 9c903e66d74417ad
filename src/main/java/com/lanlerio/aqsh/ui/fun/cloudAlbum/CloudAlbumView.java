/*
 * Callback for album pages; a null lastId marks a first page, and null data an empty or failed
 * one.
 */
package com.lanlerio.aqsh.ui.fun.cloudAlbum;

import com.lanlerio.aqsh.ui.common.core.PageView;
import com.lanlerio.securitysdk.response.CloudAlbumResponse;

import java.util.List;

public interface CloudAlbumView extends PageView {
    void  onDataLoaded(Integer lastId, List<CloudAlbumResponse.DataEntity> data);
}
