/*
 * Shared map values: a default LatLng, plus two ARGB colours for circle fill and shadow, parsed
 * once when the class loads.
 */
package com.lanlerio.map.constants;

import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;

public class MapConstants {

    public static final LatLng defaultLocation = new LatLng(22.567834575995036, 113.86763557645227);

    public static final int circleFillColor = Color.parseColor("#2111dbf9");
    public static final int shadowColor = Color.parseColor("#26000000");
}
