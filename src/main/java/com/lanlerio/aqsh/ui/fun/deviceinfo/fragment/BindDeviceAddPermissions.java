/*
 * Runs the runtime-permission flow for BindDeviceAddFragment in the pattern of the
 * PermissionsDispatcher library, using two permission sets that each have their own request code.
 * A request method calls the granted method at once when every permission is held. Otherwise it
 * offers a rationale when the system asks for one, or asks the system directly. The system's
 * answer comes back through the fragment's onRequestPermissionsResult into handlePermissionResult.
 * There a grant calls the same granted method, and a refusal is split into never-ask-again or
 * plain denial by checking whether a rationale would still be shown.
 */
package com.lanlerio.aqsh.ui.fun.deviceinfo.fragment;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class BindDeviceAddPermissions {
    private static final String[] MEDIA_PERMISSIONS = new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO, android.Manifest.permission.READ_MEDIA_AUDIO};

    /**
     * Codes 10 and 11 tie each system request to its branch in handlePermissionResult, so they
     * must stay distinct.
     */
    private static final int REQUEST_OPEN_SCANNER = 10;

    private static final int REQUEST_PICK_QR_IMAGE = 11;

    private static final String[] CAMERA_STORAGE_PERMISSIONS = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA};

    /**
     * verifyPermissions needs every entry in grantResults to be granted. After a refusal, a false
     * rationale check is read as the user having chosen not to be asked again. Request codes other
     * than 10 and 11 are ignored.
     */
    static void handlePermissionResult(BindDeviceAddFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_OPEN_SCANNER:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openScanner();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, CAMERA_STORAGE_PERMISSIONS)) {
                    target.onStorageNeverAskAgain();
                } else {
                    target.onStoragePermissionDenied();
                }
                break;
            case REQUEST_PICK_QR_IMAGE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.pickQrImage();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, MEDIA_PERMISSIONS)) {
                    target.onCameraNeverAskAgain();
                } else {
                    target.onCameraPermissionDenied();
                }
                break;
        }
    }

    static void requestMediaPermissions(BindDeviceAddFragment target) {
        // If everything is already granted, pickQrImage runs directly and no system dialog
        // appears.
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), MEDIA_PERMISSIONS)) {
            target.pickQrImage();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, MEDIA_PERMISSIONS)) {
                target.showCameraRationale(new MediaPermissionRequest(target));
            } else {
                target.requestPermissions(MEDIA_PERMISSIONS, REQUEST_PICK_QR_IMAGE);
            }
        }
    }

    static void requestStoragePermissions(BindDeviceAddFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), CAMERA_STORAGE_PERMISSIONS)) {
            target.openScanner();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, CAMERA_STORAGE_PERMISSIONS)) {
                target.showStorageRationale(new StoragePermissionRequest(target));
            } else {
                target.requestPermissions(CAMERA_STORAGE_PERMISSIONS, REQUEST_OPEN_SCANNER);
            }
        }
    }

    /**
     * Holds the fragment weakly, so a pending rationale does not keep a destroyed fragment alive.
     * proceed and cancel do nothing once the fragment has been collected.
     */
    private static final class MediaPermissionRequest implements PermissionRequest {
        private final WeakReference<BindDeviceAddFragment> weakTarget;

        private MediaPermissionRequest(BindDeviceAddFragment target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            BindDeviceAddFragment target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(MEDIA_PERMISSIONS, REQUEST_PICK_QR_IMAGE);
        }

        @Override
        public void cancel() {
            BindDeviceAddFragment target = weakTarget.get();
            if (target == null) return;
            target.onCameraPermissionDenied();
        }
    }

    /**
     * Works like MediaPermissionRequest, but for the storage plus camera set and request code 10.
     */
    private static final class StoragePermissionRequest implements PermissionRequest {
        private final WeakReference<BindDeviceAddFragment> weakTarget;

        private StoragePermissionRequest(BindDeviceAddFragment target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            BindDeviceAddFragment target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(CAMERA_STORAGE_PERMISSIONS, REQUEST_OPEN_SCANNER);
        }

        @Override
        public void cancel() {
            BindDeviceAddFragment target = weakTarget.get();
            if (target == null) return;
            target.onStoragePermissionDenied();
        }
    }
}
