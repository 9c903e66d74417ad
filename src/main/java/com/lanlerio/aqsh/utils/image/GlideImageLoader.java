/*
 * Static helpers that put images into an ImageView or a custom target through Glide, each with a
 * placeholder and an error drawable. Most entry points reduce to loadImage, which gives up on a
 * finishing Activity or a null view, fills in default drawables and decodes as a bitmap. The
 * avatar loaders first build a server URL through ApiClient and wrap it in a GlideUrl so the
 * session cookie travels as a request header. getUserAvatarPath picks a locally stored copy when
 * one is recorded and otherwise builds a remote URL. createRequestBuilder instead returns an
 * unstarted builder for the caller to finish with into().
 */
package com.lanlerio.aqsh.utils.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.lanlerio.aqsh.data.dao.UserDeviceInfoDao;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.data.entity.UserDeviceInfo;
import com.lanlerio.aqsh.utils.glide.GlideRequestListener;
import com.lanlerio.aqsh.utils.glide.GlideTarget;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;
import app.api.ApiClient;

public class GlideImageLoader {

    public static void clearGlideMemory(Context context) {
        Glide.get(context).clearMemory();
    }

    public static RequestManager getRequestManager(Context mContext) {
        return Glide.with(mContext);
    }

    /**
     * Returns a String local path, a String URL, a cookie-carrying GlideUrl, or "" when path is
     * null and no local copy is recorded. The local copy comes from user.local when user matches
     * user_id, else from the UserDeviceInfo row for that user and device. device must be non-null
     * whenever that row lookup or the remote fallback runs, since device.did is read there.
     */
    public static Object getUserAvatarPath(String path, User user, Device device, long user_id, boolean isOtherUser) {
        Object obj = null;
        boolean file_download = false;
        if (user != null && user.userId == user_id) {
            if (!TextUtils.isEmpty(user.local)) {
                obj = user.local;
            }
        } else {
            //其它用户的情况
            UserDeviceInfo userDeviceInfo = new UserDeviceInfoDao().findByUserAndDid(user_id, device.did);
            if (userDeviceInfo != null) {
                // Only feeds the log line below; it is true when a record exists for another user,
                // even if that record has no local path.
                file_download = true;
                if (!TextUtils.isEmpty(userDeviceInfo.local)) {
                    obj = userDeviceInfo.local;
                }
            }
        }
        if (obj == null) {
            obj = "";

            // Only the other-user case attaches the Cookie header; the plain String URL is sent
            // without it.
            if (isOtherUser) {
                if (path != null) {
                    obj = new GlideUrl(ApiClient.buildDownloadUrl(ApiClient.getBaseUrl(), device.did, path), new LazyHeaders.Builder().addHeader("Cookie", ApiClient.getCookieString()).build());
                }
            } else {
                if (path != null) {
                    obj = ApiClient.buildDownloadUrl(ApiClient.getBaseUrl(), device.did, path);
                }
            }
        }
        LogHelper.debug("LiXian 用户头像path = " + obj + ",file_download是其它用户：" + file_download);
        return obj;
    }

    /**
     * dd is the error drawable and cc the placeholder, with -1 meaning the rectangle error icon
     * for either. Callers such as loadImageWithTransform pass error before placeholder in that
     * same order.
     */
    public static void loadImage(Context mContext, Object urlPath, ImageView view, Transformation transformation, int dd, int cc) {
        // Skips the load for a closing screen, so no request is started against an Activity on its
        // way out.
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            if (activity.isFinishing()) {
                LogHelper.info("glide context界面已关闭");
                return;
            }
        }

        if (view == null) {
            LogHelper.info("glide 参数错误");
            return;
        }

        if (dd == -1) {
            dd = R.drawable.icon_error_rectangle;
        }
        if (cc == -1) {
            cc = R.drawable.icon_error_rectangle;
        }
        // A null model becomes "" so load always receives a non-null argument.
        if (urlPath == null) {
            urlPath = "";
        }

        // Any exception thrown while building the request is printed and swallowed, so the caller
        // gets no signal that nothing was loaded.
        try {
            if (transformation == null) {
                Glide.with(mContext).asBitmap().load(urlPath).skipMemoryCache(false).placeholder(cc).error(dd).into(view);
            } else {
                Glide.with(mContext).asBitmap().load(urlPath).skipMemoryCache(false).placeholder(cc).error(dd).transform(transformation).into(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 使用默认占位图加载图片
     *
     * @param context   上下文
     * @param url       url
     * @param imageView 目标控件
     */
    public static void loadImageWithDefaults(Context context, String url, ImageView imageView) {
        loadImage(context, url, imageView, null, -1, -1);
    }

    /**
     * 加载GIF
     ***/
    public static void loadGif(final Context context, int res, ImageView gifImageView, int dd, int cc) {
        // Boxing res to Integer makes Glide treat it as a resource id and play it as an animated
        // GIF.
        Glide.with(context).asGif().load(Integer.valueOf(res)).into(gifImageView);
    }

    /**
     * The ImageView wins when both are given; the target is used only when imageView is null, and
     * nothing loads when both are null. Only the ImageView branch sets DiskCacheStrategy.ALL,
     * caching both the source and the transformed result.
     */
    public static void loadImageWithListener(final Context context, String path, ImageView imageView, GlideRequestListener listener, GlideTarget target) {
        LogHelper.info("glide 加载图片6Listener");
        if (imageView != null) {
            Glide.with(context).load(path).diskCacheStrategy(DiskCacheStrategy.ALL).listener(listener).error(R.drawable.icon_error_square).into(imageView);
        } else {
            if (target != null) {
                LogHelper.info("加载Target");
                Glide.with(context).load(path).listener(listener).skipMemoryCache(false).error(R.drawable.icon_error_square).into(target);
            }
        }
    }

    /**
     * Uses the rectangle error icon as both error and placeholder, with no transformation.
     */
    public static void loadImageWithPlaceholder(final Context context, String path, final ImageView imageView) {
        int error = R.drawable.icon_error_rectangle;
        loadImageWithTransform(context, path, imageView, null, error, error);
    }

    public static void loadImageWithTransform(Context context, String path, ImageView imageView, Transformation transformation, int error, int placeholder) {
        loadImage(context, path, imageView, transformation, error, placeholder);
    }

    /**
     * 加载用户头像 默认矩形占位图
     *
     * @param context   上下文
     * @param url       url
     * @param user      用户
     * @param imageView 目标控件
     */
    public static void loadUserAvatar(Context context, String url, User user, ImageView imageView) {
        loadUserAvatarWithError(context, url, user, imageView, R.drawable.icon_error_rectangle);
    }

    /**
     * Caller chooses the error drawable, while the placeholder stays the rectangle icon.
     */
    public static void loadUserAvatarWithError(Context context, String url, User user, ImageView imageView, int error) {
        loadUserImage(context, url, user, imageView, error, R.drawable.icon_error_rectangle, null);
    }

    public static void loadUserAvatarTransformed(Context context, String url, User user, ImageView imageView, Transformation transformation) {
        // The default avatar serves as both placeholder and error image.
        loadUserImage(context, url, user, imageView, R.drawable.avatar_def_s, R.drawable.avatar_def_s, transformation);
    }

    /**
     * The base URL comes from the BASE_URL preference, falling back to a built-in default. The
     * avatar URL is built from the user's id, login name and urlPath, so user must be non-null
     * whenever urlPath is. A null urlPath becomes "", and the error drawable then shows.
     */
    public static void loadUserImage(Context context, String urlPath, User user, ImageView imageView, int error, int placeholder, Transformation transformation) {
        PreferenceStore store = PreferenceStore.getInstance(context);
        String url = store.getStringOr("BASE_URL", "https://api.server.example:8093");
        Object path = "";
        if (urlPath == null) {
            path = "";
        } else {
            path = new GlideUrl(ApiClient.buildAvatarUrl(user.userId, user.loginname, urlPath, "KHDIW", url), new LazyHeaders.Builder().addHeader("Cookie", ApiClient.getCookieString()).build());
        }
        LogHelper.debug("LiXian path = " + path);
        loadImage(context, path, imageView, transformation, error, placeholder);
    }

    /**
     * 创建Request
     *
     * @param context        上下文
     * @param filePath       文件路径
     * @param placeholder    占位符，同时用作错误占位符
     * @param memoryStrategy 未使用
     * @return RequestBuilder<Drawable>
     */
    public static RequestBuilder<Drawable> createRequest(Context context, Object filePath, int placeholder, int memoryStrategy) {
        // The one placeholder id is passed twice, so it serves as both error and placeholder.
        return createRequestBuilder(Glide.with(context), filePath, (Transformation) null, placeholder, placeholder);
    }

    /**
     * 创建RequestBuilder
     *
     * @param requestManager RequestManager
     * @param filePath       文件路径
     * @param transformation 变换
     * @param placeholder    错误占位符
     * @param default_image  占位符
     * @return RequestBuilder<Drawable>
     */
    public static RequestBuilder<Drawable> createRequestBuilder(RequestManager requestManager, Object filePath, Transformation transformation, int placeholder, int default_image) {
        // The parameter named placeholder feeds error(), while default_image feeds placeholder().
        // The returned builder has no target yet, so nothing loads until the caller calls into().
        // A null filePath becomes "".
        LogHelper.info("glide 加载图片4Request Target");
        RequestBuilder<Drawable> requestBuilder;
        if (filePath == null) {
            filePath = "";
        }

        if (transformation == null) {
            requestBuilder = requestManager.load(filePath).skipMemoryCache(false).placeholder(default_image).error(placeholder);
        } else {
            requestBuilder = requestManager.load(filePath).skipMemoryCache(false).placeholder(default_image).error(placeholder).transform(transformation);
        }

        return requestBuilder;
    }

    /**
     * Passing true for isOtherUser means the remote fallback always carries the cookie header.
     * lastLoginUserId is compared with user.userId to choose between the user's own local copy and
     * the per-device record.
     */
    public static void loadDeviceAvatar(Context context, String urlPath, User user, ImageView imageView, Transformation transformation, Device device, long lastLoginUserId) {
        Object path = getUserAvatarPath(urlPath, user, device, lastLoginUserId, true);
        loadImage(context, path, imageView, transformation, R.drawable.avatar_def_s, R.drawable.avatar_def_s);
    }
}
