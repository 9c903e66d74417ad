// Small replacement for TakePhoto: checks and asks for the permissions a TakePhoto call needs (the camera
// for a capture; the system picker needs none), and replays a held-back call once they are granted.
package com.jph.takephoto.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TResult;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PermissionManager {

    /** Request code of TakePhoto's own permission request. */
    public static final int TYPE_PERMISSION_REQUEST = 2000;

    public enum TPermissionType {
        GRANTED, DENIED, WAIT, NOT_NEED
    }

    private PermissionManager() {
    }

    private static String[] permissionsFor(Method method) {
        // Only the camera permission is checked, and only for methods whose name contains Capture.
        // TakePhoto itself also checks storage permission for its picks.
        if (method != null && method.getName().contains("Capture")) {
            return new String[]{Manifest.permission.CAMERA};
        }
        return new String[0];
    }

    /** GRANTED or NOT_NEED: the call may run; WAIT: the missing permissions have been asked for. */
    public static TPermissionType checkPermission(TContextWrap contextWrap, Method method) {
        String[] needed = permissionsFor(method);
        if (needed.length == 0) {
            return TPermissionType.NOT_NEED;
        }
        Activity activity = contextWrap.getActivity();
        List<String> missing = new ArrayList<>();
        for (String permission : needed) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return TPermissionType.GRANTED;
        }
        contextWrap.requestPermissions(missing.toArray(new String[0]), TYPE_PERMISSION_REQUEST);
        return TPermissionType.WAIT;
    }

    /** The answer to TakePhoto's permission request; NOT_NEED for any other request. */
    public static TPermissionType onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != TYPE_PERMISSION_REQUEST) {
            return TPermissionType.NOT_NEED;
        }
        if (grantResults == null || grantResults.length == 0) {
            return TPermissionType.DENIED;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return TPermissionType.DENIED;
            }
        }
        return TPermissionType.GRANTED;
    }

    /** GRANTED replays the held-back call; DENIED tells the listener the pick failed. */
    public static void handlePermissionsResult(Activity activity, TPermissionType type, InvokeParam invokeParam,
                                               TakePhoto.TakeResultListener listener) {
        if (type == TPermissionType.GRANTED) {
            if (invokeParam != null) {
                try {
                    invokeParam.getMethod().invoke(invokeParam.getProxy(), invokeParam.getArgs());
                } catch (Exception e) {
                    if (listener != null) {
                        listener.takeFail(null, String.valueOf(e.getMessage()));
                    }
                }
            }
        } else if (type == TPermissionType.DENIED) {
            String message = activity.getString(com.jph.takephoto.R.string.permission_denied);
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            if (listener != null) {
                listener.takeFail(TResult.of(null), message);
            }
        }
    }
}
