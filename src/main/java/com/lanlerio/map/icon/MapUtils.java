/*
 * Turns views into bitmaps and map marker icons, reverse-geocodes coordinates into address text,
 * and serves one-shot location requests through a static GoogleApiClient with the fused location
 * API. requestLocation queues each callback and builds and connects a client when none exists. On
 * connection it checks fine location permission and starts updates. The first fix, a failed
 * connection or a missing permission all go through deliverLocation, which empties the queue,
 * releases the client and calls every taken callback with the location or null.
 */
package com.lanlerio.map.icon;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.lanlerio.util.log.LogHelper;

import map.lib.core.options.listener.MapCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MapUtils{

    /**
     * Set only by requestLocation and cleared by releaseClient, so a request after a release
     * builds a new client.
     */
    private static GoogleApiClient apiClient;
    private static GoogleApiClient.ConnectionCallbacks connectionCallbacks;
    /**
     * Every read and change of this queue happens under a lock on the list itself.
     */
    private static final List<MapCallback> pendingCallbacks = new ArrayList<>(4);
    private static boolean connecting;

    /**
     * 将view变成一个bitmap
     *
     * @param v   要转换的view
     * @return 一个bitmap
     */

    public static Bitmap captureView(View v) {
        // Returns null if any step throws, for example when the drawing cache is null.
        Bitmap bitmap = null;
        try {
            disableTextScroll(v);
            v.destroyDrawingCache();
            // UNSPECIFIED specs let the view take the size it asks for, and the layout at 0,0 then
            // applies that size, so the bitmap matches the content.
            v.measure(View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            Bitmap cacheBitmap = v.getDrawingCache();
            // A copy is kept because the cache is destroyed on the next line.
            bitmap = cacheBitmap.copy(Bitmap.Config.ARGB_8888, false);
            v.destroyDrawingCache();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    static void disconnect() {
        releaseClient();
    }

    /**
     * The queue is copied and cleared under the lock, and the client is released before any
     * callback runs. A callback that calls requestLocation again therefore queues for a new
     * client.
     */
    private static void deliverLocation(Location location) {
        List<MapCallback> callbacks;
        synchronized (pendingCallbacks) {
            callbacks = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
        }
        disconnect();
        for (MapCallback pendingCallback : callbacks) {
            pendingCallback.onLocationChanged(location);
        }
    }

    /**
     * Walks the whole view tree so each TextView lays out wrapped lines rather than one
     * horizontally scrolling line.
     */
    private static void disableTextScroll(View view){
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                disableTextScroll(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setHorizontallyScrolling(false);
        }
    }

    private static LocationListener locationListener;
    private static LocationRequest locationRequest;

    /**
     * Times are in milliseconds: updates about every 10 s, never faster than 5 s, with batches
     * held at most 10 s. The request is built once and kept across client releases.
     */
    protected static void createLocationRequest() {
        locationRequest = new LocationRequest();

        // The desired interval for location updates. Inexact. Updates may be more or less frequent.
        locationRequest.setInterval(10000);

        // The fastest rate for active location updates. Updates will never be more frequent
        // than this value.
        locationRequest.setFastestInterval(5000);

        //求情在多长时间内集成数据
        locationRequest.setMaxWaitTime(10000);

        // Sets the priority of the request
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Acts only when both the client and its callbacks exist. Updates are removed only while those
     * callbacks are registered and a listener exists. apiClient and locationListener are cleared,
     * but connectionCallbacks and locationRequest are kept.
     */
    private static void releaseClient(){
        if (apiClient != null && connectionCallbacks != null) {
            if (apiClient.isConnectionCallbacksRegistered(connectionCallbacks) && locationListener != null) {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locationListener);
            }
            if (apiClient.isConnected() || apiClient.isConnecting()) {
                apiClient.disconnect();
            }
            connecting = false;
            apiClient = null;
            locationListener = null;
            LogHelper.printKeyValue("BaseMapUtils", "GoogleApiClient 断开连接 mConnected");
        }
    }

    /**
     * Wraps the view in a new FrameLayout with drawing cache enabled, so captureView can read it.
     * Returns null if anything throws, such as addView rejecting a view that already has a parent.
     */
    public static BitmapDescriptor createMarkerIcon(View view) {
        try {
            Context context = view.getContext();
            if (context != null) {
                FrameLayout tagLayout = new FrameLayout(context);
                tagLayout.addView(view);
                tagLayout.setDrawingCacheEnabled(true);
                Bitmap bitmap = MapUtils.captureView(tagLayout);
                BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
                return descriptor;
            }
        } catch (Throwable e) {
            // conversion failed, fall through and return null
        }
        return null;
    }

    /**
     * Returns the latitude and longitude unchanged in a two-element array.
     */
    public static double[] toCoordinates(Context context, double locationLat, double locationLng) {
        return new double[]{locationLat, locationLng};
    }

    /**
     * 使用系统Geocoder解析经纬度对应的地址
     * @params lat 纬度
     * @params lng 经度
     */
    public static String getAddress(Context context, double lat, double lng) {
        // getFromLocation blocks the calling thread. The result is the formatted first address, an
        // empty string when none is found, or null when the lookup throws.
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        List<Address> addresses;
        try {
            addresses = geocoder.getFromLocation(lat, lng, 1);
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                if (address != null) {
                    return formatAddress(address);
                }
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Joins the first three address lines with no separator, and null or empty lines add nothing,
     * so lines A, B and none give AB. A null address gives an empty string.
     */
    public static String formatAddress(Address address) {
        StringBuilder builder = new StringBuilder();
        if (address != null) {
            builder.append(nonEmpty(address.getAddressLine(0)))
                    .append(nonEmpty(address.getAddressLine(1)))
                    .append(nonEmpty(address.getAddressLine(2)));
        }
        return builder.toString();
    }

    private static String nonEmpty(String address) {
        if (TextUtils.isEmpty(address)) {
            address = "";
        }
        return address;
    }


    /**
     * The callback is queued first, so every request made before the next fix shares that result.
     * The permission check uses the context captured by the call that built the client.
     */
    public static void requestLocation(final Context context, final MapCallback callback) {
        synchronized (pendingCallbacks) {
            pendingCallbacks.add(callback);
        }

        if (apiClient == null) {
            connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {

                @Override
                public void onConnected(@Nullable Bundle bundle) {
                    // Without fine location permission, every queued callback gets null and the
                    // client is released.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission
                            .ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        LogHelper.print("-----开始定位-----");
                        FusedLocationProviderApi locationProviderApi = LocationServices.FusedLocationApi;
                        // The last known location is only logged; callbacks wait for a fresh
                        // update.
                        Location location = locationProviderApi.getLastLocation(apiClient);
                        if (location != null && location.hasAccuracy()) {
                            LogHelper.print("上一位置数据： " + location.getLatitude() + ", " + location.getLongitude());
                        }

                        if (locationRequest == null) {
                            createLocationRequest();
                        }

                        // One listener exists per client, because releaseClient clears it.
                        if (locationListener == null) {
                            locationListener = new LocationListener() {
                                @Override
                                public void onLocationChanged(Location location) {
                                    // One-shot: the queue is taken and cleared under the lock,
                                    // disconnect stops updates and drops the client, then every
                                    // taken callback gets this fix.
                                    deliverLocation(location);
                                }
                            };
                        }

                        try {
                            locationProviderApi.requestLocationUpdates(apiClient, locationRequest, locationListener);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        LogHelper.info("没有定位权限");
                        deliverLocation(null);
                    }
                }

                @Override
                public void onConnectionSuspended(int i) {
                    LogHelper.print("-------------------");
                }
            };
            apiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(connectionCallbacks)
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                            // A failed connection answers every queued callback with null and
                            // releases the client.
                            connecting = false;
                            LogHelper.info("连接google失败");
                            deliverLocation(null);
                        }
                    })
                    .addApi(LocationServices.API)
                    .build();
        }

        if (!connecting) {
            apiClient.connect();
        }
    }
}
