/*
 * Runs the READ_CONTACTS permission flow for SOSActivity. If the permission is already held, it
 * reads contacts at once. Otherwise it stores a pending request, shows a rationale when the system
 * asks for one, and requests the permission with request code 6. The activity must forward its
 * permission results to onRequestPermissionsResult, which resolves the stored request and then
 * clears it.
 */
package com.lanlerio.aqsh.sos;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class SosContactsPermission {

    private static final String[] contactPermissions = new String[]{"android.permission.READ_CONTACTS"};
    /**
     * One static slot for the request in flight. A second call to requestContacts before a result
     * arrives overwrites it, so only the latest caller's requestCode is honoured.
     */
    private static GrantableRequest pendingRequest;

    static void requestContacts(SOSActivity target, int requestCode){
        if(PermissionUtils.hasSelfPermissions(target, contactPermissions)) {
            target.readContactsWithPermission(requestCode);
        } else {
            pendingRequest = new SosContactsPermission.ContactsPermissionRequest(target, requestCode);
            if(PermissionUtils.shouldShowRequestPermissionRationale(target, contactPermissions)) {
                target.showRationaleForRecord(pendingRequest);
            } else {
                // Code 6 is the system request code and must equal the value checked in
                // onRequestPermissionsResult; the caller's own requestCode travels inside
                // pendingRequest instead.
                ActivityCompat.requestPermissions(target, contactPermissions, 6);
            }
        }
    }

    static void onRequestPermissionsResult(SOSActivity target, int requestCode, int[] grantResults) {
        if(requestCode == 6) {
            // The caller's requestCode is in the pending request, so a grant opens the contact
            // picker for the field that asked for it.
            if(PermissionUtils.verifyPermissions(grantResults)) {
                if(pendingRequest != null) {
                    pendingRequest.grant();
                }
            } else {
                target.onContactDenied();
            }
            // Cleared after both a grant and a denial, so a later result with code 6 finds no
            // request to grant.
            pendingRequest = null;
        }
    }


    private static final class ContactsPermissionRequest implements GrantableRequest {
        /**
         * Held weakly so the static pendingRequest does not keep a closed activity reachable;
         * every callback below simply returns once the activity is gone.
         */
        private final WeakReference<SOSActivity> activityRef;
        private final int requestCode;

        private ContactsPermissionRequest(SOSActivity target, int requestCode) {
            activityRef = new WeakReference<>(target);
            this.requestCode = requestCode;
        }

        @Override
        public void cancel() {
            SOSActivity target = activityRef.get();
            if(target == null) {
                return;
            }
            target.onContactDenied();
        }

        @Override
        public void grant() {
            SOSActivity target = activityRef.get();
            if(target == null) {
                return;
            }
            target.readContactsWithPermission(requestCode);
        }

        @Override
        public void proceed() {
            SOSActivity target = activityRef.get();
            if(target == null) {
                return;
            }
            ActivityCompat.requestPermissions(target, contactPermissions, 6);
        }
    }


}
