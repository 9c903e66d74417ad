/*
 * Wraps a native library behind a single, lazily created instance, exposing device setup, media
 * and message sending, and teardown over JNI. The library is loaded once, when the class
 * initialises. Public init methods check their string arguments in Java and return -1 on empty
 * input. They then call native steps in order, stop at the first nonzero result and return it
 * unchanged. initVideoFormat passes the fields of a VideoFormat to the native layer, and release
 * undoes the video module before the system.
 */
package com.tencent.iot.thirdparty.android.device.video.p2p;

import android.text.TextUtils;
import android.util.Log;

public class VideoNativeInteface {
    private String TAG = VideoNativeInteface.class.getSimpleName();
    /**
     * Created on the first getInstance call; the synchronized getter makes concurrent first calls
     * share one instance.
     */
    private static VideoNativeInteface instance = null;
    
    static {
        // Runs when the class is first initialised, before any native method can be called.
        System.loadLibrary("xnet-android");
    }

    public static synchronized VideoNativeInteface getInstance() {
        if (instance == null) {
            instance = new VideoNativeInteface();
        }

        return instance;
    }
    
    private VideoNativeInteface() {
    }
 
    /**
     * 本地初始化接口
     * @param productId
     * @param deviceName
     * @param key
     */
    public int initWithDevice(String productId,String deviceName,String key) {        
        // An empty host and port 0 are passed to the video module.
        return initWithDeviceHost(productId,deviceName,key,"",0);
    }

    /**
     * 本地初始化接口
     * @param productId
     * @param deviceName
     * @param key
     * @param host
     * @param port:端口
     */
    public int initWithDeviceHost(String productId,String deviceName,String key,String host, int port) {
        if (TextUtils.isEmpty(productId)) {
            return -1;
        }

        if (TextUtils.isEmpty(deviceName)) {
            return -1;
        }

        if (TextUtils.isEmpty(key)) {
            return -1;
        }
 
        // Zero means success; any other code from system setup is returned, and the video module
        // is not started.
        int initSystemRet = initSystemDevice(productId,deviceName,key);
        Log.e(TAG,"initSystemRet " + initSystemRet);
        if (initSystemRet != 0) {
            return initSystemRet;
        } 
        return initVideoMoudle(host,port);
    }

    /**
     * 通用初始化接口
     * @param info
     */
    private int init(String info) {
        if (TextUtils.isEmpty(info)) {
            return -1;
        }

        // After the empty check, the native steps run system, then model, then video module with
        // an empty host and port 0, stopping at the first nonzero code.
        int initSystemRet = initSystem(info);
        Log.e(TAG,"initSystemRet " + initSystemRet);
        if (initSystemRet != 0) {
            return initSystemRet;
        }
        int initModelRet = initModel();
        Log.e(TAG,"initModelRet " + initModelRet);
        if (initModelRet != 0) {
            return initModelRet;
        }
        return initVideoMoudle("",0);
    }

    /**
     * Reads every audio and video field of videoFormat; a null argument throws
     * NullPointerException before any native call.
     */
    public int initVideoFormat(VideoFormat videoFormat) {
        return initFormat(videoFormat.getAudioType(), videoFormat.getAudioMode(),
                videoFormat.getAudioBitWidth(), videoFormat.getAudioSampleRate(),
                videoFormat.getSampleNumPerFrame(), videoFormat.getVideoType(),
                videoFormat.getVideoWidth(), videoFormat.getVideoHeight(),
                videoFormat.getFramerate());
    }

    /**
     * Tears down in reverse order of setup: the video module first, then the system only if that
     * succeeded. A nonzero code from the first step is returned without releasing the system.
     */
    public int release() {
        int release = releaseVideoMoudle();
        Log.e(TAG,"releaseVideoMoudleRet " + release);
        if (release != 0) {
            return release;
        }
        return releaseSystem();
    }

    // 发送数据
    public native int sendVideoData(byte[] videoBuff, long pts, long dts, int flag);

    public native int sendAudioData(byte[] audioBuff, long pts, long dts, int flag);

    // 回传命令接口
    public int sendMsgToPeer(int visitor, String msg, int timeout) {
        // Rejects a negative visitor, a negative timeout or a null msg with -1. Zero values pass,
        // and an empty msg is forwarded to the native command.
        if (visitor < 0 || null == msg || timeout < 0) {
            Log.e(TAG,"please check params, visitor>0 & msg not null & timeoutMills>0");
            return -1;
        }
        return sendCommand(visitor, msg, timeout);
    }

    public native int sendFinishStream(int visitor);

    public native int getSendStreamBuf(int visitor);

    public native int getSendStreamStatus(int visitor);

    // 设置网络回调
    public native void setCallback(XP2PCallback callback);

    public native String getXp2pInfo();

    public native int getAvgMaxMin(int i);

    public native void resetAvg();
    
    private native int initSystem(String info);

    private native int initSystemDevice(String productId,String deviceName,String key);
    
    private native int initModel();

    private native int releaseModel();

    private native int releaseSystem();

    private native int initFormat(int audioType, int audioMode, int audioBitWidth,
            int sampleRate, int samplePerFrame, int videoType, int videoWidth, int videoHeight,
            int videoFramerate);
    
    private native int initVideoMoudle(String host,int port);
    
    private native int releaseVideoMoudle();

    private native int sendCommand(int visitor, String msg, int timout);
}
