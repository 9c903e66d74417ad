// Stand-in for Google Play services Maps (no map can load on a JVM): a plain FrameLayout that, once
// onCreate has been called, hands every getMapAsync caller (on the main looper) one stand-in
// GoogleMap that keeps what the code puts on it. It draws only a plain background.
// getMapForTest() lets a test read that map.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private GoogleMap map;
    private boolean created;

    public MapView(Context context) {
        super(context);
        init();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The options are ignored, so the map starts at the default camera; the real view applies the
     * camera and UI settings they hold.
     */
    public MapView(Context context, GoogleMapOptions options) {
        super(context);
        init();
    }

    private void init() {
        setBackgroundColor(0xffe8e4dc);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        pendingCallbacks.add(callback);
        if (created) {
            deliverLater();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        created = true;
        if (map == null) {
            map = new GoogleMap(this);
        }
        deliverLater();
    }

    private void deliverLater() {
        mainHandler.post(() -> {
            List<OnMapReadyCallback> callbacks = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
            for (OnMapReadyCallback callback : callbacks) {
                callback.onMapReady(map);
            }
        });
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        pendingCallbacks.clear();
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** For tests: the map this view hands out, or null before onCreate. */
    public GoogleMap getMapForTest() {
        return map;
    }

    int viewportWidth() {
        int width = getWidth();
        // Before layout the display size is used, so a bounds update still resolves; the real map
        // throws IllegalStateException for newLatLngBounds before the view has been laid out.
        return width > 0 ? width : getDisplayMetrics().widthPixels;
    }

    int viewportHeight() {
        int height = getHeight();
        return height > 0 ? height : getDisplayMetrics().heightPixels;
    }

    float density() {
        return getDisplayMetrics().density;
    }

    private DisplayMetrics getDisplayMetrics() {
        return getResources().getDisplayMetrics();
    }
}
