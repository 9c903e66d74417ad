/*
 * Decides how PhotoWallActivity gets the media permissions (images, video, audio) or the storage
 * permissions (write and read external storage). Each entry point takes one of three paths: if the
 * library reports every permission in the group as held, it calls the activity's matching method
 * directly; if it reports that a rationale is due, it passes the activity a request object;
 * otherwise it asks the system at once. The request objects hold the activity weakly. Their
 * proceed reissues the same system request with the same code, and their cancel calls the
 * activity's denial callback. The two permission arrays are shared by the entry points and the
 * request objects.
 */
package com.lanlerio.aqsh.ui.fun.photowall.view.impl;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class PhotoWallActivityPermissions {

    /**
     * Each group has its own code, and the system returns it with the result, so the result can be
     * matched to the group it answers.
     */
    private static final int REQUEST_READ_STORAGE = 17;


    private static final int REQUEST_READ_MEDIA_MAGES = 18;
    private static final String[] mediaPermissions;
    private static final String[] storagePermissions = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    static  {
        mediaPermissions = new String[] {
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO
        };
    }

    /**
     * The three branches are exclusive, so exactly one of the granted path, the rationale path or
     * the system dialog runs for each call.
     */
    static void requestMediaPermissions(PhotoWallActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, mediaPermissions)) {
            target.requestMediaPermission();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, mediaPermissions)) {
            target.showRationaleForImages(new ActivityMediaPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, mediaPermissions, REQUEST_READ_MEDIA_MAGES);
        }
    }

    static void requestStoragePermissions(PhotoWallActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, storagePermissions)) {
            target.requestPermission();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, storagePermissions)) {
            target.showRationaleForRecord(new ActivityStoragePermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, storagePermissions, REQUEST_READ_STORAGE);
        }
    }

    /**
     * Lets the activity's rationale UI continue or abandon the media request later. The weak
     * reference means a pending rationale does not keep a finished activity in memory.
     */
    private static final class ActivityMediaPermissionRequest implements PermissionRequest {
        private final WeakReference<PhotoWallActivity> activityRef;

        private ActivityMediaPermissionRequest(PhotoWallActivity target) {
            this.activityRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            // If the activity has already been collected, proceed and cancel both do nothing, so
            // no request or callback reaches a dead screen.
            final PhotoWallActivity target = activityRef.get();
            if (target == null) {
                return;
            }
            ActivityCompat.requestPermissions(target, mediaPermissions, REQUEST_READ_MEDIA_MAGES);
        }

        @Override
        public void cancel() {
            final PhotoWallActivity target = activityRef.get();
            if (target == null) {
                return;
            }
            target.onMediaPermissionDenied();
        }
    }
    /**
     * This is the storage counterpart of the media request. It reuses the same storage array and
     * code, so a retried request looks the same to the system as the first one.
     */
    private static final class ActivityStoragePermissionRequest implements PermissionRequest {
        private final WeakReference<PhotoWallActivity> activityRef;

        private ActivityStoragePermissionRequest(PhotoWallActivity target) {
            this.activityRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            final PhotoWallActivity target = activityRef.get();
            if (target == null) {
                return;
            }
            ActivityCompat.requestPermissions(target, storagePermissions, REQUEST_READ_STORAGE);
        }

        @Override
        public void cancel() {
            final PhotoWallActivity target = activityRef.get();
            if (target == null) {
                return;
            }
            target.onReadStoragePermissionDenied();
        }
    }
}
