/*
 * Adapts a Retrofit String call to four optional listeners. Success gets the body, error gets the
 * HTTP code and message, and failure gets the throwable's message.
 */
package app.net.callback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResponseCallback implements Callback<String> {

    private SuccessCallback successCallback;
    private FailureCallback failureCallback;
    private ErrorCallback errorCallback;
    private FinishCallback finishCallback;

    public ResponseCallback(SuccessCallback successCallback, FailureCallback failureCallback, ErrorCallback errorCallback, FinishCallback finishCallback) {
        this.successCallback = successCallback;
        this.failureCallback = failureCallback;
        this.errorCallback = errorCallback;
        this.finishCallback = finishCallback;
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        if (null != failureCallback) {
            failureCallback.onFailure(t.getMessage());
        }

        if (null != finishCallback) {
            finishCallback.onFinish();
        }
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        // Non-2xx responses go to errorCallback, not failureCallback. Retrofit's onFailure covers
        // calls that produced no response at all.
        if (response.isSuccessful()) {
            if (null != successCallback) {
                successCallback.onSuccess(response.body());
            }
        } else {
            if (null != errorCallback) {
                errorCallback.onError(response.code(), response.message());
            }
        }

        // onFinish runs after either branch, and also after onFailure, so it marks the end of
        // every completed call. onCancel is never invoked here.
        if (null != finishCallback) {
            finishCallback.onFinish();
        }
    }
}
