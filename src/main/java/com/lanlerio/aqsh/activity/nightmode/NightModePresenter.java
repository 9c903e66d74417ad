/*
 * Talks to the server for the night mode screen. loadSwitchs fetches all switch states of a device
 * and pushes them to the view. saveSettings encodes every switch plus the night mode value into
 * one string and posts it. Both show a loading dialog first, run the request on the io scheduler,
 * close the dialog when the stream terminates and deliver the result on the main thread. Switch
 * type 10 stands for night mode in both directions.
 */
package com.lanlerio.aqsh.activity.nightmode;

import com.lanlerio.aqsh.data.dao.DeviceSwitchDao;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.DeviceSwitch;
import com.lanlerio.aqsh.events.DeviceActionEvent;
import com.lanlerio.aqsh.switchs.action.SwitchOption;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.securitysdk.response.FindDeviceSwitchResponse;
import com.lanlerio.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiClient;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class NightModePresenter extends BaseAction<NightModeView> implements NightModeAction {

    NightModePresenter(NightModeView view) {
        super(view);
    }

    @Override
    public void loadSwitchs(Device device) {
        mView.showLoadingDialog("");
        registerSubscription("findSwitchs", ApiClient.getDeviceSwitch(device.didId, device.did)
                .map(new Func1<FindDeviceSwitchResponse, List<DeviceSwitch>>() {
                    @Override
                    public List<DeviceSwitch> call(FindDeviceSwitchResponse response) {
                        // Only status 1 is turned into a list; any other status maps to null,
                        // which applyDeviceSwitchs treats as nothing to apply.
                        if (response.status == 1) {
                            List<FindDeviceSwitchResponse.DeviceSwitchInfo> data = response.getData();
                            List<DeviceSwitch> list = new ArrayList<>(data.size());
                            new DeviceSwitchDao();
                            DeviceSwitch ds;
                            // Each server entry becomes a DeviceSwitch that carries its did, type
                            // and status.
                            for (FindDeviceSwitchResponse.DeviceSwitchInfo info : data) {
                                ds = new DeviceSwitch();
                                ds.did = info.getDid();
                                ds.type = info.getType();
                                ds.status = info.getStatus();
                                list.add(ds);
                            }

                            return list;
                        } else {
                            return null;
                        }
                    }
                }).doOnTerminate(new Action0() {
            @Override
            public void call() {
                // doOnTerminate runs on both completion and error, so the loading dialog is closed
                // in either case.
                mView.closeDialog();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<DeviceSwitch>>() {
                    @Override
                    public void onNext(List<DeviceSwitch> list) {
                        super.onNext(list);
                        mView.applyDeviceSwitchs(list);

                        // Night mode defaults to checked, and a type 10 entry overrides it with
                        // its status. If there are several type 10 entries, the last one wins. A
                        // null list, or one without type 10, leaves the switch on.
                        mView.setSwitchChecked(1);
                        if (list != null) {
                            for (DeviceSwitch ds : list) {
                                if (ds.type == 10) {
                                    mView.setSwitchChecked(ds.status);
                                }
                            }
                        }
                    }
                }));
    }

    @Override
    public void saveSettings(final String index, List<SwitchOption> switchList) {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < switchList.size(); i++) {
            // Encodes each option as type-status followed by a comma, e.g. WeChat on and QQ off
            // give "3-1,5-0,". The night mode value is appended last as type 10, which makes
            // "3-1,5-0,10-1," when index is "1".
            builder.append(switchList.get(i).type).append("-").append(switchList.get(i).enabled ? 1 : 0).append(",");
        }
        builder.append("10-").append(index).append(",");

        mView.showLoadingDialog();

        registerSubscription("updateDeviceSwitch", ApiClient.postThreeStrings(mView.getApp().getCurrentDevice().didId, mView.getApp().getCurrentDevice().did, builder.toString())
                .subscribeOn(Schedulers.io()).doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        mView.closeDialog();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetworkSubscriber<BaseResponse>(mView) {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);
                        // A success on a Turkish locale gets a fixed Turkish message; every other
                        // case shows the message from the server.
                        if (baseResponse.status == 1 && AppUtils.isLanguage("tr", mView.getContext())) {
                            mView.showShortToast("Ayarlandı");
                        } else {
                            mView.showShortToast(baseResponse.message);
                        }

                        //1. 表示修改开关状态成功
                        if (baseResponse.status == 1) {
                            mView.onSetSuccess();

                            // index must parse as an integer here; the activity only ever passes
                            // "1" or "0".
                            DeviceActionEvent.sendDeviceIndex(Integer.valueOf(index));
                        } else {
                            //失败
                            mView.restoreSwitchChecked();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A network or processing error also undoes the user's tap on the night
                        // mode switch.
                        mView.restoreSwitchChecked();
                    }
                }));
    }
}
