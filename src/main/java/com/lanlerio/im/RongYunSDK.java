/*
 * Static setup for the RongCloud IM client. init runs once, guarded by a flag in VideoConfig. It
 * applies the current user's log setting and then initializes RongIMClient with the app key.
 * checkLogEnable reads the user's ry_config only while VideoConfig reports the log config as not
 * expired, then marks it expired. When logging is enabled, initLogModel sets the log level, an
 * optional maximum file size, and an upload callback that only logs the outcome.
 */
package com.lanlerio.im;

import android.content.Context;

import cn.rongcloud.rtc.utils.FinLog;

import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.im.utils.VideoConfig;
import com.lanlerio.util.log.LogHelper;

import io.rong.common.RLog;
import io.rong.common.RLogReporter;
import io.rong.imlib.RongIMClient;

/**
 *
 * 融云SDK初始化类
 */
public class RongYunSDK {

    public RongYunSDK() {

    }

    /**
     * Runs its body once per expiry flag: the flag is set before the user's setting is read, so
     * later calls skip until it is cleared again.
     */
    public static void checkLogEnable() {
        if (!VideoConfig.getInstance().isRYLogConfigExpired()) {
            VideoConfig.getInstance().setRYLogConfigExpired(true);
            User user = AQSHApplication.getInstance().getCurrentUser();
            VideoConfig.getInstance().setEnableRongSDKLog(user.ry_config);
            if (VideoConfig.getInstance().isEnableRongSDKLog()) {
                initLogModel();
            }
        }
    }

    public static void disableLog() {
        //关闭日志
        RongIMClient.getInstance().setRLogLevel(0);
    }

    public static void init(Context context) {
        // The init flag is set before any work, so a second call returns even if the first one
        // threw partway.
        if(VideoConfig.getInstance().isSDKInit()){
            return;
        }
        VideoConfig.getInstance().setSDKInit();
        // Logging is configured before RongIMClient.init in this sequence.
        checkLogEnable();
        //初始化 SDK，只需调用一次
        RongIMClient.init(context, "YOUR_RONG_APP_KEY", false);
        FinLog.i("SamRivera", "Setracker2 VideoChat model initComplete");
        RLog.i("Setracker2", "RongSDK initialization.............(start)");
        LogHelper.info("SamRivera Setracker2 VideoChat model initComplete");
    }

    private static void initLogModel() {
        LogHelper.info("RongSDK initialization.............(start)");
        RLog.i("Setracker22", "RongSDK initialization.............(start)");
        RongIMClient.getInstance().setRLogLevel(4);
        // A size of 0 keeps the SDK's own maximum log file size.
        if (VideoConfig.getInstance().getRongLogSize() != 0l) {
            RongIMClient.getInstance().setRLogFileMaxSize(VideoConfig.getInstance().getRongLogSize());
        }
        // The upload callback only records success or failure in the app log; it does not retry.
        RongIMClient.getInstance().setUplaodCallback(new RLogReporter.UploadCallback() {
            @Override
            public void fail(int errorCode, String msg, Throwable e) {
                LogHelper.error("RongLog -> " + "\u878d\u4e91\u65e5\u5fd7\u6a21\u5757\u4e0a\u4f20\u521d\u59cb\u5316\u5f02\u5e38\uff1a" + "errorCode=" + errorCode + " msg=" + msg + " Exception=" + e.getMessage());
            }

            @Override
            public void success() {
                LogHelper.info("RongLog -> Setracker2 VideoChat model upload callback success");
            }
        });
    }
}
