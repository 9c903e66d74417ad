/*
 * Each chainable setter writes one field of a single MapOptions created with the builder.
 * markerClickListener and infoWindowProvider have no setter here, so they stay null unless
 * assigned on the options directly.
 */
package map.lib.core.options;

import map.lib.core.options.listener.MapClickListener;
import map.lib.core.options.listener.MapInfoListener;
import map.lib.core.options.listener.MapMarkerListener;
import map.lib.core.options.listener.MapReadyListener;
import map.lib.core.options.listener.MoveCallback;

/**
 * Builds MapOptions; chainable.
 */
public class MapOptionsBuilder {
    private final MapOptions options = new MapOptions();

    public static MapOptionsBuilder create() {
        return new MapOptionsBuilder();
    }

    /**
     * 地图加载完成的监听
     */
    public MapOptionsBuilder setMarkerListener(MapMarkerListener listener) {
        // Calling a setter again keeps only the last listener, and passing null clears it.
        options.mapLoadedListener = listener;
        return this;
    }

    public MapOptionsBuilder setInfoListener(MapInfoListener listener) {
        options.infoWindowClickListener = listener;
        return this;
    }

    public MapOptionsBuilder setClickListener(MapClickListener listener) {
        options.mapCallback = listener;
        return this;
    }

    public MapOptionsBuilder setCameraListener(MoveCallback listener) {
        options.moveCallback = listener;
        return this;
    }

    public MapOptionsBuilder setMapReadyListener(MapReadyListener listener) {
        options.mapReadyListener = listener;
        return this;
    }

    public MapOptions build() {
        // Returns the same instance on every call without copying, so two builds share state.
        return options;
    }
}
