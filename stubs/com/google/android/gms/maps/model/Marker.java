// Stand-in for Google Play services Maps (no map can load on a JVM): a marker kept by the stand-in
// GoogleMap; every value the code sets can be read back by a test.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker {
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    /**
     * These are final, since this stub has no setAnchor or setRotation, unlike the real Marker, so
     * both keep their MarkerOptions values.
     */
    private final float anchorU;
    private final float anchorV;
    private float infoWindowAnchorU;
    private float infoWindowAnchorV;
    private final float rotation;
    private boolean infoWindowShown;
    private boolean removed;
    private final Consumer<Marker> onRemove;
    private final Consumer<Marker> onShowInfoWindow;

    /** Made by the stand-in GoogleMap.addMarker, which passes what remove and showInfoWindow do. */
    public Marker(MarkerOptions options, Consumer<Marker> onRemove, Consumer<Marker> onShowInfoWindow) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
        this.infoWindowAnchorU = options.getInfoWindowAnchorU();
        this.infoWindowAnchorV = options.getInfoWindowAnchorV();
        this.rotation = options.getRotation();
        this.onRemove = onRemove;
        this.onShowInfoWindow = onShowInfoWindow;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setInfoWindowAnchor(float u, float v) {
        this.infoWindowAnchorU = u;
        this.infoWindowAnchorV = v;
    }

    public void showInfoWindow() {
        if (removed) return;
        infoWindowShown = true;
        onShowInfoWindow.accept(this);
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        if (removed) return;
        removed = true;
        infoWindowShown = false;
        onRemove.accept(this);
    }

    /** For tests: the icon last set. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    /** For tests. */
    public float getRotation() {
        return rotation;
    }

    /** For tests. */
    public float getAnchorU() {
        return anchorU;
    }

    /** For tests. */
    public float getAnchorV() {
        return anchorV;
    }

    /** For tests. */
    public float getInfoWindowAnchorU() {
        return infoWindowAnchorU;
    }

    /** For tests. */
    public float getInfoWindowAnchorV() {
        return infoWindowAnchorV;
    }

    /** For tests: true once removed (by remove() or GoogleMap.clear()). */
    public boolean isRemoved() {
        return removed;
    }

    /** Called by the stand-in GoogleMap.clear(). */
    public void markRemoved() {
        removed = true;
        infoWindowShown = false;
    }
}
