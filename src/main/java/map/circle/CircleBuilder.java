/*
 * Collects circle settings through chained setters, each returning the same builder, then build
 * copies them into a new CircleData. visible starts true; every other field keeps its Java default
 * until set, such as 0 for colors and radius and null for label. Each build call makes a fresh
 * CircleData, so one builder can produce several circles.
 */
package map.circle;

/**
 * Circle的建造器，建造CircleData
 */
public class CircleBuilder {
    private double latitude;
    private double longitude;
    private boolean visible = true;
    private boolean clickable;
    private int fillColor;
    private double radius;
    private int strokeColor;
    private String label;

    public static CircleBuilder create() {
        return new CircleBuilder();
    }

    public CircleData build() {
        CircleData result = new CircleData();
        result.latitude = latitude;
        result.longitude = longitude;
        result.fillColor = fillColor;
        result.strokeColor = strokeColor;
        result.clickable = clickable;
        result.radius = radius;
        result.label = label;
        result.visible = visible;
        return result;
    }

    public CircleBuilder setFillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public CircleBuilder setLabel(String label) {
        this.label = label;
        return this;
    }

    public CircleBuilder setLatitude(double latitude) {
        this.latitude = latitude;
        return this;
    }

    public CircleBuilder setLongitude(double longitude) {
        this.longitude = longitude;
        return this;
    }

    public CircleBuilder setRadius(double radius) {
        this.radius = radius;
        return this;
    }
}
