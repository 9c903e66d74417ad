/*
 * Runs the runtime permission flow for EditDeviceInfoActivity with two permission sets that both
 * include CAMERA: a storage set under request code 12 and a media set under 13. A request either
 * reports an existing grant at once, goes to the activity's rationale handler with a
 * PermissionRequest wrapper, or asks the system directly. handlePermissionResult then maps the
 * system's answer to the matching granted, never-ask-again or denied callback on the activity.
 */
package com.lanlerio.aqsh.ui.fun.editdeviceinfo.activity;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class EditDeviceInfoPermissions {
    /**
     * The activity passes every result to both the action's handler and this class, so a request
     * code the action also used would trigger both.
     */
    private static final int REQUEST_STORAGE = 12;

    private static final String[] STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static final int REQUEST_MEDIA = 13;

    private static final String[] MEDIA_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO
    };

    static void requestMediaPermissions(EditDeviceInfoActivity target) {
        // Checks in this order: an existing grant calls the granted callback straight away, then a
        // pending rationale goes through the wrapper, otherwise the system is asked directly.
        if (PermissionUtils.hasSelfPermissions(target, MEDIA_PERMISSIONS)) {
            target.onMediaPermissionGranted();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, MEDIA_PERMISSIONS)) {
            target.showMediaRationale(new MediaPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, MEDIA_PERMISSIONS, REQUEST_MEDIA);
        }
    }

    static void requestStoragePermissions(EditDeviceInfoActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, STORAGE_PERMISSIONS)) {
            target.onStoragePermissionGranted();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, STORAGE_PERMISSIONS)) {
            target.showRationaleForRecord(new StoragePermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, STORAGE_PERMISSIONS, REQUEST_STORAGE);
        }
    }

    static void handlePermissionResult(EditDeviceInfoActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGE:
                // The result counts as granted only if every entry in grantResults is granted.
                // Otherwise, if the system would no longer show a rationale, the denial is treated
                // as never-ask-again; else it is treated as an ordinary denial.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.onStoragePermissionGranted();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, STORAGE_PERMISSIONS)) {
                    target.onStorageNeverAskAgain();
                } else {
                    target.onStoragePermissionDenied();
                }
                break;
            case REQUEST_MEDIA:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.onMediaPermissionGranted();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, MEDIA_PERMISSIONS)) {
                    target.onMediaNeverAskAgain();
                } else {
                    target.onMediaPermissionDenied();
                }
                break;
            default:
                break;
        }
    }

    private static final class StoragePermissionRequest implements PermissionRequest {
        /**
         * Holds the activity weakly so a pending request does not keep it alive. proceed and
         * cancel do nothing once it has been collected.
         */
        private final WeakReference<EditDeviceInfoActivity> weakTarget;

        private StoragePermissionRequest(EditDeviceInfoActivity target) {
            this.weakTarget = new WeakReference<EditDeviceInfoActivity>(target);
        }

        @Override
        public void proceed() {
            EditDeviceInfoActivity target = weakTarget.get();
            if (target == null) return;
            // Re-issues the same system request under the same code, so the answer comes back
            // through handlePermissionResult.
            ActivityCompat.requestPermissions(target, STORAGE_PERMISSIONS, REQUEST_STORAGE);
        }

        @Override
        public void cancel() {
            EditDeviceInfoActivity target = weakTarget.get();
            if (target == null) return;
            // Cancelling is reported as an ordinary denial, not as never-ask-again.
            target.onStoragePermissionDenied();
        }
    }

    private static final class MediaPermissionRequest implements PermissionRequest {
        private final WeakReference<EditDeviceInfoActivity> weakTarget;

        private MediaPermissionRequest(EditDeviceInfoActivity target) {
            this.weakTarget = new WeakReference<EditDeviceInfoActivity>(target);
        }

        @Override
        public void proceed() {
            EditDeviceInfoActivity target = weakTarget.get();
            if (target == null) return;
            // Same as the storage wrapper, but for the media set and request code 13.
            ActivityCompat.requestPermissions(target, MEDIA_PERMISSIONS, REQUEST_MEDIA);
        }

        @Override
        public void cancel() {
            EditDeviceInfoActivity target = weakTarget.get();
            if (target == null) return;
            target.onMediaPermissionDenied();
        }
    }
}
