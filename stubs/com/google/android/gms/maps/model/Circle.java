// Stand-in for Google Play services Maps (no map can load on a JVM): a circle kept by the stand-in
// GoogleMap; every value the code sets can be read back by a test.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Circle {
    private LatLng center;
    private double radius;
    private int fillColor;
    private int strokeColor;
    private float strokeWidth;
    private boolean removed;
    private final Consumer<Circle> onRemove;

    /** Made by the stand-in GoogleMap.addCircle, which passes what remove does. */
    public Circle(CircleOptions options, Consumer<Circle> onRemove) {
        this.center = options.getCenter();
        this.radius = options.getRadius();
        this.fillColor = options.getFillColor();
        this.strokeColor = options.getStrokeColor();
        this.strokeWidth = options.getStrokeWidth();
        this.onRemove = onRemove;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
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
