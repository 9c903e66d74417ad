/*
 * Single-method callback that a map controller invokes with the phone's location, which
 * implementations must null-check.
 */
package map.lib.core.options.listener;

import android.location.Location;

/**
 * Receives the phone's own location once the map controller has a fix (MapController.setCallback).
 * A null location means no fix could be had (no permission or no location service).
 */
public interface MapCallback {
    void onLocationChanged(Location location);
}
