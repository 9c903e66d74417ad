// Stand-in for Tencent LiteAV's camera capture, as the two LiteAV files of this package use it. There is no camera
// here: a capture request is handed to the session callback, which has nothing to set up. compareIntArrays orders
// int arrays element by element, then by length.
package com.tencent.liteav.videoproducer.capture.sort;

import android.hardware.camera2.CaptureRequest;

class CameraCapture {

    static class CaptureSessionCallback {
        static void setupCaptureRequest(CaptureSessionCallback callback, CaptureRequest request) {
            if (callback != null) {
                callback.onSetupCaptureRequest(request);
            }
        }

        void onSetupCaptureRequest(CaptureRequest request) {
        }
    }

    static int compareIntArrays(int[] lhs, int[] rhs) {
        int length = Math.min(lhs.length, rhs.length);
        for (int i = 0; i < length; i++) {
            if (lhs[i] != rhs[i]) {
                return lhs[i] < rhs[i] ? -1 : 1;
            }
        }
        return Integer.compare(lhs.length, rhs.length);
    }
}
