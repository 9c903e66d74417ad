/*
 * Single-method callback with no arguments, signalling that map loading has finished.
 */
package map.lib.core.options.listener;

/**
 * Told once the map has finished loading, when the first camera can be placed.
 */
public interface MapMarkerListener {
    void onMapLoaded();
}
