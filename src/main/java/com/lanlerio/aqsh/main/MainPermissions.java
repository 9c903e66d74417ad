/*
 * Runs two runtime-permission flows for MainActivity and reports their outcomes back to it. Each
 * request method either reports a grant at once, or hands the activity a PermissionRequest to
 * proceed or cancel after showing a rationale, or asks the system directly. The activity's
 * permission-result callback must forward to onPermissionResult, which uses the request code to
 * tell the two flows apart. The request objects hold the activity through a WeakReference, so a
 * pending rationale does not keep it alive.
 */
package com.lanlerio.aqsh.main;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import com.lanlerio.aqsh.main.aqshhome.HomePresenter;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * 主页面的权限管理
 */
final class MainPermissions {
    /**
     * Request codes that onPermissionResult uses to route a result to the right flow.
     */
    private static final int REQUEST_RECODE = 1;
    private static final int REQUEST_EXTERNAL_STORAGE = 2;

    /**
     * Checked by requestRecordPermission and by the denial check for REQUEST_RECODE; it includes
     * the external storage read and write permissions.
     */
    private static final String[] recordPermissions = {
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Checked by requestStoragePermission; it holds the granular media read permissions and
     * notification posting instead of the external storage pair.
     */
    private static final String[] storagePermissions = {
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.POST_NOTIFICATIONS
    };

    /**
     * After a denial, no rationale being due means the user chose not to be asked again, so the
     * activity's never-ask-again handler runs; otherwise the plain denial handler runs. A grant
     * calls the same activity method as the matching request method's already-granted branch.
     */
    static <T extends HomePresenter> void onPermissionResult(
            MainActivity<T> activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_RECODE:
                if (PermissionUtils.verifyPermissions(grantResults)){
                    activity.requestPermission();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(
                            activity, recordPermissions)) {
                        // 用户拒绝了权限，并且选择了“不再提醒”
                        activity.onStorageNeverAskAgain();
                    } else {
                        // 用户拒绝了权限，但并没有选择“不再提醒”
                        activity.onStoragePermissionDenied();
                    }
                }
                break;

            // This case has no break and falls through to default, which only breaks.
            case REQUEST_EXTERNAL_STORAGE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.grantMainPermissions();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(
                            activity, storagePermissions)) {
                        activity.onMainPermissionNeverAskAgain();
                    } else {
                        activity.onAudioPermissionDenied();
                    }
                }
            default:
                break;
        }
    }

    static <T extends HomePresenter> void requestStoragePermission(
            final MainActivity<T> activity) {
        // All held reports a grant; a due rationale lets the activity explain first and later
        // proceed or cancel; otherwise the system dialog is requested with
        // REQUEST_EXTERNAL_STORAGE.
        if (PermissionUtils.hasSelfPermissions(activity, storagePermissions)) {
            activity.grantMainPermissions();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(
                activity, storagePermissions)) {
            activity.showMainPermissionRationale(
                    new StoragePermissionRequest<>(activity));
        } else {
            ActivityCompat.requestPermissions(activity, storagePermissions,
                    REQUEST_EXTERNAL_STORAGE);
        }
    }

    static <T extends HomePresenter> void requestRecordPermission(
            final MainActivity<T> activity) {
        // Same three-way choice as requestStoragePermission, applied to the record set with
        // REQUEST_RECODE.
        if (PermissionUtils.hasSelfPermissions(activity, recordPermissions)) {
            activity.requestPermission();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(
                activity, recordPermissions)) {
            activity.showRationaleForRecord(new RecordPermissionRequest<>(activity));
        } else {
            ActivityCompat.requestPermissions(activity, recordPermissions, REQUEST_RECODE);
        }
    }

    /**
     * Passed to the activity's rationale: proceed requests the storage set and cancel reports a
     * denial; both do nothing once the activity has been collected.
     */
    private static final class StoragePermissionRequest<T extends HomePresenter> implements PermissionRequest {
        private final WeakReference<MainActivity<T>> activityRef;

        private StoragePermissionRequest(MainActivity<T> target) {
            activityRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            final MainActivity<T> target = activityRef.get();
            if (target == null) {
                return;
            }
            ActivityCompat.requestPermissions(target, storagePermissions,
                    REQUEST_EXTERNAL_STORAGE);
        }

        @Override
        public void cancel() {
            final MainActivity<T> target = activityRef.get();
            if (target == null) {
                return;
            }
            // Cancelling reports through onAudioPermissionDenied, the same handler
            // onPermissionResult uses for a storage denial that can still be asked again.
            target.onAudioPermissionDenied();
        }
    }

    /**
     * Record-flow counterpart of StoragePermissionRequest, also holding the activity weakly.
     */
    private static final class RecordPermissionRequest<T extends HomePresenter> implements PermissionRequest {
        private final WeakReference<MainActivity<T>> activityRef;

        private RecordPermissionRequest(MainActivity<T> target) {
            activityRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            final MainActivity<T> target = activityRef.get();
            if (target == null) {
                return;
            }
            ActivityCompat.requestPermissions(target, recordPermissions,
                    REQUEST_RECODE);
        }

        @Override
        public void cancel() {
            final MainActivity<T> target = activityRef.get();
            if (target == null) {
                return;
            }
            // Cancelling reports through onStoragePermissionDenied, the same handler
            // onPermissionResult uses for a REQUEST_RECODE denial that can still be asked again.
            target.onStoragePermissionDenied();
        }
    }
}
