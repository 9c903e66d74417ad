// Stand-in for Google Play services Maps (no map can load on a JVM): a camera move, worked out
// against the map's current camera and view size when the map applies it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private final LatLng target;
    private final Float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition resolve(CameraPosition current, int width, int height, float density) {
        if (bounds == null) {
            float z = zoom != null ? clampZoom(zoom) : current.zoom;
            return new CameraPosition(target, z, current.tilt, current.bearing);
        }
        // Fit the bounds inside the view less the padding on every side.
        double west = Projection.mercatorX(bounds.southwest.longitude);
        double east = Projection.mercatorX(bounds.northeast.longitude);
        double north = Projection.mercatorY(bounds.northeast.latitude);
        double south = Projection.mercatorY(bounds.southwest.latitude);
        LatLng center = new LatLng(Projection.latitudeOf((north + south) / 2), Projection.longitudeOf((west + east) / 2));
        double availableWidth = Math.max(1, width - 2.0 * padding);
        double availableHeight = Math.max(1, height - 2.0 * padding);
        double base = Projection.worldSize(0, density);
        double zx = east - west > 0 ? log2(availableWidth / ((east - west) * base)) : MAX_ZOOM;
        double zy = south - north > 0 ? log2(availableHeight / ((south - north) * base)) : MAX_ZOOM;
        // Tilt and bearing stay as they were here; the real bounds update leaves both at 0.
        return new CameraPosition(center, clampZoom((float) Math.min(zx, zy)), current.tilt, current.bearing);
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    private static float clampZoom(float z) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
    }
}
