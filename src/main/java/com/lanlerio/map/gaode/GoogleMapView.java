/*
 * Wraps a Google Maps MapView behind the MapController interface and adds fused-location updates
 * through a GoogleApiClient. initMap starts the async map load; until onMapReady stores googleMap,
 * the add methods, setMapType and setAllGesturesEnabled return early, and setOptions only records
 * options for onMapReady to apply. Markers and circles are kept in id-keyed maps so click and
 * info-window callbacks can turn a native Marker back into its id. Camera changes asked for
 * through addPolyline while the camera moves are parked and replayed by setMoving(false). Location
 * flows setCallback, connect, onConnected, setCallback again, requestLocationUpdates,
 * onLocationChanged.
 */
package com.lanlerio.map.gaode;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.lanlerio.map.icon.MapUtils;
import com.lanlerio.util.log.LogHelper;

import map.circle.CircleData;
import map.marker.MarkerOptions2;
import map.lib.core.options.MapOptions;
import map.lib.core.options.listener.InfoWindowProvider;
import map.lib.core.options.listener.MapCallback;
import map.lib.core.options.listener.MoveCallback;
import map.polyline.PolylineData;
import map.view.MapController;

import java.util.HashMap;
import java.util.Map;

public class GoogleMapView extends MapView implements MapController, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private Context context;
    /**
     * True from a camera move-start or move event until the next idle or cancel; addPolyline reads
     * it to decide whether to defer its camera update.
     */
    private boolean moving;
    /**
     * Animate flag, duration in milliseconds and update saved by addPolyline while moving;
     * setMoving(false) replays them once and resets all three.
     */
    private boolean animateMove;
    private int animateDuration;
    private CameraUpdate pendingCameraUpdate;
    private MoveCallback moveCallback;
    /**
     * Native objects by caller id: markers by markerId, circles by label; the listeners in
     * applyOptions scan markers to map a clicked Marker back to its id.
     */
    private final Map<String, Circle> circles = new HashMap<>();
    private final Map<String, Marker> markers = new HashMap<>();
    private final Map<String, Polyline> polylines = new HashMap<>();
    private Marker selectedMarker;
    private MapOptions options;
    /**
     * Set once requestLocationUpdates has been issued and cleared by a location fix or a
     * connection failure or suspension; while set, setCallback does nothing.
     */
    private boolean locationRequesting = false;
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    /**
     * Kept across the asynchronous connect so onConnected can pass it back into setCallback.
     */
    private MapCallback locationListener;
    private boolean apiConnected = false;

    /**
     * Passed to animateCamera; it clears moving directly, not through setMoving, so no onMoveEnd
     * is reported and no parked update is replayed from here; that is left to the idle and cancel
     * listeners.
     */
    private GoogleMap.CancelableCallback cameraCallback = new GoogleMap.CancelableCallback() {
        @Override
        public void onCancel() {
            logStatus("------------取消移动Camera-------------");
            moving = false;
        }

        @Override
        public void onFinish() {
            logStatus("------------完成移动Camera-------------");
            moving = false;
        }
    };

    private void logStatus(String msg) {
    }

    private GoogleMap googleMap;

    private boolean hasMap() {
        return googleMap != null;
    }

    /**
     * Called from the camera listeners set in initMap. onCameraMove fires repeatedly during a
     * move, so onMoveStart is reported with the current center on every frame, not once. Stopping
     * reports onMoveEnd with zeros rather than a position, then replays the parked camera update.
     */
    private void setMoving(boolean moving) {
        this.moving = moving;
        if (moving) {
            double[] ll = getMapCenterPoint();
            if (moveCallback != null) {
                moveCallback.onMoveStart(ll[0], ll[1]);
            }
        } else {
            if (moveCallback != null) {
                moveCallback.onMoveEnd(0, 0);
            }
            // 移动停止后，执行最后的canerax任务
            if (pendingCameraUpdate != null) {
                logStatus("-------------移动最后保存Camera任务-------------");
                // The saved flag picks animation or a jump; a duration of 0 or less uses the map's
                // default animation length.
                if (animateMove) {
                    if (animateDuration > 0) {
                        googleMap.animateCamera(pendingCameraUpdate, animateDuration, cameraCallback);
                    } else {
                        googleMap.animateCamera(pendingCameraUpdate, cameraCallback);
                    }
                } else {
                    googleMap.moveCamera(pendingCameraUpdate);
                }
                // Cleared after use so the parked update runs once; updates parked earlier in the
                // same move were overwritten in addPolyline, so only the last one runs.
                pendingCameraUpdate = null;
                animateMove = false;
                animateDuration = 0;
            }
        }
    }

    /**
     * 绑定一些具体东西
     */
    private void applyOptions(MapOptions options) {
        // Each listener is installed only when its option is non-null; a null option leaves any
        // listener from an earlier call in place on googleMap, and moveCallback is likewise only
        // replaced, never cleared.
        final MapOptions finalOptions = options;
        if (finalOptions.infoWindowProvider != null) {
            googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    // Linear scan comparing with equals; id stays null for a marker that is not in
                    // markers, such as one added outside addMarker.
                    String id = null;
                    for (Map.Entry<String, Marker> entry : markers.entrySet()) {
                        if (marker.equals(entry.getValue())) {
                            id = entry.getKey();
                            break;
                        }
                    }
                    // Subclasses of BaseInfoWindowAdapter get the native Marker, with their
                    // wrapper layout bound to this map and level on every request; other providers
                    // get only the plain values.
                    if (finalOptions.infoWindowProvider instanceof BaseInfoWindowAdapter) {
                        BaseInfoWindowAdapter infoWindowAdapter = ((BaseInfoWindowAdapter) finalOptions.infoWindowProvider);
                        infoWindowAdapter.getWrapperLayout().setup(googleMap, infoWindowAdapter.getLevel());
                        return infoWindowAdapter.createInfoView(marker,
                                id, marker.getTitle(), marker.getSnippet(),
                                marker.getPosition().latitude, marker.getPosition().longitude);
                    }
                    return finalOptions.infoWindowProvider.getInfoView(id, marker.getTitle(), marker.getSnippet(),
                            marker.getPosition().latitude, marker.getPosition().longitude);
                }

                // Google Maps calls this only when getInfoWindow returns null; returning null here
                // too makes it draw its default window.
                @Override
                public View getInfoContents(Marker marker) {
                    return null;
                }
            });
        }

        if (finalOptions.markerClickListener != null) {
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(@NonNull Marker marker) {
                    String id = null;
                    for (Map.Entry<String, Marker> entry : markers.entrySet()) {
                        if (marker.equals(entry.getValue())) {
                            id = entry.getKey();
                            break;
                        }
                    }
                    // The provider's result goes back to Google Maps: true consumes the click,
                    // false lets the map center on the marker and open its info window.
                    return finalOptions.markerClickListener.onMarkerClick(id, marker.getTitle(), marker.getSnippet(),
                            marker.getPosition().latitude, marker.getPosition().longitude);
                }
            });
        }

        if (finalOptions.mapLoadedListener != null) {
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    finalOptions.mapLoadedListener.onMapLoaded();
                }
            });
        }

        if (finalOptions.mapCallback != null) {
            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    finalOptions.mapCallback.onMapClick(latLng.latitude, latLng.longitude);
                }
            });
        }

        if (finalOptions.infoWindowClickListener != null) {
            googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(@NonNull Marker marker) {
                    String id = null;
                    for (Map.Entry<String, Marker> entry : markers.entrySet()) {
                        if (marker.equals(entry.getValue())) {
                            id = entry.getKey();
                            break;
                        }
                    }
                    finalOptions.infoWindowClickListener.onInfoWindowClick(id, marker.getTitle(), marker.getSnippet(),
                            marker.getPosition().latitude, marker.getPosition().longitude);
                }
            });
        }

        if (finalOptions.moveCallback != null) {
            moveCallback = finalOptions.moveCallback;
        }
    }

    @Override
    public void initialize() {
        // Stops location tracking: removes updates and disconnects, only when onConnected has run
        // since the last failure or suspension.
        if (apiClient != null && apiConnected) {
            // This view registers itself as connection callbacks when setCallback builds the
            // client, so this holds for that client.
            if (apiClient.isConnectionCallbacksRegistered(this)) {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            }
            if (apiClient.isConnected() || apiClient.isConnecting()) {
                apiClient.disconnect();
            }
            apiConnected = false;
            LogHelper.print("GoogleApiClient 断开连接 mConnected");
        }
    }

    @Override
    public void setCallback(MapCallback callback) {
        // Prevents a second requestLocationUpdates while one is outstanding.
        if (locationRequesting) {
            return;
        }
        // Built on first call and reused afterwards, with this view as its connection and failure
        // listener.
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(getContext())
                .addConnectionCallbacks(GoogleMapView.this)
                .addOnConnectionFailedListener(GoogleMapView.this)
                .addApi(LocationServices.API)
                .build();
        }

        // Without fine-location permission nothing is stored or requested; the caller must obtain
        // the permission and call again.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The first call usually takes the else branch: connect is asynchronous, and
            // onConnected calls back into this method with locationListener, stored just below, to
            // reach this branch.
            if (apiConnected) {
                // The last known fix is only logged, never passed to the callback, which waits for
                // onLocationChanged.
                Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                if (location != null && location.hasAccuracy()) {
                    LogHelper.print("上一位置数据： " + location.getLatitude() + ", " + location.getLongitude());
                }
                // 获取位置请求
                if (locationRequest == null) {
                    createLocationRequest();
                }
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, GoogleMapView.this);
                locationRequesting = true;
            } else {
                apiClient.connect();
            }
            locationListener = callback;
        } else {
            LogHelper.info("没有定位权限");
        }
    }

    @Override
    public void removeMarker(String markerId) {
        // Unknown ids are ignored; a found marker leaves both the tracking map and the map.
        Marker marker = markers.remove(markerId);
        if (null != marker) {
            marker.remove();
        }
    }

    @Override
    public void clear() {
        // Tracking is emptied even before the map is ready; googleMap.clear then removes every
        // overlay on the map, tracked or not.
        circles.clear();
        markers.clear();
        polylines.clear();

        selectedMarker = null;
        if (!hasMap()) return;

        googleMap.clear();
    }

    @Override
    public void addMarker(MarkerOptions2 options) {
        if (!hasMap()) return;

        Marker marker;
        // Reuse needs the reuse flag and a stored marker for markerId; otherwise a new marker is
        // added and put under markerId, replacing any earlier entry.
        if (options.reuse && markers.containsKey(options.markerId) && markers.get(options.markerId) != null) {
            marker = markers.get(options.markerId);
        } else {
            MarkerOptions googleMarker = new MarkerOptions()
                .snippet(options.snippet)
                .position(new LatLng(options.latitude, options.longitude))
                .title(options.title);
            marker = googleMap.addMarker(googleMarker);
            markers.put(options.markerId, marker);
        }

        // An icon view is turned into an icon by MapUtils; otherwise iconResId is loaded as a
        // resource.
        if (options.iconView != null) {
            marker.setIcon(MapUtils.createMarkerIcon(options.iconView));
        } else {
            marker.setIcon(BitmapDescriptorFactory.fromResource(options.iconResId));
        }

        // -2000 in either anchor coordinate means no anchor was given, so the info-window anchor
        // stays at its default.
        if (options.anchorU != -2000.0F && options.anchorV != -2000.0F) {
            marker.setInfoWindowAnchor(options.anchorU, options.anchorV);
        }
        // Set again so a reused marker takes the new values; for a new marker they repeat what the
        // builder set.
        marker.setTitle(options.title);
        marker.setSnippet(options.snippet);
        marker.setPosition(new LatLng(options.latitude, options.longitude));

    }

    @Override
    public void addCircle(CircleData options) {
        if (!hasMap()) return;

        Circle circle;
        // Reuse is keyed on visible: when true and label already has a circle it is updated in
        // place; when false a new circle is always added and replaces the entry for label.
        if (options.visible && circles.get(options.label) != null) {
            circle = circles.get(options.label);
        } else {
            circle = googleMap.addCircle(new CircleOptions()
                .center(new LatLng(options.latitude, options.longitude))
            );
            circles.put(options.label, circle);
        }

        // Style and center are applied in both branches, since a new circle was created with its
        // center only.
        circle.setRadius(options.radius);
        circle.setStrokeColor(options.strokeColor);
        circle.setFillColor(options.fillColor);
        circle.setStrokeWidth(options.width);
        circle.setCenter(new LatLng(options.latitude, options.longitude));
    }

    @Override
    public void addPolyline(PolylineData options) {
        if (!hasMap()) return;
        // Null or empty points leave the camera unchanged.
        if (options.points == null || options.points.isEmpty()) return;

        CameraUpdate update;
        // Example: one point with visible false and width 17 becomes newLatLngZoom(point, 17).
        if (options.points.size() == 1) {
            if (options.visible) {
                update = CameraUpdateFactory.newLatLngZoom(new LatLng(options.points.get(0)[0], options.points.get(0)[1]), googleMap.getCameraPosition().zoom);
            } else {
                update = CameraUpdateFactory.newLatLngZoom(new LatLng(options.points.get(0)[0], options.points.get(0)[1]), options.width);
            }
        } else {
            // Two or more points fit their bounding box with zIndex pixels of padding; Google Maps
            // needs the view to be laid out for this form.
            LatLngBounds.Builder builder = LatLngBounds.builder();
            for (double[] p : options.points) {
                builder.include(new LatLng(p[0], p[1]));
            }
            update = CameraUpdateFactory.newLatLngBounds(builder.build(), options.zIndex);
        }
        // While the camera is moving the update is parked for setMoving(false) to replay; another
        // call before the move ends overwrites it, so only the last request runs.
        if (moving) {
            logStatus("-----------当前正在移动中--------------");
            animateMove = options.geodesic;
            animateDuration = options.color;
            pendingCameraUpdate = update;
        } else {
            logStatus("-----------当前未在移动中--------------");
            if (options.geodesic) {
                // Durations of 0 or less fall back to the map's default animation length.
                if (options.color > 0) {
                    googleMap.animateCamera(update, options.color, cameraCallback);
                } else {
                    googleMap.animateCamera(update, cameraCallback);
                }
            } else {
                googleMap.moveCamera(update);
            }
        }
    }

    @Override
    public double[] getMapCenterPoint() {
        // Returns {latitude, longitude} of the view's middle pixel, in the view's own pixel space
        // that fromScreenLocation expects; a 1080x1920 view gives (540, 960). Needs googleMap, so
        // it must not run before onMapReady.
        double[] point = new double[2];
        int left = getLeft();
        int top = getTop();
        int right = getRight();
        int bottom = getBottom();

        int x = (right - left) / 2;
        int y = (bottom - top) / 2;
        LatLng latLng= googleMap.getProjection().fromScreenLocation(new Point(x, y));
        point[0] = latLng.latitude;
        point[1] = latLng.longitude;
        return point;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        LogHelper.print("GoogleApiClient connected");
        // Marks the client usable and re-enters setCallback with the callback saved before
        // connect, which now requests updates.
        apiConnected = true;
        setCallback(locationListener);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        LogHelper.print("GoogleApiClient failed");
        // Both flags reset so the next setCallback call reconnects and requests again.
        locationRequesting = false;
        apiConnected = false;
    }

    @Override
    public void onConnectionSuspended(int cause) {
        LogHelper.print("GoogleApiClient connection suspended");
        locationRequesting = false;
        apiConnected = false;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Clearing the flag lets the next setCallback issue a new request; updates already
        // requested keep arriving here.
        locationRequesting = false;
        if (null != locationListener) {
            locationListener.onLocationChanged(location);
        }
    }

    protected void createLocationRequest() {
        // Values are in milliseconds: a fix about every 10 s, none closer than 5 s apart, batched
        // for at most 10 s.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);// 设置定位频率
        locationRequest.setFastestInterval(5000);
        locationRequest.setMaxWaitTime(10000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    public GoogleMapView(Context context) {
        super(context);
        initMap(context);
    }

    public GoogleMapView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initMap(context);
    }

    public GoogleMapView(Context context, AttributeSet attributeSet, int d) {
        super(context, attributeSet, d);

        initMap(context);
    }

    /**
     * Called by every constructor. The GoogleMapOptions object is not passed to the view; its
     * values are copied onto googleMap in onMapReady, starting at a fixed center with zoom 17.
     */
    void initMap(Context context) {
        this.context = context;
        final GoogleMapOptions options = new GoogleMapOptions();
        options.compassEnabled(false);
        options.rotateGesturesEnabled(false);
        options.zoomControlsEnabled(false);
        options.camera(CameraPosition.fromLatLngZoom(new LatLng(22.567834575995036, 113.86763557645227), 17));
        // Listeners and options are attached only here. setOptions calls made before this are
        // applied now, after the ready listener has run.
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                // From here on hasMap is true, so the methods that returned early start working.
                googleMap = map;
                googleMap.getUiSettings().setCompassEnabled(options.getCompassEnabled());
                googleMap.getUiSettings().setRotateGesturesEnabled(options.getRotateGesturesEnabled());
                googleMap.getUiSettings().setZoomControlsEnabled(options.getZoomControlsEnabled());
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(options.getCamera()));
                if (GoogleMapView.this.options != null) {
                    if (GoogleMapView.this.options.mapReadyListener != null) {
                        GoogleMapView.this.options.mapReadyListener.onMapReady();
                    }
                    applyOptions(GoogleMapView.this.options);
                }

                // Move started and every move frame set moving; cancel and idle end it, which
                // replays any parked camera update.
                googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                    @Override
                    public void onCameraMoveStarted(int reason) {
                        logStatus("------------正在移动Camera-------------");
                        setMoving(true);
                    }
                });
                googleMap.setOnCameraMoveCanceledListener(new GoogleMap.OnCameraMoveCanceledListener() {
                    @Override
                    public void onCameraMoveCanceled() {
                        logStatus("------------完成移动Camera-------------");
                        setMoving(false);
                    }
                });
                googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                    @Override
                    public void onCameraMove() {
                        logStatus("------------正在移动Camera-------------");
                        setMoving(true);
                    }
                });
                googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        logStatus("------------完成移动Camera-------------");
                        setMoving(false);
                    }
                });
            }
        });
    }

    /**
     * Ignored before the map is ready; the value is not remembered for later.
     */
    public void setAllGesturesEnabled(boolean b) {
        if (hasMap()) {
            googleMap.getUiSettings().setAllGesturesEnabled(b);
        }
    }

    @Override
    public void setMapType(int mapType) {
        if (!hasMap()) {
            return;
        }

        if (googleMap != null) {
            switch (mapType) {
                case 2:
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    googleMap.setTrafficEnabled(true);
                    break;
                case 0:
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    googleMap.setTrafficEnabled(false);
                    break;
                case 1:
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    googleMap.setTrafficEnabled(false);
                    break;
            }
        }
    }

    @Override
    public void setMarkerToTop(String label) {
        Marker marker = markers.get(label);
    }

    @Override
    public void setOptions(MapOptions options) {
        this.options = options;

        if (!hasMap()) {
            return;
        }

        if (options != null) {
            applyOptions(options);
        }
    }
}
