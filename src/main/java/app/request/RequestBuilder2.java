/*
 * Collects request settings through chained setters and hands them to a new ApiRequest in build().
 * Repeated builds each create a new ApiRequest sharing the same params map.
 */
package app.request;

import java.util.Map;

import app.net.callback.ErrorCallback;
import app.net.callback.FailureCallback;
import app.net.callback.FinishCallback;
import app.net.callback.SuccessCallback;
import app.net.download.DownloadCallback;

/**
 * 构造请求体
 */
public class RequestBuilder2 {
    private String apiPath;
    private String url;
    private Map<String, Object> params;
    private SuccessCallback successCallback;
    private FailureCallback failureCallback;
    private ErrorCallback errorCallback;
    private FinishCallback finishCallback;
    private String savePath;
    private DownloadCallback downloadCallback;

    /**
     * Callbacks are matched by type. The ErrorCallback set here becomes ApiRequest's
     * connectCallback, and the FailureCallback becomes its errorCallback. Fields with no setter
     * are passed as null.
     */
    public ApiRequest build() {
        return new ApiRequest(apiPath, url, params, successCallback, failureCallback, errorCallback, finishCallback, savePath, downloadCallback);
    }

    public RequestBuilder2 setErrorCallback(ErrorCallback callback) {
        this.errorCallback = callback;
        return this;
    }

    public RequestBuilder2 setFailureCallback(FailureCallback callback) {
        this.failureCallback = callback;
        return this;
    }

    /**
     * The cast copies nothing: the caller's map itself is stored, and signed requests later put
     * sign_flag into it.
     */
    @SuppressWarnings("unchecked")
    public RequestBuilder2 setParams(Map<String, ?> params) {
        this.params = (Map<String, Object>) params;
        return this;
    }

    public RequestBuilder2 setSuccessCallback(SuccessCallback callback) {
        this.successCallback = callback;
        return this;
    }

    /**
     * The name goes into url, the path joined to the base URL, not into apiPath.
     */
    public RequestBuilder2 setApiName(String url) {
        this.url = url;
        return this;
    }
}
