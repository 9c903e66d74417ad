/*
 * Reads and writes the device's profile mode. loadProfile looks up the local config under key
 * "KEY_PROFILES_MODE" for the device's did on an IO thread and hands it to the view on the main
 * thread. sendProfileMode sends the mode to the server as a command. When the reply code is 200 it
 * saves the mode under the same key, so the next load shows it. Each pipeline is registered under
 * its own name with registerSubscription.
 */
package com.lanlerio.aqsh.profile;

import com.lanlerio.aqsh.data.dao.DeviceConfigDao;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.data.subscriber.ResponseCodeChecker;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.DeviceConfig;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseCmdResponse;

import lib.common.stats.Analytics;
import app.api.ApiClient;
import app.command.CommandUrls;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ProfilePresenter extends BaseAction<ProfileView> implements ProfileAction {

    private DeviceConfigDao deviceConfigDao;

    public ProfilePresenter(ProfileView view) {
        super(view);

        if(deviceConfigDao == null) {
            deviceConfigDao = new DeviceConfigDao();
        }
    }



    @Override
    public void loadProfile(Device device) {
        registerSubscription("loadProfile", Observable.just(device)
                .map(new Func1<Device, DeviceConfig>() {
                    @Override
                    public DeviceConfig call(Device device) {
                        // Whatever the DAO returns is passed on as-is; ProfileActivity.showConfig
                        // ignores a null config, leaving its default selection.
                        return deviceConfigDao.findByDidAndKey(device.did, "KEY_PROFILES_MODE");
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<DeviceConfig>() {
                    @Override
                    public void onNext(DeviceConfig config) {
                        super.onNext(config);
                        mView.showConfig(config);
                    }
                }));
    }

    @Override
    public void sendProfileMode(final Device device, final int mode) {

        Analytics.init(mView.getContext());

        // The command targets the did of the app's current device, while the cache below is keyed
        // by the did of the device argument. ProfileActivity passes the current device, so both
        // match there.
        Observable<BaseCmdResponse> observable = ApiClient.sendBaseCommand(CommandUrls.buildCommandD57(mView.getApp().getCurrentDevice().did, mode));

        registerSubscription("profile", observable

                .map(new ResponseCodeChecker<BaseCmdResponse>())
                .map(new Func1<BaseCmdResponse, BaseCmdResponse>() {
                    @Override
                    public BaseCmdResponse call(BaseCmdResponse response) {
                        // Runs on the IO thread because of subscribeOn below. The mode is saved
                        // only for code 200, so a failed send leaves the previously stored mode in
                        // place.
                        if (response.code == 200) {
                            DeviceConfig config = new DeviceConfig();
                            config.key = "KEY_PROFILES_MODE";
                            config.did = device.did;
                            config.value = String.valueOf(mode);

                            // Saving under the same did and key means a later loadProfile returns
                            // this mode.
                            deviceConfigDao.saveOrUpdate(config);
                        }

                        return response;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((new NetworkSubscriber<BaseCmdResponse>(mView) {
                    @Override
                    public void onNext(BaseCmdResponse status) {
                        super.onNext(status);

                        // The user sees success only for code 200; any other code reaching onNext
                        // shows the failure message.
                        if (status.code == 200) {

                            mView.showShortMessage(R.string.send_successfully);


                        } else {
                            mView.showShortMessage(R.string.send_failed);
                        }
                    }
                })));
    }
}
