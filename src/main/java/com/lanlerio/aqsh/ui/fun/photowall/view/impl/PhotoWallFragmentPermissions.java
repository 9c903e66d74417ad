/*
 * Decides how PhotoWallFragment gets the media permissions on Android 13 and later, or the storage
 * permissions before that, using the same three paths as the activity helper. If every permission
 * is held, the fragment's empty granted method is called. If a rationale is due, the fragment's
 * rationale callback receives a request object. Otherwise the fragment's own requestPermissions is
 * called, so the result is delivered to the fragment. The rationale callbacks in the fragment call
 * proceed at once, so that path also ends in the system dialog. Codes 19 and 20 differ from the
 * activity helper's 17 and 18.
 */
package com.lanlerio.aqsh.ui.fun.photowall.view.impl;

import android.Manifest;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class PhotoWallFragmentPermissions {

    private static final int REQUEST_READ_STORAGE = 19;


    private static final int REQUEST_READ_MEDIA_MAGES = 20;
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

    static void requestMediaPermissions(PhotoWallFragment target) {
        // The held-permission check goes through the host activity, so the fragment must be
        // attached when this runs.
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), mediaPermissions)) {
            target.requestMediaPermission();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, mediaPermissions)) {
            // Calls the fragment's rationale method directly. The fragment currently calls proceed
            // immediately, which reissues the request below.
            target.onMediaRationale(new FragmentMediaPermissionRequest(target));
        } else {
            target.requestPermissions(mediaPermissions, REQUEST_READ_MEDIA_MAGES);
        }
    }

    static void requestStoragePermissions(PhotoWallFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), storagePermissions)) {
            target.requestStoragePermission();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, storagePermissions)) {
            target.onStorageRationale(new FragmentStoragePermissionRequest(target));
        } else {
            target.requestPermissions(storagePermissions, REQUEST_READ_STORAGE);
        }
    }

    /**
     * The fragment is held weakly, so a rationale left pending after the fragment is gone does
     * nothing and keeps nothing alive.
     */
    private static final class FragmentMediaPermissionRequest implements PermissionRequest {
        private final WeakReference<PhotoWallFragment> fragmentRef;

        private FragmentMediaPermissionRequest(PhotoWallFragment target) {
            this.fragmentRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            // If the fragment has been collected, proceed does nothing, and so does the matching
            // cancel.
            final PhotoWallFragment target = fragmentRef.get();
            if (target == null) {
                return;
            }
            target.requestPermissions(mediaPermissions, REQUEST_READ_MEDIA_MAGES);
        }

        @Override
        public void cancel() {
            final PhotoWallFragment target = fragmentRef.get();
            if (target == null) {
                return;
            }
            target.onMediaPermissionDenied();
        }
    }
    private static final class FragmentStoragePermissionRequest implements PermissionRequest {
        private final WeakReference<PhotoWallFragment> fragmentRef;

        private FragmentStoragePermissionRequest(PhotoWallFragment target) {
            this.fragmentRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            final PhotoWallFragment target = fragmentRef.get();
            if (target == null) {
                return;
            }
            // Uses the same array and code as the direct request, so a result looks the same
            // whichever path started it.
            target.requestPermissions(storagePermissions, REQUEST_READ_STORAGE);
        }

        @Override
        public void cancel() {
            final PhotoWallFragment target = fragmentRef.get();
            if (target == null) {
                return;
            }
            target.onStoragePermissionDenied();
        }
    }
}
