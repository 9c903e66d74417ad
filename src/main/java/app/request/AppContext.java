/*
 * Holds the Android Context that request code uses to read preferences. init stores a context on
 * the single instance. getContext returns it, first caching the application instance if init was
 * never called.
 */
package app.request;

import android.content.Context;

import com.lanlerio.aqsh.application.AQSHApplication;

/**
 * api的上下文
 */

public class AppContext {
    static class InstanceHolder {
        static final AppContext instance = new AppContext();
    }

    public static AppContext getInstance() {
        return AppContext.InstanceHolder.instance;
    }

    private AppContext() {

    }

    private Context context;

    public static void init(Context context) {
        AppContext.getInstance().context = context;
    }

    /**
     * 未初始化时使用Application作为上下文
     */
    public Context getContext() {
        if (context == null) {
            context = AQSHApplication.getInstance();
        }
        return context;
    }
}
