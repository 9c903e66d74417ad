/*
 * Holds one request's target, parameters and callbacks and sends the request asynchronously
 * through an ApiService obtained from ApiClient. execute chooses the service by apiPath and
 * creates the Retrofit call for the given RequestType. It enqueues that call with a
 * ResponseCallback, or with a download callback for downloads, so results arrive only through the
 * callbacks. The two public entry points send signed form POSTs, marked so that SignInterceptor
 * adds the signature.
 */
package app.request;

import android.text.TextUtils;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

import app.net.callback.ErrorCallback;
import app.net.callback.FailureCallback;
import app.net.callback.FinishCallback;
import app.net.callback.ResponseCallback;
import app.net.callback.SuccessCallback;
import app.net.download.DownloadCallback;
import app.net.download.FileDownloadCallback;

import com.lanlerio.util.PreferenceStore;

/**
 * 实体类请求数据
 * eg:
 * <p>
 * ApiRequest.newBuilder().setApiName("").build().postBySign()
 */

public class ApiRequest {
    /**
     * The callbacks are held until the call is handed to Retrofit, whose callback then holds them:
     * callers build them inline and keep no reference of their own.
     */
    private ErrorCallback connectCallback;
    private Map<String, Object> params;
    private SuccessCallback dataCallback;
    private FailureCallback errorCallback;
    private FinishCallback completeCallback;
    private String apiPath;
    private String url;
    /**
     * sid has no constructor parameter. The signed POST fills it on first use, and later executes
     * of the same object reuse that value.
     */
    private String sid;
    private String savePath;
    private DownloadCallback downloadCallback;

    public ApiRequest(String apiPath, String url, Map<String, Object> params,
                      SuccessCallback dataCallback, FailureCallback errorCallback, ErrorCallback connectCallback,
                      FinishCallback completeCallback, String savePath, DownloadCallback downloadCallback) {
        this.connectCallback = connectCallback;

        this.params = params;

        this.dataCallback = dataCallback;

        this.errorCallback = errorCallback;

        this.completeCallback = completeCallback;

        this.apiPath = apiPath;
        this.savePath = savePath;
        this.url = url;
        this.downloadCallback = downloadCallback;
    }

    public static RequestBuilder2 newBuilder() {
        return new RequestBuilder2();
    }

    private void execute(RequestType requestType) {
        //创建
        ApiService apiService;
        // A null or empty apiPath selects the default base URL; otherwise apiPath is itself the
        // base URL.
        if (TextUtils.isEmpty(apiPath)) {
            apiService = ApiClient.getInstance().createDefault();
        } else {
            apiService = ApiClient.getInstance()
                    .createService(apiPath);
        }

        Call<String> strCall = null;

        // completeCallback.onCancel() runs once, before the call is created, for every request
        // type.
        if (completeCallback != null) {
            completeCallback.onCancel();
        }

        // DELETE, POST and PUT use url as a full or relative URL, while GET puts it into the
        // "/{path}" template.
        switch (requestType) {
            case DELETE:
                strCall = apiService.deleteUrl(url, params);
                break;

            case POST:
                strCall = apiService.postUrl(url, params);
                break;

            case PUT:
                strCall = apiService.putUrl(url, params);
                break;

            case GET:
                strCall = apiService.getPath(url, params);
                break;

            case POST_BY_SIGN:
                // With no sid, the stored "sid" preference is used, falling back to "public".
                if (TextUtils.isEmpty(sid)) {
                    sid = PreferenceStore.getInstance(AppContext.getInstance().getContext()).getStringOr("sid", "public");
                }
                // 添加签名到请求体
                if (!params.containsKey("sign_flag")) {
                    params.put("sign_flag", "KHDIW");
                }
                // The "KEY_NEW_SIGN" query value is the marker SignInterceptor looks for; without
                // it the request would go out unsigned.
                strCall = apiService.postBySign(url, sid, params, "KEY_NEW_SIGN");

                break;

            case POST_BY_SIGN_NO_SID:

                // 添加签名到请求体
                if (!params.containsKey("sign_flag")) {
                    params.put("sign_flag", "KHDIW");
                }
                strCall = apiService.postBySignNoSid(url, params, "KEY_NEW_SIGN");
                break;

            case DOWNLOAD:
                // Downloads need the raw ResponseBody instead of a String, so they get their own
                // call and return here, leaving strCall null.
                Call<ResponseBody> fileCall = apiService.getUrl(url, params);
                if (downloadCallback != null) {
                    fileCall.enqueue(downloadCallback);
                } else {
                    fileCall.enqueue(new FileDownloadCallback(dataCallback, errorCallback, connectCallback, completeCallback, savePath));
                }
                return;
        }

        strCall.enqueue(new ResponseCallback(dataCallback, errorCallback, connectCallback, completeCallback));

    }

    public void postBySign() {
        execute(RequestType.POST_BY_SIGN);
    }

    public void postBySignNoSid() {
        execute(RequestType.POST_BY_SIGN_NO_SID);
    }
}
