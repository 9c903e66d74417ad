/*
 * Runs the runtime permission checks for PhoneBookEditActivity's three actions: taking a photo,
 * picking an image and picking a contact. Each request method calls the action at once when its
 * permissions are held. Otherwise it either asks the system directly, or hands the activity a
 * rationale request whose proceed asks the system and whose cancel reports the denial. The
 * activity must forward the system's answer to onRequestPermissionsResult, which routes it by
 * request code. The request objects hold the activity weakly, so a pending rationale does not keep
 * a finished activity alive.
 */
package com.lanlerio.aqsh.ui.fun.phonebook;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/*package*/
final class PhoneBookPermissions {

    /**
     * The three request codes must differ, because onRequestPermissionsResult tells the actions
     * apart only by code; any other code falls through the switch and is ignored.
     */
    private static final int REQUEST_CAMERA = 14;

    private static final int REQUEST_PICK_IMAGE = 15;

    private static final int REQUEST_PICK_CONTACT = 16;

    /**
     * Asked together with REQUEST_CAMERA before takePhotoWithPermission.
     */
    private static final String[] storagePermissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Asked together with REQUEST_PICK_IMAGE before pickImageWithPermission; camera is also in
     * this set.
     */
    private static final String[] mediaPermissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO
    };

    /**
     * Asked with REQUEST_PICK_CONTACT before pickContactWithPermission.
     */
    private static final String[] contactsPermissions = new String[]{
            Manifest.permission.READ_CONTACTS
    };

    /**
     * The action runs only when all of mediaPermissions are held; otherwise a rationale is shown
     * first if the library says so, or the system is asked directly.
     */
    static void requestMediaPermissions(PhoneBookEditActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, mediaPermissions)) {
            target.pickImageWithPermission();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, mediaPermissions)) {
                target.showMediaRationale(new MediaPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, mediaPermissions, REQUEST_PICK_IMAGE);
            }
        }
    }

    /**
     * Passed to the activity's rationale UI; proceed and cancel are the two ways it can answer.
     */
    private static final class MediaPermissionRequest implements PermissionRequest {
        private final WeakReference<PhoneBookEditActivity> weakTarget;

        private MediaPermissionRequest(PhoneBookEditActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            PhoneBookEditActivity target = weakTarget.get();
            // The activity may have been collected while the rationale was up; in that case there
            // is nothing to call.
            if (target == null) return;
            ActivityCompat.requestPermissions(target, mediaPermissions, REQUEST_PICK_IMAGE);
        }

        @Override
        public void cancel() {
            PhoneBookEditActivity target = weakTarget.get();
            if (target == null) return;
            target.onMediaPermissionDenied();
        }
    }

    /**
     * Same flow as requestMediaPermissions, using the storage set and the camera callbacks.
     */
    static void requestStoragePermissions(PhoneBookEditActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, storagePermissions)) {
            target.takePhotoWithPermission();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, storagePermissions)) {
                target.showCameraRationale(new StoragePermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, storagePermissions, REQUEST_CAMERA);
            }
        }
    }

    private static final class StoragePermissionRequest implements PermissionRequest {
        private final WeakReference<PhoneBookEditActivity> weakTarget;

        private StoragePermissionRequest(PhoneBookEditActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            PhoneBookEditActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, storagePermissions, REQUEST_CAMERA);
        }

        @Override
        public void cancel() {
            PhoneBookEditActivity target = weakTarget.get();
            if (target == null) return;
            target.onCameraPermissionDenied();
        }
    }

    /**
     * Same flow for contacts; the rationale goes to showRationaleForRecord.
     */
    static void requestContactsPermissions(PhoneBookEditActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, contactsPermissions)) {
            target.pickContactWithPermission();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, contactsPermissions)) {
                target.showRationaleForRecord(new ContactsPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, contactsPermissions, REQUEST_PICK_CONTACT);
            }
        }
    }

    /**
     * The system's answer, by request code: a grant goes on to the action that asked, a denial to
     * its denied callback.
     */
    static void onRequestPermissionsResult(PhoneBookEditActivity target, int requestCode, int[] grantResults) {
        // A denial of any single permission in a set counts as denied for that action.
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.takePhotoWithPermission();
                } else {
                    target.onCameraPermissionDenied();
                }
                break;
            case REQUEST_PICK_IMAGE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.pickImageWithPermission();
                } else {
                    target.onMediaPermissionDenied();
                }
                break;
            case REQUEST_PICK_CONTACT:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.pickContactWithPermission();
                } else {
                    target.onContactsPermissionDenied();
                }
                break;
        }
    }

    /**
     * Same shape as the other request classes, ending in onContactsPermissionDenied on cancel.
     */
    private static final class ContactsPermissionRequest implements PermissionRequest {
        private final WeakReference<PhoneBookEditActivity> weakTarget;

        private ContactsPermissionRequest(PhoneBookEditActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            PhoneBookEditActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, contactsPermissions, REQUEST_PICK_CONTACT);
        }

        @Override
        public void cancel() {
            PhoneBookEditActivity target = weakTarget.get();
            if (target == null) return;
            target.onContactsPermissionDenied();
        }
    }
}
