// Stand-in for Google Play services Maps (no map can load on a JVM): a polyline kept by the stand-in
// GoogleMap; its points are copied when it is added, as on the real map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class Polyline {
    /**
     * There is no setPoints, setColor or setWidth, unlike the real Polyline, so a polyline keeps
     * what it was added with.
     */
    private List<LatLng> points;
    private int color;
    private float width;
    private boolean removed;
    private final Consumer<Polyline> onRemove;

    /** Made by the stand-in GoogleMap.addPolyline, which passes what remove does. */
    public Polyline(PolylineOptions options, Consumer<Polyline> onRemove) {
        this.points = new ArrayList<>(options.getPoints());
        this.color = options.getColor();
        this.width = options.getWidth();
        this.onRemove = onRemove;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public void remove() {
        if (removed) return;
        removed = true;
        onRemove.accept(this);
    }

    /** For tests: true once removed (by remove() or GoogleMap.clear()). */
    public boolean isRemoved() {
        return removed;
    }

    /** Called by the stand-in GoogleMap.clear(). */
    public void markRemoved() {
        removed = true;
    }
}
