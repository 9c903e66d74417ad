/*
 * Asks for coarse and fine location on behalf of a MapFragment. If both are already granted, it
 * goes straight to the fragment's location request. If a rationale should be shown, it hands the
 * fragment a LocationPermissionRequest to proceed or cancel; otherwise it requests the permissions
 * directly. Both request paths use request code 3, so results come back under that code.
 */
package com.lanlerio.aqsh.map;

import android.Manifest;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class PermissionHelper {

    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    static void requestLocationPermission(MapFragment target) {
        FragmentActivity activity = target.getActivity();
        if (PermissionUtils.hasSelfPermissions(activity, PERMISSIONS)) {
            target.requestLocationWithPermission();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSIONS)) {
            target.showLocationRationale(new LocationPermissionRequest(target));
        } else {
            target.requestPermissions(PERMISSIONS, 3);
        }
    }

    /**
     * Holds the fragment weakly so a pending rationale does not keep it alive. If the fragment has
     * been collected, proceed and cancel do nothing.
     */
    private static final class LocationPermissionRequest implements PermissionRequest {
        private final WeakReference<MapFragment> fragmentRef;

        private LocationPermissionRequest(MapFragment target) {
            this.fragmentRef = new WeakReference<MapFragment>(target);
        }

        @Override
        public void cancel() {
            MapFragment target = fragmentRef.get();
            if (target == null) {
                return;
            }
            target.onLocationDenied();
        }

        @Override
        public void proceed() {
            MapFragment target = fragmentRef.get();
            if (target == null) {
                return;
            }
            target.requestPermissions(PERMISSIONS, 3);
        }
    }
}
