/*
 * Single-method callback for info-window taps, passing the marker's id, texts and position; the
 * boolean it returns reports handling.
 */
package map.lib.core.options.listener;

/**
 * Told when a marker's info window is tapped. The id is the one the marker was added under (null
 * for a marker no longer tracked); the result says whether the tap was handled.
 */
public interface MapInfoListener {
    boolean onInfoWindowClick(String id, String title, String snippet, double latitude, double longitude);
}
