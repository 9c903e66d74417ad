/*
 * Collects points and camera flags through chained setters. build() then packs them into a
 * PolylineData whose fields carry the camera settings rather than any line styling.
 */
package map.sdk.core.camera;

import map.polyline.PolylineData;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图视角的建造器，建造交给 MapController.addPolyline 的视角数据 (PolylineData: the controller draws
 * nothing for it, it moves the camera).
 * <p>
 * One point (or boundsMode(false)) centres the camera on the first point, at zoom() when given,
 * otherwise at the current zoom. Several points in bounds mode are all fitted into view, with
 * padding() pixels kept free at the edges. animate() chooses an animated move, lasting duration()
 * ms when above 0.
 */
public class CameraBuilder {
    /**
     * Each entry is [latitude, longitude]; target and include both append, so calling target twice
     * keeps both points, and outside bounds mode the first call wins.
     */
    private final List<double[]> points = new ArrayList<>();
    private float zoom;
    /**
     * zoom alone cannot tell an unset 0 from zoom(0), so only this flag records whether zoom() was
     * called.
     */
    private boolean zoomSet;
    /**
     * True by default, so several added points are fitted into view unless boundsMode(false) is
     * called.
     */
    private boolean boundsMode = true;
    private boolean animate;
    private int duration;
    private int padding;

    public static CameraBuilder create() {
        return new CameraBuilder();
    }

    /**
     * 视角中心点
     */
    public CameraBuilder target(double latitude, double longitude) {
        points.add(new double[]{latitude, longitude});
        return this;
    }

    /**
     * 加入一个需要显示在视野内的点，[纬度, 经度]
     */
    public CameraBuilder include(double[] point) {
        // The array is stored as given, not copied, and build() adds the same reference, so
        // changing it later also changes the built data.
        points.add(point);
        return this;
    }

    public CameraBuilder include(double latitude, double longitude) {
        points.add(new double[]{latitude, longitude});
        return this;
    }

    public CameraBuilder zoom(float zoom) {
        this.zoom = zoom;
        this.zoomSet = true;
        return this;
    }

    public CameraBuilder boundsMode(boolean boundsMode) {
        this.boundsMode = boundsMode;
        return this;
    }

    public CameraBuilder animate(boolean animate) {
        this.animate = animate;
        return this;
    }

    public CameraBuilder duration(int duration) {
        this.duration = duration;
        return this;
    }

    public CameraBuilder padding(int padding) {
        this.padding = padding;
        return this;
    }

    public PolylineData build() {
        PolylineData data = new PolylineData();
        data.points = new ArrayList<>();
        if (boundsMode) {
            data.points.addAll(points);
        } else if (!points.isEmpty()) {
            data.points.add(points.get(0));
        }
        // Field meanings as MapController.addPolyline reads them for a camera move.
        data.width = zoom;
        // visible is true exactly when zoom() was never called; width carries the zoom (0.0 when
        // unset), geodesic the animate flag, color the duration in ms and zIndex the padding in
        // pixels.
        data.visible = !zoomSet;
        data.geodesic = animate;
        data.color = duration;
        data.zIndex = padding;
        return data;
    }
}
