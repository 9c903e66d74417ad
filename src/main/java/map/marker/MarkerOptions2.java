/*
 * Plain holder with public fields and no logic; every field starts at Java's default until a
 * builder sets it.
 */
package map.marker;

import android.view.View;

/**
 * 标注点的描述，由 MarkerBuilder 建造，交给 MapController.addMarker
 * <p>
 * The icon is iconView when set, otherwise the drawable iconResId. With reuse, a marker added
 * again under the same markerId is updated in place instead of drawn anew. anchorU/anchorV place
 * the info window; -2000 in either means unset.
 */
public class MarkerOptions2 {
    public String markerId;
    public boolean reuse;
    public double latitude;
    public double longitude;
    public String title;
    public String snippet;
    public View iconView;
    public int iconResId;
    public String iconName;
    /**
     * Starts false, like draggable and reuse, until a builder sets it.
     */
    public boolean visible;
    public float rotation;
    /**
     * Like every numeric field it starts at 0, so the unset value -2000 has to be assigned
     * explicitly.
     */
    public float anchorU;
    public float anchorV;
    public int offsetX;
    public int offsetY;
    public float infoOffsetX;
    public float infoOffsetY;
    public boolean draggable;
    public int sortOrder;
    public int zIndex;
    public int width;
    public int height;
}
