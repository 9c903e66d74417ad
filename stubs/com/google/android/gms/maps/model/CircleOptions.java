// Stand-in for Google Play services Maps (no map can load on a JVM): what a new circle looks like.
package com.google.android.gms.maps.model;

public final class CircleOptions {
    private LatLng center;
    /**
     * There is no radius or fill setter, unlike the real class, so both always start at 0.
     */
    private double radius;
    private int fillColor;
    private int strokeColor = 0xff000000;
    private float strokeWidth = 10;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }
}
