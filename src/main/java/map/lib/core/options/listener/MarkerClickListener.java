/*
 * Single-method callback for marker taps, with the marker's id, title, snippet and position passed
 * on each one.
 */
package map.lib.core.options.listener;

/**
 * Told when a marker is tapped. Returning true consumes the tap, so the map neither centres on the
 * marker nor opens its info window.
 */
public interface MarkerClickListener {
    boolean onMarkerClick(String id, String title, String snippet, double latitude, double longitude);
}
