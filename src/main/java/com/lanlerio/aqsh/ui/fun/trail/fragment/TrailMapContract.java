/*
 * Declares the operations the trail map screen offers its presenter: clearing the map, setting and
 * reading the map type, showing one device position, moving the camera, and drawing a list of
 * records either all at once or as a timed replay that can be cancelled.
 */
package com.lanlerio.aqsh.ui.fun.trail.fragment;

import com.google.android.gms.maps.model.LatLng;
import com.lanlerio.aqsh.data.bean.Record;
import com.lanlerio.aqsh.data.entity.DevicePosition;
import com.lanlerio.aqsh.ui.common.core.PageView;

import java.util.List;

public interface TrailMapContract extends PageView {

    /**
     * 清理地图数据
     */
    void clearMap();

    /**
     * 取消回放
     */
    void cancelReplay();

    /**
     * 设置地图类型
     */
    void setMapType(int mapType);

    /**
     * 获取地图类型
     */
    int getMapType();

    /**
     * 展示位置信息
     */
    void showPosition(DevicePosition devicePosition);

    /**
     * 回放轨迹
     */
    void replayTrail(List<Record> records);

    /**
     * 移动地图到位置 latLng
     */
    void moveCameraTo(LatLng latLng);

    /**
     * 生成轨迹
     */
    void showTrail(List<Record> records);
}
