/*
 * Plain holder of public, mutable listener fields. MapOptionsBuilder fills five of them and
 * returns this same object, so setter calls made after build still change it.
 */
package map.lib.core.options;

import map.lib.core.options.listener.InfoWindowProvider;
import map.lib.core.options.listener.MapClickListener;
import map.lib.core.options.listener.MapInfoListener;
import map.lib.core.options.listener.MapMarkerListener;
import map.lib.core.options.listener.MapReadyListener;
import map.lib.core.options.listener.MarkerClickListener;
import map.lib.core.options.listener.MoveCallback;

/**
 * The listeners a map controller attaches once its map is ready (MapController.setOptions). Built
 * with MapOptionsBuilder; a null field attaches nothing.
 */
public class MapOptions {
    public MapReadyListener mapReadyListener;
    /**
     * Named mapLoadedListener but typed MapMarkerListener. The builder sets it through
     * setMarkerListener.
     */
    public MapMarkerListener mapLoadedListener;
    public MapClickListener mapCallback;
    public MarkerClickListener markerClickListener;
    public MapInfoListener infoWindowClickListener;
    public InfoWindowProvider infoWindowProvider;
    public MoveCallback moveCallback;
}
