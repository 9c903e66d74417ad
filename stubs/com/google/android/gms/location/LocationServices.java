// Stand-in for Google Play services Location (no GPS on a JVM): the fused provider reports the
// position a test or the start command gives, through setTestLocation(lat, lng) or the system
// property "gms.test.location" ("lat,lng"). With no position given there is no fix: getLastLocation
// is null and listeners hear nothing. A listener gets the position once (on the main looper) when it
// asks for updates, and again each time a new position is set, until it is removed or its client
// disconnects.
package com.google.android.gms.location;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedProvider();

    private static final Map<LocationListener, GoogleApiClient> listeners = new LinkedHashMap<>();
    private static Location testLocation = readProperty();

    private LocationServices() {
    }

    /** Sets the position the stand-in reports and tells every listener still registered. */
    public static synchronized void setTestLocation(double latitude, double longitude) {
        testLocation = makeLocation(latitude, longitude);
        for (LocationListener listener : new ArrayList<>(listeners.keySet())) {
            deliver(listener);
        }
    }

    /** Removes the given position: from now on there is no fix. */
    public static synchronized void clearTestLocation() {
        testLocation = null;
    }

    /** Called by the stand-in GoogleApiClient: a disconnected client's updates stop. */
    public static synchronized void onClientDisconnected(GoogleApiClient client) {
        List<LocationListener> gone = new ArrayList<>();
        for (Map.Entry<LocationListener, GoogleApiClient> entry : listeners.entrySet()) {
            if (entry.getValue() == client) gone.add(entry.getKey());
        }
        for (LocationListener listener : gone) listeners.remove(listener);
    }

    private static Location readProperty() {
        String value = System.getProperty("gms.test.location");
        if (value == null || value.trim().isEmpty()) return null;
        String[] parts = value.split(",");
        try {
            return makeLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Location makeLocation(double latitude, double longitude) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Every fix has a fixed 10 m accuracy, and copies keep the time it was set rather than the
        // time they are delivered, unlike real fused fixes.
        location.setAccuracy(10f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private static void deliver(final LocationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Location fix;
            synchronized (LocationServices.class) {
                if (!listeners.containsKey(listener) || testLocation == null) return;
                fix = new Location(testLocation);
            }
            listener.onLocationChanged(fix);
        });
    }

    private static final class FusedProvider implements FusedLocationProviderApi {
        @Override
        public Location getLastLocation(GoogleApiClient client) {
            synchronized (LocationServices.class) {
                return testLocation == null ? null : new Location(testLocation);
            }
        }

        @Override
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            synchronized (LocationServices.class) {
                listeners.put(listener, client);
                // The request's interval and priority are ignored, so the listener hears only this
                // first delivery and each later setTestLocation; the real provider keeps sending
                // fixes at the requested interval.
                deliver(listener);
            }
        }

        @Override
        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            synchronized (LocationServices.class) {
                listeners.remove(listener);
            }
        }
    }
}
