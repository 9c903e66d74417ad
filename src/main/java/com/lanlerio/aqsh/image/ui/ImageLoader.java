/*
 * Wraps Glide behind a fluent options object. A caller gets an ImageOptions from the shared
 * ImageLoader, sets a source and display options on it, and into(view) turns those fields into a
 * single Glide request. The application context lives in a static field shared by every options
 * object; into fills it from the application instance when setContext was never called. The source
 * is chosen in a fixed order: header-bearing url first, then Uri, then bytes, then resource id,
 * and finally the bare url. HeadersBuilder collects HTTP headers, which are only used for a
 * non-empty, non-local url.
 */
package com.lanlerio.aqsh.image.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.signature.ObjectKey;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.event.Callback2;
import com.lanlerio.aqsh.utils.glide.GlideCircleTransform;
import com.lanlerio.aqsh.utils.glide.GlideRequestListener;
import com.lanlerio.aqsh.utils.glide.GlideRoundTransform;
import com.lanlerio.util.log.LogHelper;

/**
 * 图片加载
 */
public class ImageLoader {

    /**
     * Eager singleton holding no per-request state; each request's settings live in its own
     * ImageOptions.
     */
    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Static, so a context set through any instance applies to every later load. It is used for
     * Glide when an options object has no context, for the round and circle transforms, and for
     * the package-name check on urls.
     */
    private static Context appContext;
    private static boolean debug;

    /**
     * Returns a fresh options object each time. An options object is never reset, so reusing one
     * keeps all of its earlier settings.
     */
    public ImageOptions newBuilder(Context context) {
        return new ImageOptions(context);
    }

    public ImageLoader setContext(Context context) {
        appContext = context;
        return this;
    }

    /**
     * 图片请求配置
     */
    public static class ImageOptions {
        //默认开启磁盘缓存
        private boolean diskCache = true;
        //是否显示为圆形
        private boolean circle;
        //圆角半径
        private int radius;
        //图片加载失败显示的占位图
        private int errorRes;
        //图片加载加载中显示的占位图
        private int placeholderRes;
        //资源Id
        private int resourceId;
        //资源Uri
        private Uri uri;
        //资源url
        private String url;
        //图片二进制数组
        private byte[] bytes;
        //是否忽略内存缓存
        private boolean skipMemoryCache;
        //加载事件回调
        private Callback2 loadListener;
        private Callback2 errorListener;
        //请求头
        private HeadersBuilder headers;
        private Context context;
        private String signature;
        private boolean animate = true;
        //图片为空时显示的占位图
        private int fallbackRes;
        private boolean centerCrop;
        //缩略图地址
        private String thumbnailUrl;

        /**
         * A null context is allowed; into then uses the shared application context.
         */
        public ImageOptions(Context context) {
            this.context = context;
        }

        public ImageOptions setDiskCache(boolean diskCache) {
            this.diskCache = diskCache;
            return this;
        }

        public ImageOptions setCircle(boolean circle) {
            this.circle = circle;
            return this;
        }

        public ImageOptions setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public ImageOptions setErrorRes(int errorRes) {
            this.errorRes = errorRes;
            return this;
        }

        public ImageOptions setLoadListener(Callback2 loadListener) {
            this.loadListener = loadListener;
            return this;
        }

        public ImageOptions setHeaders(HeadersBuilder headers) {
            this.headers = headers;
            return this;
        }

        /**
         * 图片加载
         */
        public void into(ImageView view) {
            if (appContext == null) {
                appContext = AQSHApplication.getInstance();
            }
            RequestManager requestManager = Glide.with(context == null ? appContext : context);
            RequestBuilder builder;
            // Headers only take effect together with a non-empty url. For example, with a url and
            // a Uri both set and no headers, the Uri branch wins.
            if (headers != null && !TextUtils.isEmpty(url)) {
                LogHelper.info("--------------加载图片地址： " + url);
                // Urls containing "Android/data" or the app's package name are treated as local
                // paths and loaded as plain strings. This skips both the headers and the
                // signature-based cache key override, though the ObjectKey signature below still
                // applies.
                if (url.contains("Android/data") || url.contains(appContext.getPackageName())) {
                    builder = requestManager.load(url);
                } else {
                    // When a signature is set, it replaces the url as this model's cache key, so
                    // two requests with the same signature but different urls resolve to the same
                    // key.
                    GlideUrl glideUrl = new GlideUrl(url, headers.builder.build()) {
                        @Override
                        public String getCacheKey() {
                            return signature != null ? signature : super.getCacheKey();
                        }
                    };
                    builder = requestManager.load(glideUrl);
                }
            } else if (uri != null) {
                builder = requestManager.load(uri);
            } else if (bytes != null && bytes.length > 0) {
                builder = requestManager.load(bytes);
            } else {
                // A resource id is used only when positive. Otherwise the url is loaded, and it
                // may be null or empty here when no source was set.
                builder = requestManager.load(resourceId > 0 ? (Object) Integer.valueOf(resourceId) : (Object) url);
            }

            // The signature is also added as an ObjectKey for every source type, not just
            // header-bearing urls.
            if (!TextUtils.isEmpty(signature)) {
                builder.signature(new ObjectKey(signature));
            }

            builder.placeholder(placeholderRes)
                    .error(errorRes)
                    .skipMemoryCache(skipMemoryCache);
            // A fallback is only set when a non-zero resource was given.
            if (fallbackRes != 0) {
                builder.fallback(fallbackRes);
            }
            if (centerCrop) {
                builder.centerCrop();
            }
            if (!TextUtils.isEmpty(thumbnailUrl)) {
                // The thumbnail is a separate plain url request, without the headers, transforms
                // or cache settings applied to the main image.
                builder.thumbnail(requestManager.load(thumbnailUrl));
            }
            // A positive radius takes precedence, so circle is ignored whenever a radius is set.
            if (radius > 0) {
                builder.transform(new GlideRoundTransform(appContext, radius));
            } else if (circle) {
                builder.transform(new GlideCircleTransform(appContext));
            }
            // When diskCache is false the image is not cached on disk.
            if (diskCache) {
                // DiskCacheStrategy.ALL keeps both the fetched data and the transformed result on
                // disk.
                builder.diskCacheStrategy(DiskCacheStrategy.ALL);
            } else {
                builder.diskCacheStrategy(DiskCacheStrategy.NONE);
            }
            if (!animate) {
                builder.dontAnimate();
            }
            // A listener is only attached when one is needed: in debug mode or when a success or
            // error callback was set.
            if (debug || errorListener != null || loadListener != null) {
                builder.listener(new GlideRequestListener(loadListener, errorListener));
            }
            builder.into(view);
        }

        public ImageOptions setSignature(String signature) {
            this.signature = signature;
            return this;
        }

        public ImageOptions setResourceId(int resourceId) {
            this.resourceId = resourceId;
            return this;
        }

        public ImageOptions setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public ImageOptions setUrl(String url) {
            this.url = url;
            return this;
        }

        public ImageOptions setBytes(byte[] bytes) {
            this.bytes = bytes;
            return this;
        }

        public ImageOptions setPlaceholder(int placeholderRes) {
            this.placeholderRes = placeholderRes;
            return this;
        }

        public ImageOptions setSkipMemoryCache(boolean skipMemoryCache) {
            this.skipMemoryCache = skipMemoryCache;
            return this;
        }

        public ImageOptions setErrorListener(Callback2 errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        // The short names below are the same options under the names most callers use.

        public ImageOptions load(String url) {
            return setUrl(url);
        }

        public ImageOptions load(byte[] bytes) {
            return setBytes(bytes);
        }

        public ImageOptions url(String url) {
            return setUrl(url);
        }

        public ImageOptions placeholder(int placeholderRes) {
            return setPlaceholder(placeholderRes);
        }

        public ImageOptions error(int errorRes) {
            return setErrorRes(errorRes);
        }

        public ImageOptions errorImage(int errorRes) {
            return setErrorRes(errorRes);
        }

        /**
         * Shown when the source is null.
         */
        public ImageOptions fallback(int fallbackRes) {
            this.fallbackRes = fallbackRes;
            return this;
        }

        public ImageOptions headers(HeadersBuilder headers) {
            return setHeaders(headers);
        }

        /**
         * The key the image is cached under, as setSignature.
         */
        public ImageOptions cacheKey(String key) {
            return setSignature(key);
        }

        public ImageOptions signature(String signature) {
            return setSignature(signature);
        }

        public ImageOptions imageName(String name) {
            return setSignature(name);
        }

        public ImageOptions diskCache(boolean diskCache) {
            return setDiskCache(diskCache);
        }

        public ImageOptions cacheable(boolean diskCache) {
            return setDiskCache(diskCache);
        }

        public ImageOptions skipMemoryCache(boolean skipMemoryCache) {
            return setSkipMemoryCache(skipMemoryCache);
        }

        public ImageOptions animate(boolean animate) {
            this.animate = animate;
            return this;
        }

        public ImageOptions asCircle(boolean circle) {
            return setCircle(circle);
        }

        public ImageOptions roundedCorners(int radius) {
            return setRadius(radius);
        }

        public ImageOptions centerCrop(boolean centerCrop) {
            this.centerCrop = centerCrop;
            return this;
        }

        /**
         * A first, smaller load of the given url shown until the full image is ready.
         */
        public ImageOptions thumbnail(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
            return this;
        }

        public ImageOptions onSuccess(Callback2 loadListener) {
            return setLoadListener(loadListener);
        }

        public ImageOptions onError(Callback2 errorListener) {
            return setErrorListener(errorListener);
        }

        public ImageOptions onFail(Callback2 errorListener) {
            return setErrorListener(errorListener);
        }
    }

    public static class HeadersBuilder {
        /**
         * Public because into reads it directly through headers.builder.build().
         */
        public LazyHeaders.Builder builder = new LazyHeaders.Builder();

        public static HeadersBuilder create() {
            return new HeadersBuilder();
        }

        public HeadersBuilder setCookie(String cookie) {
            setHeader("Cookie", cookie);
            return this;
        }

        public HeadersBuilder withCookie(String cookie) {
            return setCookie(cookie);
        }

        public HeadersBuilder setHeader(String key, String value) {
            // A null value is stored as an empty string rather than skipped, so the header is
            // still sent.
            builder.addHeader(key, value == null ? "" : value);
            return this;
        }

    }

}
