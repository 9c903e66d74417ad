/*
 * Checks the record-audio runtime permission for the clock setting screen. If the permission is
 * already granted, it calls requestRecordPermission directly. If the platform asks for a
 * rationale, it hands a RecordPermissionRequest to showRationaleForRecord; otherwise it requests
 * the permission from the system with request code 0. The request object holds the activity
 * weakly, so proceed and cancel do nothing once the activity is gone. proceed issues the system
 * request again, and cancel reports the denial to the activity.
 */
package com.lanlerio.aqsh.activity.old;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class ClockRecordPermissions {

    private static final String[] RECORD_AUDIO_PERMISSION = new String[]{"android.permission.RECORD_AUDIO"};

    static void requestRecordWithPermissionCheck(TMClockInfoSettingActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, RECORD_AUDIO_PERMISSION)) {
            target.requestRecordPermission();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, RECORD_AUDIO_PERMISSION)) {
                target.showRationaleForRecord(new RecordPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, RECORD_AUDIO_PERMISSION, 0);
            }
        }
    }

    private static final class RecordPermissionRequest implements PermissionRequest {
        private final WeakReference<TMClockInfoSettingActivity> activityRef;

        private RecordPermissionRequest(TMClockInfoSettingActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            TMClockInfoSettingActivity activity = activityRef.get();
            if (activity == null) return;
            ActivityCompat.requestPermissions(
                    activity, RECORD_AUDIO_PERMISSION, 0);
        }

        @Override
        public void cancel() {
            TMClockInfoSettingActivity activity = activityRef.get();
            if (activity == null) return;
            activity.onRecordPermissionDenied();
        }
    }
}
