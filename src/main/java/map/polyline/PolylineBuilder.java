/*
 * Collects points and line style through chained setters, then build hands them to a new
 * PolylineData. Points are kept in insertion order, each as a latitude, longitude array.
 */
package map.polyline;

import java.util.ArrayList;
import java.util.List;

/**
 * Polyline 建造器，建造 PolylineData
 * 支持链式调用
 */
public class PolylineBuilder {

    private final List<double[]> points = new ArrayList<double[]>();
    private float width;
    private boolean visible = true;
    private boolean geodesic = false;
    private int color;
    private int zIndex;

    public static PolylineBuilder create() {
        return new PolylineBuilder();
    }

    /**
     * 添加一个经纬度坐标点
     *
     * @param latitude  纬度
     * @param longitude 经度
     * @return 本PolylineBuilder
     */
    public PolylineBuilder addPoint(double latitude, double longitude) {
        points.add(new double[]{latitude, longitude});
        return this;
    }

    /**
     * The caller's array is stored as it is, with no copy or length check; addPoint stores its
     * pairs as latitude first, then longitude.
     */
    public PolylineBuilder addPointArray(double[] p) {
        points.add(p);
        return this;
    }

    public PolylineBuilder setGeodesic(boolean geodesic) {
        this.geodesic = geodesic;
        return this;
    }

    public PolylineBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    public PolylineData build() {
        PolylineData result = new PolylineData();
        // The result receives the builder's own list, not a copy, so points added after build also
        // appear in data already built, and two builds share one list.
        result.points = points;
        result.width = width;
        result.visible = visible;
        result.geodesic = geodesic;
        result.color = color;
        result.zIndex = zIndex;
        return result;
    }

    public PolylineBuilder setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public PolylineBuilder setZIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public PolylineBuilder setWidth(float width) {
        this.width = width;
        this.visible = false;
        return this;
    }
}
