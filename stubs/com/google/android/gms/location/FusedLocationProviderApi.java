// Stand-in for Google Play services Location: the fused location provider reached through
// LocationServices.FusedLocationApi; it reports the position given by LocationServices.setTestLocation.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {
    Location getLastLocation(GoogleApiClient client);

    /**
     * Both update methods return void in this stub; the real ones return a PendingResult<Status>.
     */
    void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);

    void removeLocationUpdates(GoogleApiClient client, LocationListener listener);
}
