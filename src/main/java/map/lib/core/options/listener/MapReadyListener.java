/*
 * Single-method callback with no arguments, signalling that the map object now exists.
 */
package map.lib.core.options.listener;

/**
 * Told once the map object exists, before its listeners are attached.
 */
public interface MapReadyListener {
    void onMapReady();
}
