/*
 * Sends a locate command for one device and reports the outcome with toasts and, on success,
 * through ActionCallback.onLocated. execute uses the device given to setDevice or, if none is
 * stored yet, the one from getDevice, and then calls requestLocation. requestLocation shows
 * progress, sends the command on an IO thread and handles the reply on the main thread. It hides
 * the loading indicator on both the reply path and the error path.
 */
package com.lanlerio.aqsh.map.action;

import android.content.Context;

import com.lanlerio.aqsh.exception.StateException;
import com.lanlerio.aqsh.exception.TokenException;
import com.lanlerio.aqsh.device.rules.DeviceModelRules;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.data.subscriber.ResponseCodeChecker;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseCmdResponse;
import com.lanlerio.util.log.LogHelper;

import app.api.ApiClient;
import app.command.CommandUrls;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LocateDeviceAction extends MapAction {

    /**
     * Device to locate; once it is set, later execute calls reuse it instead of asking getDevice
     * again.
     */
    private Device device4;

    public LocateDeviceAction(Context context, ActionCallback listener) {
        super(context, R.drawable.map_icon_location_device_positon, listener);
    }

    @Override
    public void execute() {
        if(device4 == null) {
            device4 = getDevice();
        }
        requestLocation(device4, false);
    }

    @Override
    public int getType() {
        return 4;
    }

    /**
     * isSleepMode only changes the error path: with a TokenException it logs instead of showing
     * the offline toast.
     */
    public void requestLocation(final Device device, final boolean isSleepMode) {
        // A failure to show progress is printed and ignored, so the command is still sent.
        try {
            showProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Work is subscribed on the IO scheduler and observed on the main thread, so the toasts
        // and listener calls below run on the UI thread.
        addSubscription("locationDevice", ApiClient.sendBaseCommand(CommandUrls.buildCommandD3(device.getDid(), device.model))
                .map(new ResponseCodeChecker<BaseCmdResponse>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseCmdResponse>() {
                    @Override
                    public void onNext(BaseCmdResponse o) {
                        super.onNext(o);
                        hideLoading();
                        // NT-family models show a cached-command result and always call onLocated.
                        // Other models succeed only on code 200, and code is checked before
                        // status. Example: code 500 with status 601 shows the offline toast and
                        // calls no listener.
                        if (DeviceModelRules.isNtFamily(device.model)) {
                            showCmdResult(o.code);
                            if(listener != null) {
                                listener.onLocated(device);
                            }
                        } else if (o.code == 200) {
                            showShortToastRes(R.string.location_success);
                            if (listener != null) {
                                listener.onLocated(device);
                            }
                        } else if (o.status == 601) {
                            showShortToastRes(R.string.device_out_of_line);
                        } else {
                            showShortToastRes(R.string.send_failed);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        hideLoading();
                        // TokenException is shown as device offline, StateException as a send
                        // failure, and anything else as a generic failure.
                        if (e instanceof TokenException) {
                            if (isSleepMode) {
                                // 休眠模式不需要弹离线提示
                                LogHelper.info("休眠模式主动定位不弹离线提示");
                            } else {
                                showShortToastRes(R.string.device_out_of_line);
                            }
                        } else if (e instanceof StateException) {
                            showShortToastRes(R.string.send_failed);
                        } else {
                            showShortToastRes(R.string.failed);
                        }
                    }
                }));
    }

    public void setDevice(Device device4) {
        this.device4 = device4;
    }

    /**
     * 显示命令结果
     *
     * @param code 结果类型
     */
    public void showCmdResult(int code) {
        // Only code 200 counts as success; every other code shows the failure message.
        if (code == 200) {
            showShortToastRes(R.string.cache_cmd_success);
        } else {
            showShortToastRes(R.string.cache_cmd_fail);
        }
    }
}
