/*
 * Collects marker settings through chained setters and copies them into a new MarkerOptions2 on
 * build. Fields keep their defaults until set: visible is true, draggable is false, sortOrder is 0
 * and the four offsets are -2000. Calling id stores the id and also sets reuse to true; without
 * it, markerId stays null and reuse stays false. The View passed to setView is kept as a reference
 * and handed on as it is.
 */
package map.marker;

import android.view.View;

public final class MarkerBuilder {
    private double latitude;
    private double longitude;
    private String title;
    private boolean visible = true;
    private int offsetY = -2000;
    private float infoOffsetY = -2000;
    private float infoOffsetX = -2000;
    private String iconName;
    private View view;
    private int width;
    private int height;
    private String snippet;
    private float rotation;
    private float anchorU;
    private float anchorV;
    private boolean draggable = false;
    private int sortOrder = 0;
    private int offsetX = -2000;
    private int zIndex;
    private String markerId;
    private boolean reuse;
    private int iconResId;

    public static MarkerBuilder create() {
        return new MarkerBuilder();
    }

    /**
     * Both anchor values are set together; if this is never called, the anchor stays at 0 and 0.
     */
    public MarkerBuilder setAnchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
        return this;
    }

    /**
     * Each call creates a new MarkerOptions2 and copies every field, so setter calls after build
     * do not change options that were already built, apart from changes made to the shared View
     * itself.
     */
    public MarkerOptions2 build() {
        MarkerOptions2 opt = new MarkerOptions2();
        opt.iconView = view;
        opt.markerId = markerId;
        opt.reuse = reuse;
        opt.iconResId = iconResId;
        opt.zIndex = zIndex;
        opt.title = title;
        opt.latitude = latitude;
        opt.longitude = longitude;
        opt.rotation = rotation;
        opt.iconName = iconName;
        opt.snippet = snippet;
        opt.visible = visible;
        opt.offsetX = offsetX;
        opt.offsetY = offsetY;
        opt.infoOffsetX = infoOffsetX;
        opt.infoOffsetY = infoOffsetY;
        opt.draggable = draggable;
        opt.anchorV = anchorV;
        opt.anchorU = anchorU;
        opt.sortOrder = sortOrder;
        opt.width = width;
        opt.height = height;
        return opt;
    }

    public MarkerBuilder setZIndex(int z) {
        this.zIndex = z;
        return this;
    }

    public MarkerBuilder setView(View view) {
        this.view = view;
        return this;
    }

    public MarkerBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public MarkerBuilder setLatitude(double latitude) {
        this.latitude = latitude;
        return this;
    }

    public MarkerBuilder setLongitude(double longitude) {
        this.longitude = longitude;
        return this;
    }

    /**
     * 设置 Marker 的大小
     * @param w 宽
     * @param h 高
     * @return 本MarkerBuilder
     */
    public MarkerBuilder setSize(int w, int h) {
        // Width and height are stored as given with no check; if unset they stay 0.
        this.width = w;
        this.height = h;
        return this;
    }

    public MarkerBuilder setIconName(String iconName) {
        this.iconName = iconName;
        return this;
    }

    public MarkerBuilder setSnippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    /**
     * Adds the marker under this id; a marker added again with the same id is updated in place.
     */
    public MarkerBuilder id(String markerId) {
        this.markerId = markerId;
        this.reuse = true;
        return this;
    }

    /**
     * Drawable used as the icon when no view is set.
     */
    public MarkerBuilder iconRes(int iconResId) {
        this.iconResId = iconResId;
        return this;
    }

    public MarkerBuilder setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
        return this;
    }
}
