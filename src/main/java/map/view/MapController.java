package map.view;

import android.os.Bundle;

import map.circle.CircleData;
import map.marker.MarkerOptions2;
import map.lib.core.options.MapOptions;
import map.lib.core.options.listener.MapCallback;
import map.polyline.PolylineData;

/**
 * 在地图上显示图层的控制器
 */
public interface MapController {
    /**
     * 初始化地图内容
     */
    void initialize();

    /**
     * 设置地图事件的回调函数
     *
     * @param listener 地图事件接收器
     */
    void setCallback(MapCallback listener);

    /**
     * 删除指定示坐标点的覆盖物
     *
     * @param key 标注点的key
     */
    void removeMarker(String key);

    /**
     * 清空地图上的所有内容
     */
    void clear();

    /**
     * 在地图上添加标注点
     *
     * @param opt 标注点内容描述
     */
    void addMarker(MarkerOptions2 opt);

    /**
     * Circles are added from CircleData values, such as those built by CircleBuilder.
     */
    void addCircle(CircleData circle);

    /**
     * 在地图上添加一条轨迹线
     *
     * @param polyline 线的定义数据
     */
    void addPolyline(PolylineData polyline);

    /**
     * Returns the current map center as a coordinate array.
     */
    double[] getMapCenterPoint();

    /**
     * 在Activity和Fragment的onCreate中调用
     */
    void onCreate(Bundle savedInstanceState);

    /**
     * 在Activity和Fragment的onPause中调用
     */
    void onPause();

    /**
     * 在Activity和Fragment的onResume中调用
     */
    void onResume();

    /**
     * 在Activity和Fragment的onDestroy中调用
     */
    void onDestroy();

    /**
     * 在Activity和Fragment的onSaveInstanceState中调用
     */
    void onSaveInstanceState(Bundle outState);

    /**
     * 设置地图类型
     *
     * @param mapType 地图类型
     */
    void setMapType(int mapType);

    /**
     * 将标注点移动到最上层
     *
     * @param key 标注点的key
     */
    void setMarkerToTop(String key);

    /**
     * 设置地图的显示选项
     * @param options 显示选项
     */
    void setOptions(MapOptions options);
}
