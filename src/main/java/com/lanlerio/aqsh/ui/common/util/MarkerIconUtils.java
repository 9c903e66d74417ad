/*
 * The trail marker draws a tip view through CoordinateUtils and turns it into a descriptor with
 * MapUtils, while a plain icon is loaded straight from a resource. The visibility check projects a
 * LatLng with the map's current camera and compares the result to the display size in pixels.
 */
package com.lanlerio.aqsh.ui.common.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.lanlerio.aqsh.utils.CoordinateUtils;
import com.lanlerio.map.icon.MapUtils;

/**
 * Marker icons for the Google map (trail points, positions) and a visibility check for points.
 */
public class MarkerIconUtils {

    /**
     * 带文字的轨迹标记：图标下方显示 text (hidden when empty), drawn in textColor.
     */
    public static BitmapDescriptor createTrailMarker(Context context, int iconResId, String text, int textColor) {
        return MapUtils.createMarkerIcon(CoordinateUtils.createTrailMarkerTip(context, text, iconResId, textColor));
    }

    /**
     * 只有图标的标记
     */
    public static BitmapDescriptor createIcon(Context context, int iconResId) {
        return BitmapDescriptorFactory.fromResource(iconResId);
    }

    /**
     * True when the point falls on the screen with the map's current camera.
     */
    public static boolean isInsideMap(Context context, GoogleMap map, LatLng latLng) {
        // The projection reflects the camera at call time, so the result changes after the camera
        // moves.
        Point point = map.getProjection().toScreenLocation(latLng);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Bounds come from the display metrics, not the map view's own size. Example: on a
        // 1080x1920 display a point at (1080, 500) counts as outside, because the right and bottom
        // edges are exclusive.
        return point.x >= 0 && point.x < metrics.widthPixels && point.y >= 0 && point.y < metrics.heightPixels;
    }
}
