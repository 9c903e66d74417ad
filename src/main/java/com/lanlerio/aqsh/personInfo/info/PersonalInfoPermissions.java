/*
 * Runs the camera actions of PersonalInfoActivity only once their runtime permissions are held.
 * Each request method checks whether all permissions of its group are granted. If they are, it
 * calls the activity's action at once. If not, it shows the activity's rationale with a
 * PermissionRequest callback, or asks the system directly with request code 4 (record group) or 5
 * (photo group). The activity must pass its permission result to onPermissionResult with the same
 * codes. The two nested callbacks hold the activity through a WeakReference and do nothing once it
 * has been collected.
 */
package com.lanlerio.aqsh.personInfo.info;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class PersonalInfoPermissions {

    /**
     * Group asked for under request code 4; both entries must be granted before
     * takePhotoWithPermission runs.
     */
    private static final String[] recordPermissions = new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Group asked for under request code 5; all four entries must be granted before
     * takePhotoWithMediaPermission runs.
     */
    private static final String[] photoPermissions = new String[]{"android.permission.CAMERA", "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO"};



    static void requestPhotoPermissions(PersonalInfoActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, photoPermissions)) {
            target.takePhotoWithMediaPermission();
        } else {
            // True when the system advises explaining the request first; the rationale callback
            // then decides whether the request is made.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, photoPermissions)) {
                target.showCameraRationale(new CameraPermissionRequest(target));
            } else {
                // The code 5 here must match the case in onPermissionResult, or the result is
                // never handled.
                ActivityCompat.requestPermissions(target, photoPermissions, 5);
            }
        }
    }

    static void requestRecordPermissions(PersonalInfoActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, recordPermissions)) {
            target.takePhotoWithPermission();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, recordPermissions)) {
                target.showRationaleForRecord(new RecordPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, recordPermissions, 4);
            }
        }
    }

    /**
     * Request codes other than 4 or 5 are ignored. A denial is split by a fresh rationale check.
     * False after a refusal means the system will no longer show the prompt, so the
     * never-ask-again message is used. True means an ordinary denial.
     */
    static void onPermissionResult(PersonalInfoActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 4:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.takePhotoWithPermission();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, recordPermissions)) {
                        target.showNeverAskAgainCamera();
                    } else {
                        target.showStorageDenied();
                    }
                }
                break;
            case 5:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.takePhotoWithMediaPermission();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, photoPermissions)) {
                        target.showNeverAskAgainMedia();
                    } else {
                        target.showCameraDenied();
                    }
                }
                break;
        }
    }

    /**
     * Rationale callback for the photo group: proceed re-issues the request with code 5, and
     * cancel shows the camera-denied message.
     */
    private static final class CameraPermissionRequest implements PermissionRequest {
        private final WeakReference<PersonalInfoActivity> weakTarget;

        private CameraPermissionRequest(PersonalInfoActivity target) {
            weakTarget = new WeakReference<>(target);
        }

        public void proceed() {
            PersonalInfoActivity target = weakTarget.get();
            if (target == null)
                return;
            ActivityCompat.requestPermissions(target, photoPermissions, 5);
        }

        public void cancel() {
            PersonalInfoActivity target = weakTarget.get();
            if (target == null)
                return;
            target.showCameraDenied();
        }
    }

    /**
     * Rationale callback for the record group, mirroring the one above but with code 4 and the
     * storage-denied message.
     */
    private static final class RecordPermissionRequest implements PermissionRequest {
        private final WeakReference<PersonalInfoActivity> weakTarget;

        private RecordPermissionRequest(PersonalInfoActivity target) {
            weakTarget = new WeakReference<>(target);
        }

        public void proceed() {
            PersonalInfoActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            ActivityCompat.requestPermissions(target, recordPermissions, 4);
        }

        public void cancel() {
            PersonalInfoActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            target.showStorageDenied();
        }
    }
}
