/*
 * Wraps a capture session callback and a CaptureRequest so that the static
 * CameraCapture.CaptureSessionCallback.setupCaptureRequest can be run later as a Runnable. The
 * constructor is private, so create is the only way to build one, and run passes the two stored
 * values on unchanged.
 */
package com.tencent.liteav.videoproducer.capture.sort;

import android.hardware.camera2.CaptureRequest;

/**
 * 把 CaptureRequest 交给采集会话回调处理的 Runnable
 */
final class CaptureRequestTask implements Runnable {
    private final CameraCapture.CaptureSessionCallback cameraCapture;
    private final CaptureRequest captureRequest;

    private CaptureRequestTask(CameraCapture.CaptureSessionCallback cameraCapture,
                               CaptureRequest captureRequest) {
        this.cameraCapture = cameraCapture;
        this.captureRequest = captureRequest;
    }

    /**
     * 创建CaptureRequestTask
     */
    public static Runnable create(CameraCapture.CaptureSessionCallback cameraCapture, CaptureRequest captureRequest) {
        return new CaptureRequestTask(cameraCapture, captureRequest);
    }

    @Override
    public final void run() {
        CameraCapture.CaptureSessionCallback.setupCaptureRequest(cameraCapture, captureRequest);
    }
}
