/*
 * Uploads the automatic temperature measurement settings for the current device and turns the
 * server reply into feedback on the view. uploadSetting shows a loading message, builds the
 * parameter map and posts it as a signed request. Each callback closes the loading message and
 * shows a toast. Only a status-1 reply hands the values back to the screen through
 * finishWithResult.
 */
package com.lanlerio.aqsh.temp.autoMeasure;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.util.log.LogHelper;

import app.api.ApiClient;
import app.request.ApiRequest;
import app.net.callback.ErrorCallback;
import app.net.callback.FailureCallback;
import app.net.callback.JsonResponseCallback;

import java.util.HashMap;

class AutoMeasureActionImpl extends BaseAction<AutoMeasureView> implements AutoMeasureAction {
    AutoMeasureActionImpl(AutoMeasureView d) {
        super(d);
    }

    @Override
    public void uploadSetting(int autoMeasureOn, int measureHours) {
        // Final copies captured by the success callback, which passes the submitted values to
        // finishWithResult.
        final int autoMeasureOn2 = autoMeasureOn;
        final int measureHours2 = measureHours;
        mView.showLoadingMsg();
        final Device device = mView.getApp().getCurrentDevice();

        HashMap<String, Object> data = new HashMap<>();
        data.put("did", device.did);
        data.put("open", autoMeasureOn);
        data.put("hours", measureHours);
        data.put("language", ApiClient.getLanguage());
        // Current time in milliseconds, sent as a string.
        data.put("timestamppp", String.valueOf(System.currentTimeMillis()));

        ApiRequest.newBuilder()
                .setApiName("upBodytempSetInfo")
                .setParams(data)
                .setSuccessCallback(new JsonResponseCallback<BaseResponse>() {
                    @Override
                    protected void handleData(BaseResponse response) {
                        mView.closeLoadingMsg();
                        // Status 1 reports success and closes the screen with the new values.
                        // Status 2 reports the device as offline and keeps the screen open. Any
                        // other status reports a failure.
                        if (response.status == 1) {
                            mView.showShortToast(R.string.set_success);
                            mView.finishWithResult(autoMeasureOn2, measureHours2);

                        } else if (response.status == 2) {
                            mView.showShortToast(R.string.device_out_of_line);
                        } else {
                            mView.showShortToast(R.string.set_failed);
                        }
                    }
                })
                .setErrorCallback(new ErrorCallback() {
                    @Override
                    public void onError(int code, final String msg) {
                        LogHelper.info("MingHao upBodyTempSetInfo code=" + code + "msg=" + msg);

                        mView.closeLoadingMsg();
                        mView.showShortToast(R.string.set_failed);
                    }
                }).setFailureCallback(new FailureCallback() {
            @Override
            public void onFailure(String msg) {
                LogHelper.info("MingHao upBodyTempSetInfo msg=" + msg);

                mView.closeLoadingMsg();
                mView.showShortToast(R.string.set_failed);
            }
        }).build().postBySign();
    }
}
