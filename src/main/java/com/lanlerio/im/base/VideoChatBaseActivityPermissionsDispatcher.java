/*
 * Routes the call screen's request for phone-state, camera and microphone permissions. If all
 * three are held, onPermissionGrant runs at once; otherwise the rationale hook or the system
 * prompt is used. The system result comes back under one request code and is split into granted,
 * denied, or never-ask-again, the last meaning a refusal for which no rationale would now be
 * shown. The rationale request holds the activity only weakly, so proceed or cancel after the
 * activity is gone does nothing.
 */
package com.lanlerio.im.base;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class VideoChatBaseActivityPermissionsDispatcher {
  /**
   * Request code matched in onRequestPermissionsResult; results under any other code are ignored.
   */
  private static final int REQUEST_ONPERMISSIONGRANT = 22;

  private static final String[] PERMISSION_ONPERMISSIONGRANT = new String[] {"android.permission.READ_PHONE_STATE", "android.permission.CAMERA", "android.permission.RECORD_AUDIO"};

  private VideoChatBaseActivityPermissionsDispatcher() {
  }

  static <T extends PageLifecycle> void onPermissionGrantWithCheck(@NonNull VideoChatBaseActivity<T> target) {
    // All three permissions must already be held for the direct call.
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ONPERMISSIONGRANT)) {
      target.onPermissionGrant();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ONPERMISSIONGRANT)) {
        target.showRationaleForRecord(new VideoChatBaseActivityPermissionsDispatcher.OnPermissionGrantPermissionRequest<T>(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_ONPERMISSIONGRANT, REQUEST_ONPERMISSIONGRANT);
      }
    }
  }

  static <T extends PageLifecycle> void onRequestPermissionsResult(@NonNull VideoChatBaseActivity<T> target, int requestCode, @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_ONPERMISSIONGRANT:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.onPermissionGrant();
      } else {
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ONPERMISSIONGRANT)) {
          target.onPermissionRequestNeverAskForAgain();
        } else {
          target.onPermissionDenied();
        }
      }
      break;
      default:
      break;
    }
  }

  private static final class OnPermissionGrantPermissionRequest<T extends PageLifecycle> implements PermissionRequest {
    private final WeakReference<VideoChatBaseActivity<T>> weakTarget;

    private OnPermissionGrantPermissionRequest(VideoChatBaseActivity<T> target) {
      this.weakTarget = new WeakReference<>(target);
    }

    @Override
    public void proceed() {
      VideoChatBaseActivity<T> target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_ONPERMISSIONGRANT, REQUEST_ONPERMISSIONGRANT);
    }

    @Override
    public void cancel() {
      VideoChatBaseActivity<T> target = weakTarget.get();
      if (target == null) return;
      target.onPermissionDenied();
    }
  }
}
