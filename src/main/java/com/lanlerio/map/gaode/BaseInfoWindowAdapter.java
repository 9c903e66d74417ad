/*
 * Abstract base for info-window providers that build their view from the native Google Maps
 * Marker. GoogleMapView detects this subtype, binds the wrapper layout to the map and level, then
 * calls createInfoView instead of getInfoView, so subclasses must assign wrapperLayout before an
 * info window is requested.
 */
package com.lanlerio.map.gaode;

import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.lanlerio.map.widget.MapWrapperLayout;

import map.lib.core.options.listener.InfoWindowProvider;

public abstract class BaseInfoWindowAdapter implements InfoWindowProvider {

    protected MapWrapperLayout wrapperLayout;
    private int level;
    public int getLevel() {
        return level;
    }

    public MapWrapperLayout getWrapperLayout() {
        return wrapperLayout;
    }

    public abstract View createInfoView(Marker marker, String id, String title, String snippet, double latitude, double longitude);

    /**
     * Returns null because GoogleMapView routes subclasses to createInfoView and never calls this
     * for them.
     */
    @Override
    public View getInfoView(String id, String title, String snippet, double latitude, double longitude) {
        return null;
    }
}
