/*
 * On map load, centers the camera on the last position saved in preferences, or on a fixed default
 * point when none is saved, by handing a one-point polyline to MapController.addPolyline, which
 * GoogleMapView turns into a camera update using width as the zoom.
 */
package com.lanlerio.map.initial;

import android.content.Context;

import com.lanlerio.util.AppUtils;
import com.lanlerio.util.PreferenceStore;

import map.lib.core.options.listener.MapMarkerListener;
import map.polyline.PolylineBuilder;
import map.view.MapController;

public class InitialCameraSetter implements MapMarkerListener {

    private Context context;
    private MapController mapView;
    public InitialCameraSetter(Context context, MapController mapView) {
        this.context = context;
        this.mapView = mapView;
    }

    @Override
    public void onMapLoaded() {
        PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
        double latitude = preferenceStore.getDoubleOr("LAST_LATITUDE", -2000);
        double longitude = preferenceStore.getDoubleOr("LAST_LONGITUDE", -2000);
        // Zoom 17, or 10 when AppUtils.isFeatureDisabled returns true.
        float zoom = 17;
        if (AppUtils.isFeatureDisabled(context)) {
            zoom = 10;
        }
        // -2000 is the missing-value default from getDoubleOr; the default point is animated to, a
        // saved point is jumped to.
        if (latitude == -2000 && longitude == -2000) {
            mapView.addPolyline(PolylineBuilder.create().addPoint(22.567834575995036, 113.86763557645227)
                    .setWidth(zoom)
                    .setGeodesic(true).build());
        } else {
            mapView.addPolyline(PolylineBuilder.create().addPoint(latitude, longitude)
                    .setWidth(zoom)
                    .setGeodesic(false).build());
        }
    }
}
