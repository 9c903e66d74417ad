/*
 * Runs the READ_CONTACTS runtime request for BabyContactsActivity and routes each outcome to one
 * of its annotated callbacks. checkContactsPermission starts the flow, and handlePermissionResult
 * must receive the activity's onRequestPermissionsResult arguments to finish it.
 */
package com.lanlerio.aqsh.ui.fun.babycontact.view;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class BabyContactsPermissions {
    private static final String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS};
    /**
     * A result carrying any other request code is ignored by handlePermissionResult.
     */
    private static final int REQUEST_CHECK_CONTACTS_PERMISSION = 7;

    private static final class PendingPermissionRequest implements PermissionRequest {

        /**
         * The reference is weak so a pending rationale request does not keep a closed activity
         * alive; proceed and cancel do nothing once it is gone.
         */
        private final WeakReference<BabyContactsActivity> activityRef;

        public void proceed() {
            BabyContactsActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CHECK_CONTACTS_PERMISSION);
        }

        public void cancel() {
            BabyContactsActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            activity.onPermissionDenied();
        }

        private PendingPermissionRequest(BabyContactsActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
    }

    static void handlePermissionResult(BabyContactsActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CHECK_CONTACTS_PERMISSION:
                // Granted runs requestPermission; refused with no rationale to show counts as
                // never-ask-again; any other refusal counts as a plain denial.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.requestPermission();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, PERMISSIONS)) {
                    activity.onNeverAskAgain();
                } else {
                    activity.onPermissionDenied();
                }
            default:
        }
    }

    static void checkContactsPermission(BabyContactsActivity activity) {
        // If the permission is already held, the activity runs directly. If a rationale is wanted,
        // it gets a PendingPermissionRequest to proceed or cancel. Otherwise the system is asked
        // at once.
        if (PermissionUtils.hasSelfPermissions(activity, PERMISSIONS)) {
            activity.requestPermission();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, PERMISSIONS)) {
            activity.showRationaleForRecord(new PendingPermissionRequest(activity));
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CHECK_CONTACTS_PERMISSION);
        }
    }
}
