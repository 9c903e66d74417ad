/*
 * Java entry points to the native "xnet-android" library, which is loaded when the class is
 * initialised; if the library cannot be loaded, loadLibrary throws and the class fails to
 * initialise. Most methods are native declarations that are called straight through.
 * setParamsForXp2pInfo falls back to API credentials when no xp2p info is given. startLanService
 * rejects missing arguments and trims the rest. The deprecated startServiceWithXp2pInfo starts the
 * service and then sets the device info.
 */
package com.tencent.xnet;

import android.text.TextUtils;
import android.util.Log;

public class XP2P {
    public static final String TAG = "XP2P";

    private static boolean isRunSendService = false;

    static {
        System.loadLibrary("xnet-android");
    }

    public static int setParamsForXp2pInfo(String did, String qcloudApiSecretId, String qcloudApiSecretKey, String xp2pinfo){
        // When xp2pinfo is non-empty, the credentials are neither checked nor used. When it is
        // empty, a null or empty id or key returns -1 before any native call; otherwise the
        // credentials are set and setDeviceXp2pInfo still runs with the empty info.
        if(TextUtils.isEmpty(xp2pinfo)){
            if(TextUtils.isEmpty(qcloudApiSecretId) || TextUtils.isEmpty(qcloudApiSecretKey)){
                Log.e(TAG, "请输入正确的scretId和secretKey，或者xp2pInfo");
                return -1;
            }else{
                setQcloudApiCred(qcloudApiSecretId, qcloudApiSecretKey);
            }
        }
        return setDeviceXp2pInfo(did, xp2pinfo);
    }

    @Deprecated
    public static int startServiceWithXp2pInfo(String did, String productId, String devName, String xp2pInfo){
        // The result of startService is discarded; only the result of setDeviceXp2pInfo is
        // returned.
        XP2P.startService(did, productId, devName);

        return XP2P.setDeviceXp2pInfo(did, xp2pInfo);
    }

    public static int startLanService(String did, String productId, String devName, String host, String port){
        // TextUtils.isEmpty is true for both null and "", so any such argument returns -1;
        // trimming happens only after this check.
        if (TextUtils.isEmpty(did) || TextUtils.isEmpty(productId) || TextUtils.isEmpty(devName) || TextUtils.isEmpty(host) || TextUtils.isEmpty(port)) {
            Log.e(TAG, "请输入正确的id/product_id/device_name/host/port");
            return -1;
        }
        return startLanServiceNative(did.trim(), productId.trim(), devName.trim(), host.trim(), port.trim());
    }


    /**
     *设置设备信息
     * @param did 设备名称
     * @param xp2pinfo 设备信息
     */
    private static native int setDeviceXp2pInfo(String did, String xp2pinfo);

    /**
     * 启动p2p服务
     * @param did 设备名称
     * @param productId 产品ID
     * @param devName 设备名称
     */
    public static native int startService(String did, String productId, String devName);

    /**
     * 启动p2p局域网服务
     * @param did 设备名称
     * @param productId 产品ID
     * @param devName 设备名称
     * @param host 局域网服务地址
     * @param port 局域网服务端口
     */
    private static native int startLanServiceNative(String did, String productId, String devName, String host, String port);

    /**
     *设置腾讯云秘钥信息
     * @param qcloudApiSecretId 秘钥ID
     * @param qcloudApiSecretKey 秘钥Key
     */
    @Deprecated
    public static native int setQcloudApiCred(String qcloudApiSecretId, String qcloudApiSecretKey);

    /**
     * 停止p2p服务
     * @param did 设备名称
     */
    public static native void stopService(String did);

    /**
     * 启动发送服务
     * @param did 设备名称
     */
    public static native void runSendService(String did, String cmdType, boolean isLanMode);

    public static native int stopSendService(String did, byte[] data);
    /**
     * 启动音视频接收服务
     * @param did 设备名称
     */
    public static native void startAvRecvService(String did, String localAddr, boolean isLanMode);

    public static native int stopAvRecvService(String did, byte[] data);

    /**
     * xp2p Channel 发送请求，数据
     */
    public static native String getCommandRequestWithSync(String did, String cgiurl, long timeout);
    public static native void getCommandRequestWithAsync(String did, String cgiurl);

    public static native void recordstream(String recordurl);

    /**
     * 透传数据
     */
    public static native int dataSend(String did, byte[] jsonData, int type);

    public static native void setCallback(XP2PCallback callback);

    /**
     * 创建http-flv 转发服务
     * @param did 设备名
     * @return 本地的转发url
     */
    public static native String delegateHttpFlv(String did);


    public static native void setLogEnable(boolean enable, boolean onlyTofile);

    public static native String postCommandRequestSync(String did, byte[] jsonData, long timeoutsec, long buflen);
    public static native int  postCommandRequestWithAsync(String did, byte[] jsonData, long timeoutsec);

    public static native int setStunServerToXp2p(String host, int port);

    public static native String getLanUrl(String did);
    public static native int getLanProxyPort(String did);
    public static native int getStreamBufSize(String did);
    public static native int getStreamLinkMode(String did);

    public static native String getVersion();

    public static native int getAvgMaxMin(int avgtype);
    public static native void resetAvg();
}
