/*
 * Single-method callback that receives the latitude and longitude of a tap on bare map.
 */
package map.lib.core.options.listener;

/**
 * Told where the user tapped on the map (not on a marker).
 */
public interface MapClickListener {
    void onMapClick(double latitude, double longitude);
}
