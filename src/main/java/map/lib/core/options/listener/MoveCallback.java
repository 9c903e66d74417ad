/*
 * Pair of camera callbacks, both given the map centre as a latitude and longitude pair.
 */
package map.lib.core.options.listener;

/**
 * Follows camera moves: onMoveStart gets the map centre while the camera moves (on each frame),
 * onMoveEnd is called when it stops.
 */
public interface MoveCallback {
    void onMoveStart(double latitude, double longitude);

    void onMoveEnd(double latitude, double longitude);
}
