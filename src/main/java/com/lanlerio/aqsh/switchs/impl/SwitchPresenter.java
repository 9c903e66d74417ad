/*
 * Keeps a device's switch states in step between the server, the local DeviceSwitchDao store and a
 * SwitchListView. loadSwitches shows what is stored locally, findSwitches shows the server's list
 * and saves each entry, and upSwitches sends the changed options and writes them back locally on
 * success. Each chain works on the io scheduler, delivers on the main thread and is registered
 * under its own key. Switches are matched by type within one device's did.
 */
package com.lanlerio.aqsh.switchs.impl;

import com.lanlerio.aqsh.data.dao.DeviceSwitchDao;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.DeviceSwitch;
import com.lanlerio.aqsh.data.entity.Setting;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.switchs.action.SwitchListView;
import com.lanlerio.aqsh.switchs.action.SwitchOption;
import com.lanlerio.aqsh.switchs.action.SwitchView;
import com.lanlerio.aqsh.ui.setting.presenter.SettingPresenter;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.util.AppUtils;
import app.api.ApiClient;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.securitysdk.response.FindDeviceSwitchResponse;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SwitchPresenter extends SettingPresenter<SwitchListView> implements SwitchView {

    public SwitchPresenter(SwitchListView view) {
        super(view);
    }

    /**
     * Returns the stored switch whose type matches the option, or a new one for this did and type,
     * with status set to 1 or 0 from enabled. A found entry is the list's own object and is
     * changed in place. Example: an enabled option of type 3 with no stored type 3 gives a new
     * switch with type 3 and status 1.
     */
    private DeviceSwitch findOrCreateSwitch(List<DeviceSwitch> ds, Device device, final SwitchOption item) {
        DeviceSwitch deviceSwitch = null;
        if (ds != null && !ds.isEmpty()) {
            for (DeviceSwitch ds1 : ds) {
                if (ds1.type == item.type) {
                    deviceSwitch = ds1;
                    break;
                }
            }
        }
        if (deviceSwitch == null) {
            deviceSwitch = new DeviceSwitch();
            deviceSwitch.did = device.did;
            deviceSwitch.type = item.type;
        }

        deviceSwitch.status = item.enabled ? 1 : 0;
        return deviceSwitch;
    }

    @Override
    public void loadSwitches(Device device) {
        // The DAO read sits inside map so it runs on the io scheduler rather than the caller's
        // thread.
        registerSubscription("loadSwitchs", Observable.just(device)
                .map(new Func1<Device, List<DeviceSwitch>>() {
                    @Override
                    public List<DeviceSwitch> call(Device device) {
                        DeviceSwitchDao dao = new DeviceSwitchDao();
                        return dao.listByDid(device.did);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<DeviceSwitch>>() {
                    @Override
                    public void onNext(List<DeviceSwitch> list) {
                        super.onNext(list);
                        mView.showSwitches(list);
                    }
                }));
    }

    @Override
    public void findSwitches(final Device device) {
        registerSubscription("findSwitchs", ApiClient.getDeviceSwitch(
                device.didId, device.did)
                .map(new Func1<FindDeviceSwitchResponse, List<DeviceSwitch>>() {
                    @Override
                    public List<DeviceSwitch> call(FindDeviceSwitchResponse response) {
                        // Only a response with status 1 is converted; each entry is saved locally
                        // as it is built, so the store matches what is shown.
                        if (response.status == 1) {
                            List<FindDeviceSwitchResponse.DeviceSwitchInfo> did_switches = response.getData();
                            List<DeviceSwitch> ds = new ArrayList<>(did_switches.size());
                            DeviceSwitchDao dao = new DeviceSwitchDao();
                            for (FindDeviceSwitchResponse.DeviceSwitchInfo switc : did_switches) {
                                DeviceSwitch deviceSwitch = new DeviceSwitch();
                                deviceSwitch.did = switc.getDid();
                                deviceSwitch.type = switc.getType();
                                deviceSwitch.status = switc.getStatus();
                                dao.saveOrUpdateStatus(deviceSwitch);
                                ds.add(deviceSwitch);
                            }
                            return ds;
                        }
                        // Any other status emits null, which onNext passes straight on to
                        // showSwitches.
                        return null;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<DeviceSwitch>>() {
                    @Override
                    public void onNext(List<DeviceSwitch> list) {
                        super.onNext(list);
                        mView.showSwitches(list);
                    }
                }));
    }

    @Override
    public void upSwitches(final Device device, final List<SwitchOption> options, Setting setting, final int minutes) {
        // Order: update the do-not flag, then post the built switch string if the device has an
        // extended mode; the last response is then persisted and shown.
        registerSubscription("upSwitchs", Observable
                .just(device)
                .flatMap(new Func1<Device, Observable<BaseResponse>>() {
                    @Override
                    public Observable<BaseResponse> call(final Device device) {

                        StringBuilder sb = new StringBuilder();
                        boolean doNot = false;
                        // Each option with a nonzero type adds a type-flag pair, and type 0
                        // carries the do-not flag, the last one winning if several are given.
                        // Example: types 3 on, 5 off and 0 on give 3-1,5-0, with doNot true.
                        for (SwitchOption item : options) {
                            if (item.type != 0) {
                                sb.append(item.type).append('-').append(item.enabled ? 1 : 0).append(',');
                            } else
                                doNot = item.enabled;
                        }

                        // With minutes 30 this adds 10-30, giving 3-1,5-0,10-30, in the example
                        // above; each pair ends with a comma.
                        if (DeviceStatusUtils.isYjEnabled(device)) {
                            sb.append("10-").append(minutes).append(",");
                        }

                        // Without a setting, -1 is sent as the setting id.
                        return ApiClient.updateDeviceFlagBool(setting != null ? setting.settingId : -1L, device.did, device.didId, doNot)
                                .flatMap(new Func1<BaseResponse, Observable<BaseResponse>>() {
                                    @Override
                                    public Observable<BaseResponse> call(BaseResponse response) {
                                        // Devices without an extended mode skip the second request
                                        // and the flag response is passed on; otherwise the posted
                                        // string's response replaces it, whatever the first status
                                        // was.
                                        if (!DeviceStatusUtils.hasAnyExtendedMode(device)) {
                                            return Observable.just(response);
                                        }
                                        return ApiClient.postThreeStrings(device.didId, device.did, sb.toString());
                                    }
                                });
                    }
                })
                .map(new Func1<BaseResponse, BaseResponse>() {
                    @Override
                    public BaseResponse call(BaseResponse response) {
                        // Local rows change only after a status 1 result; the stored list is read
                        // once so findOrCreateSwitch can reuse existing rows. Type 0 is skipped
                        // since it went to the flag request, not into the switch string.
                        if (response.status == 1) {
                            DeviceSwitchDao dao = new DeviceSwitchDao();
                            List<DeviceSwitch> ds = dao.listByDid(device.did);
                            for (SwitchOption item : options) {
                                if (item.type != 0) {
                                    dao.updateStatus(findOrCreateSwitch(ds, device, item));
                                }
                            }
                        }
                        return response;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetworkSubscriber<BaseResponse>(mView) {
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        // On success with Turkish as the app language a fixed Turkish message is
                        // shown; every other case, other successes included, shows the server's
                        // message.
                        if (response.status == 1
                                && AppUtils.isLanguage("tr", mView.getContext()))
                            mView.showShortToast("Ayarlama Başarılı");
                        else
                            mView.showShortToast(response.message);
                    }
                }));
    }
}
