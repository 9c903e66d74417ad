/*
 * Lazily creates a single process-wide object that turns a base URL into a Retrofit ApiService
 * backed by one shared OkHttpClient. Each createService call configures the shared Retrofit
 * builder with RxJava call adapting and plain-string conversion. It then points the builder at the
 * base URL, or at the local server that ServerConfig.resolve substitutes, and attaches the client
 * from buildClient. Requests pass the interceptors in the order they were added: cookies, then
 * signing, then body logging, so the log shows the request as signed.
 */
package app.request;

import com.lanlerio.util.PreferenceStore;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import app.interceptor.CookieInterceptor;
import app.interceptor.SignInterceptor;
import app.server.ServerConfig;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * api请求
 * 1、连接超时时间
 * 2、读超时时间
 * 3、默认baseUrl
 * 4、不同的baseUrl请求不同地址对应不同的接口
 * 5、日志拦截器
 */
public class ApiClient {

    private final SignInterceptor signInterceptor = new SignInterceptor();

    private OkHttpClient okHttpClient;
    private Retrofit.Builder retrofitBuilder;

    private boolean loggingEnabled = true; //是否开启日志拦截器

    private final int connectTimeout = 5;    //连接超时时间
    private final int readTimeout = 30;    //读取超时时间

    /**
     * The holder class is loaded only on the first getInstance call, so the instance is created
     * once, at that moment, under the JVM's class-initialisation lock.
     */
    private static class InstanceHolder {
        static ApiClient instance = new ApiClient();
    }

    public static ApiClient getInstance() {
        return InstanceHolder.instance;
    }


    /**
     * The first call creates the client with its interceptors. Later calls derive a new client
     * with newBuilder, which keeps the interceptors and the connection pool, and only reapply the
     * timeouts and the direct connection with no proxy.
     */
    private OkHttpClient buildClient(int connecTimeout, int readTimeout, boolean isAsync) {
        if (okHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(new CookieInterceptor())
                    .addInterceptor(signInterceptor);

            if (loggingEnabled) {
                builder.addInterceptor(new HttpLoggingInterceptor()
                        .setLevel(HttpLoggingInterceptor.Level.BODY));
            }

            // Timeouts are in seconds: 5 to connect and 30 to read.
            okHttpClient = builder.connectTimeout(connecTimeout, TimeUnit.SECONDS)
                    .readTimeout(readTimeout, TimeUnit.SECONDS)
                    .proxy(Proxy.NO_PROXY)
                    .build();
        } else {
            okHttpClient = okHttpClient.newBuilder()
                    .connectTimeout(connecTimeout, TimeUnit.SECONDS)
                    .readTimeout(readTimeout, TimeUnit.SECONDS)
                    .proxy(Proxy.NO_PROXY)
                    .build();
        }
        return okHttpClient;
    }

    /**
     * 默认的apiService
     */
    public ApiService createDefault() {
        // The base URL comes from the stored "BASE_URL" preference, falling back to the given Asia
        // server address.
        return createService(PreferenceStore.getInstance(AppContext.getInstance().getContext()).getStringOr("BASE_URL", "https://asia.watchserver.example:8093"));
    }

    /**
     * 生成指定baseUrl的接口
     *
     * @param baseUrl 可以根据baseUrl的不同选择不同的接口
     */
    public ApiService createService(String baseUrl) {
        retrofitBuilder.addCallAdapterFactory(RxJavaCallAdapterFactory.create());
        retrofitBuilder.addConverterFactory(ScalarsConverterFactory.create());

        // When the watch.server.url system property is set, this base URL is replaced by the local
        // server's address.
        retrofitBuilder.baseUrl(ServerConfig.resolve(baseUrl));

        retrofitBuilder.client(buildClient(connectTimeout, readTimeout, false));

        return retrofitBuilder.build().create(ApiService.class);
    }

    private ApiClient() {
        retrofitBuilder = new Retrofit.Builder();
    }

}
