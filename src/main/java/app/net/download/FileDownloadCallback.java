/*
 * Handles a Retrofit download call. A successful body's stream is written to savePath by a
 * background WriteFileTask, while HTTP errors and failures go to their listeners. Success is
 * reported with a null response string.
 */
package app.net.download;

import app.net.callback.ErrorCallback;
import app.net.callback.FailureCallback;
import app.net.callback.FinishCallback;
import app.net.callback.SuccessCallback;

import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class FileDownloadCallback implements DownloadCallback {

    private SuccessCallback successCallback;
    private FailureCallback failureCallback;
    private ErrorCallback errorCallback;
    private FinishCallback finishCallback;

    private String savePath;

    public FileDownloadCallback(SuccessCallback successCallback,
                                FailureCallback failureCallback,
                                ErrorCallback errorCallback,
                                FinishCallback finishCallback,
                                String savePath) {
        this.successCallback = successCallback;
        this.failureCallback = failureCallback;
        this.errorCallback = errorCallback;
        this.finishCallback = finishCallback;
        this.savePath = savePath;
    }

    /**
     * 将服务器返回的stream保存到本地
     */
    private void saveStream(InputStream inputStream) {

        // The task owns the stream from here and also receives finishCallback, so onFinish fires
        // only after a successful write.
        new WriteFileTask(inputStream, savePath, finishCallback).execute();
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // Unlike ResponseCallback, the failure and error paths never call onFinish.
        if (null != failureCallback) {
            failureCallback.onFailure(t.getMessage());
        }
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (response.isSuccessful()) {

            // The write runs asynchronously, so onSuccess below fires before the file is complete.
            // Code that reads the file should wait for onFinish.
            saveStream(response.body().byteStream());

            if (null != successCallback) {
                successCallback.onSuccess(null);
            }
        } else {

            if (null != errorCallback) {
                errorCallback.onError(response.code(), response.message());
            }
        }
    }
}
