/*
 * Callbacks through which the presenter hands the video screen its loaded records and the room,
 * and optionally the device, for a call.
 */
package com.lanlerio.aqsh.ui.fun.videojh;

import com.lanlerio.aqsh.data.entity.VideoJhRecordEntry;
import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;

import java.util.List;

public interface VideoJhView extends ActivityNavigator {

    void onRecordsLoaded(List<VideoJhRecordEntry> records);

    void onVideoCall(String roomId);

    void onVideoCall(String roomId, String imei);
}
