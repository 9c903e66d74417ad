/*
 * Lets touches on a map marker's info window reach that window's view instead of the map beneath
 * it. When a marker with a shown info window is set, dispatchTouchEvent moves a copy of each touch
 * into the view's local coordinates and dispatches it there first. The parent layout only gets the
 * touch if the view does not consume it. setup must supply the map first; if it is null, every
 * touch goes straight to normal dispatch.
 */
package com.lanlerio.map.widget;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.lanlerio.util.log.LogHelper;

/**
 * 根据 Marker 的点击上方覆盖的一个 Layout 父类，用于处理 MapView 上方的点击事件，避免点击 InfoWindow 时候的事件被
 * 地图本身处理
 */

public class MapWrapperLayout extends RelativeLayout {
    private Marker marker;
    private GoogleMap map;
    private View infoWindow;
    /**
     * Extra vertical pixels between the marker's screen point and the bottom edge of the info
     * window, added to the y shift when touches are moved.
     */
    private int infoWindowOffsetY;

    public MapWrapperLayout(Context context) {
        super(context);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Without this call, map stays null and touches are never forwarded to the info window.
     */
    public void setup(GoogleMap map, int infoWindowOffsetY){
        this.map = map;
        this.infoWindowOffsetY = infoWindowOffsetY;
    }

    /**
     * 拦截消息
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        if (null != marker && marker.isInfoWindowShown()){
            if (null != map && null != infoWindow){
                LogHelper.print("--------111111----------" + System.currentTimeMillis());
                Point point = map.getProjection().toScreenLocation(marker.getPosition());
                // A copy is shifted so the original ev keeps its screen coordinates for the
                // fallback super.dispatchTouchEvent call.
                MotionEvent copyEv = MotionEvent.obtain(ev);
                // The window is taken as centred above the marker. Marker at (300,500), window
                // 200x100, offset 20: shift is (-200,-380), so a touch at (250,400) becomes
                // (50,20) inside the view.
                copyEv.offsetLocation(
                        -point.x + infoWindow.getWidth()/2,
                        -point.y + infoWindow.getHeight() + infoWindowOffsetY);
                LogHelper.print("--------222222----------" + System.currentTimeMillis() + ", " + ev.getAction());
                ret = infoWindow.dispatchTouchEvent(copyEv);
                LogHelper.print("--------333333----------" + System.currentTimeMillis() + ret);
            }
        }
        // The short-circuit keeps an event the info window consumed from also reaching the map.
        return ret || super.dispatchTouchEvent(ev);
    }
}
