/*
 * Non-instantiable static utility that keeps a weak reference to the application context, filters
 * room names, checks connectivity and defines action and extra key strings. init must run before
 * getContext, otherwise getContext throws.
 */
package com.lanlerio.im.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.Objects;

/**
 * util 工具
 */
public class VideoUtils {

    //执行视频通话操作
    public static final String ACTION_DIAL = "lanlerio.act.action.Dial";
    public static final String ACTION_ANSWER = "lanlerio.act.action.Answer";

    private VideoUtils() {
        // Also blocks creation through reflection, so the class can only be used through its
        // static members.
        throw new UnsupportedOperationException("RongRTCUtils Error!");
    }

    /**
     * 获取context上下文
     */
    public static Context getContext() {
        // Throws NullPointerException with this message if init has not run yet.
        Objects.requireNonNull(mContext, "u should context init first");
        // Returns whatever the weak reference still holds, which is null once it has been cleared.
        return mContext.get();
    }

    /**
     * 初始化
     *
     * @param context 应用内实例化该工具
     */
    public static void init(Context context) {
        // Stores the application context rather than the argument itself, so an Activity passed in
        // is not kept referenced.
        VideoUtils.mContext = new WeakReference<>(context.getApplicationContext());
    }

    /**
     * 判断是否有网络
     * @param context context
     * @return true 有网络
     */
    public static boolean isNetWorkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which gives false
        // below.
        NetworkInfo networkInfo = connectivityManager
                .getActiveNetworkInfo();
        // A network that exists but is still connecting also counts as unavailable.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * 支持rongCloud-im 拿来过滤
     */
    public static String roomNameFilterRule(String name) {
        // Null or empty names are returned unchanged.
        if (TextUtils.isEmpty(name)) {
            return name;
        }
        // Every "@" and "." becomes "_", so "a.b@c" becomes "a_b_c".
        return name.replace("@", "_").replace(".", "_");
    }

    /**
     * 标记一对一聊天
     */
    public static final String TYPE_SINGLE_CHAT = "0";


    /**
     * 标记一对多聊天
     */
    public static final String TYPE_GROUP_CHAT = "1";

    /**
     * 设备id
     */
    public static final String KEY_DEVICE_ID = "lanlerio.io.did";
    /**
     * Holds the same string as KEY_DEVICE_ID, so either constant reads or writes the same extra.
     */
    public static final String KEY_DEVICE_DID = "lanlerio.io.did";

    /**
     * 房间id
     */
    public static final String KEY_ROOM_ID = "lanlerio.io.RoomId";

    /**
     * token
     */
    public static final String KEY_TOKEN = "lanlerio.io.Token";

    /**
     * user id
     */
    public static final String KEY_USER_ID = "lanlerio.io.DeviceId";

    /**
     * user name
     */
    public static final String KEY_USER_NAME = "lanlerio.io.UserName";

    /**
     * room type
     */
    public static final String KEY_ROOM_TYPE = "lanlerio.io.RoomType";

    /**
     * 开始人
     */
    public static final String KEY_START_MAN = "lanlerio.io.start_man";


    /**上下文*/
    private static WeakReference<Context> mContext;
    //jf ticket
    public static final String KEY_JF_TICKET  = "lanlerio.jf.ticket";
}
