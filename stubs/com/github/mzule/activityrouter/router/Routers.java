// Small replacement for ActivityRouter: opens the activity that a route URL names. The route table is
// the project's RouterMapping, loaded once by reflection (its static map() calls Routers.map for each
// route). A URL such as "SecurityGuard://device/bind?PARAM=1" (or "scheme:/device/bind?...") names the
// route "device/bind"; its query parameters become extras of the intent, typed by the route's
// ExtraTypes. Unknown routes answer false (open) or null (resolve) and are reported to
// RouterCallback.notFound.
package com.github.mzule.activityrouter.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class Routers {

    private static final String MAPPING_CLASS = "com.github.mzule.activityrouter.router.RouterMapping";

    private static final Map<String, Mapping> mappings = new LinkedHashMap<>();
    private static boolean mapped;

    private static final class Mapping {
        final Class<? extends Activity> activity;
        final MethodInvoker method;
        final ExtraTypes extraTypes;

        Mapping(Class<? extends Activity> activity, MethodInvoker method, ExtraTypes extraTypes) {
            this.activity = activity;
            this.method = method;
            this.extraTypes = extraTypes == null ? new ExtraTypes() : extraTypes;
        }
    }

    private Routers() {
    }

    /** Adds a route (called by RouterMapping.map()). */
    public static void map(String format, Class<? extends Activity> activity, MethodInvoker method, ExtraTypes extraTypes) {
        synchronized (mappings) {
            mappings.put(trimSlashes(format), new Mapping(activity, method, extraTypes));
        }
    }

    private static void ensureMapped() {
        synchronized (mappings) {
            if (mapped) {
                return;
            }
            mapped = true;
            try {
                Class.forName(MAPPING_CLASS).getMethod("map").invoke(null);
            } catch (ClassNotFoundException e) {
                // no route table in this build: every route is unknown
                android.util.Log.w("Routers", "no route table " + MAPPING_CLASS);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot load the route table " + MAPPING_CLASS, e);
            }
        }
    }

    private static String trimSlashes(String path) {
        int start = 0;
        int end = path.length();
        while (start < end && path.charAt(start) == '/') {
            start++;
        }
        while (end > start && path.charAt(end - 1) == '/') {
            end--;
        }
        return path.substring(start, end);
    }

    /** The route a URL names: its host (if any) and its path. */
    private static String routeOf(Uri uri) {
        String authority = uri.getAuthority();
        String path = uri.getPath();
        StringBuilder route = new StringBuilder();
        if (!TextUtils.isEmpty(authority)) {
            route.append(authority);
        }
        if (!TextUtils.isEmpty(path)) {
            route.append('/').append(path);
        }
        return trimSlashes(route.toString().replaceAll("/+", "/"));
    }

    private static Mapping find(Uri uri) {
        ensureMapped();
        if (uri == null) {
            return null;
        }
        synchronized (mappings) {
            // Routes match only by their exact text. ActivityRouter also matches path segments
            // written as :name in a route and turns them into extras, which this stub never does.
            return mappings.get(routeOf(uri));
        }
    }

    private static Bundle extrasOf(Uri uri, Mapping mapping) {
        Bundle bundle = new Bundle();
        if (!uri.isHierarchical()) {
            return bundle;
        }
        for (String name : uri.getQueryParameterNames()) {
            String value = uri.getQueryParameter(name);
            String key = mapping.extraTypes.transfer(name);
            switch (mapping.extraTypes.getType(key)) {
                case ExtraTypes.INT:
                    bundle.putInt(key, Integer.parseInt(value));
                    break;
                case ExtraTypes.BOOL:
                    bundle.putBoolean(key, Boolean.parseBoolean(value));
                    break;
                default:
                    bundle.putString(key, value);
                    break;
            }
        }
        return bundle;
    }

    private static Intent intentOf(Context context, Uri uri, Mapping mapping) {
        Intent intent = new Intent(context, mapping.activity);
        intent.putExtras(extrasOf(uri, mapping));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private static Uri parse(String url) {
        return url == null ? null : Uri.parse(url);
    }

    public static boolean open(Context context, String url) {
        return open(context, parse(url), null);
    }

    public static boolean open(Context context, String url, RouterCallback callback) {
        return open(context, parse(url), callback);
    }

    public static boolean open(Context context, Uri uri) {
        return open(context, uri, null);
    }

    public static boolean open(Context context, Uri uri, RouterCallback callback) {
        return doOpen(context, uri, -1, callback);
    }

    public static boolean openForResult(Activity activity, String url, int requestCode) {
        return openForResult(activity, parse(url), requestCode, null);
    }

    public static boolean openForResult(Activity activity, String url, int requestCode, RouterCallback callback) {
        return openForResult(activity, parse(url), requestCode, callback);
    }

    public static boolean openForResult(Activity activity, Uri uri, int requestCode) {
        return openForResult(activity, uri, requestCode, null);
    }

    public static boolean openForResult(Activity activity, Uri uri, int requestCode, RouterCallback callback) {
        return doOpen(activity, uri, requestCode, callback);
    }

    private static boolean doOpen(Context context, Uri uri, int requestCode, RouterCallback callback) {
        Mapping mapping = find(uri);
        if (mapping == null) {
            if (callback != null) {
                callback.notFound(context, uri);
            }
            return false;
        }
        if (callback != null) {
            callback.beforeOpen(context, uri);
        }
        try {
            if (mapping.method != null) {
                mapping.method.invoke(context, extrasOf(uri, mapping));
            } else {
                Intent intent = intentOf(context, uri, mapping);
                if (requestCode >= 0 && context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, requestCode);
                } else {
                    context.startActivity(intent);
                }
            }
        } catch (RuntimeException e) {
            if (callback != null) {
                callback.error(context, uri, e);
            }
            return false;
        }
        if (callback != null) {
            callback.afterOpen(context, uri);
        }
        return true;
    }

    /** The intent that opens the route of url, or null when no activity is mapped to it. */
    public static Intent resolve(Context context, String url) {
        return resolve(context, parse(url));
    }

    public static Intent resolve(Context context, Uri uri) {
        Mapping mapping = find(uri);
        if (mapping == null || mapping.activity == null) {
            return null;
        }
        return intentOf(context, uri, mapping);
    }
}
