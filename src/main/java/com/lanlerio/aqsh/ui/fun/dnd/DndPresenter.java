/*
 * Presents do-not-disturb time slots for the current device and saves changes to them. On create
 * it reads the cached setting and then fetches the device's setting; both pass through
 * SettingRequests.mergeCachedSetting() and reach the view through showSetting. saveClassMode sends
 * a device command with three legacy slots and updates the stored record only after that command
 * succeeds. updateNewDnd sends four new-style slots with their open flags in a single call. On
 * status 1, both save paths copy the new values into oldSetting and save it through SettingDao.
 * Each stream runs on the io scheduler, delivers on the main thread, and is registered under its
 * own key.
 */
package com.lanlerio.aqsh.ui.fun.dnd;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.Setting;
import com.lanlerio.aqsh.data.dao.SettingDao;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.data.subscriber.ResponseCodeChecker;
import com.lanlerio.aqsh.data.subscriber.StatusSubscriber;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.aqsh.utils.request.SettingRequests;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseCmdResponse;
import com.lanlerio.securitysdk.response.BaseResponse;

import app.api.ApiClient;
import app.command.CommandUrls;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Every method reads the device from mView.getApp().getCurrentDevice() when it runs, so results
 * follow whichever device is current at the time of the call.
 */
public class DndPresenter extends BaseAction<DndView> {

    public DndPresenter(DndView dndView) {
        super(dndView);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both loads start together as independent subscriptions with no ordering between them.
        // Each onNext calls showSetting, so whichever emits last decides what the view shows.
        loadSettingByDid();
        loadDeviceSetting();
    }

    /**
     * Uses only the current device's did as the key, unlike loadDeviceSetting, which also needs
     * didId. The result is merged and shown the same way.
     */
    private void loadSettingByDid() {
        Subscription subscription = SettingRequests.loadCachedSetting(mView.getApp().getCurrentDevice().did)
                .map(SettingRequests.mergeCachedSetting())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Setting>() {
                    @Override
                    public void onNext(Setting setting) {
                        super.onNext(setting);
                        mView.showSetting(setting);
                    }
                });
        registerSubscription("loadSettingInfo", subscription);
    }

    private void loadDeviceSetting() {
        final Device device = mView.getApp().getCurrentDevice();
        // Needs both didId and did from the captured device. The result goes through the same
        // merge as the cached load.
        Subscription subscription = SettingRequests.findSetting(device.didId, device.did)
                .map(SettingRequests.mergeCachedSetting())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Setting>() {
                    @Override
                    public void onNext(Setting setting) {
                        super.onNext(setting);
                        mView.showSetting(setting);
                    }
                });
        registerSubscription("findSettingInfo", subscription);
    }

    /**
     * 保存设备当前的上课模式
     */
    public void saveClassMode(final Setting oldSetting, final Setting newSetting) {

        mView.showLoadingDialog();

        // Each slot sent is the slot text when its open flag is set, or Setting.DEFAULT_TIME_SLOT
        // when it is closed. For example, with dnd1open true and the other two flags false, the
        // command carries dnd1 followed by two DEFAULT_TIME_SLOT values. The same three values are
        // computed again for updateMemberInfo, so the command and the record update carry the same
        // slots.
        Subscription subscription = ApiClient.sendBaseCommand(
                CommandUrls.buildCommandD20(
                        mView.getApp().getCurrentDevice().did,
                        newSetting.dnd1open ? newSetting.dnd1 : Setting.DEFAULT_TIME_SLOT,
                        newSetting.dnd2open ? newSetting.dnd2 : Setting.DEFAULT_TIME_SLOT,
                        newSetting.dnd3open ? newSetting.dnd3 : Setting.DEFAULT_TIME_SLOT
                )).map(new ResponseCodeChecker<>())
                .flatMap(new Func1<BaseCmdResponse, Observable<BaseResponse>>() {
                    @Override
                    public Observable<BaseResponse> call(BaseCmdResponse responseCmd) {
                        // Any command reply code other than 200 throws here. That ends the stream
                        // with an error before updateMemberInfo is called, so the stored record
                        // changes only after the device command succeeds.
                        if (responseCmd.code != 200) {
                            throw new RuntimeException();
                        } else {
                            // A null oldSetting sends -1 as the setting id; otherwise its existing
                            // settingId is sent.
                            return ApiClient.updateMemberInfo(
                                    oldSetting == null ? -1 : oldSetting.settingId,
                                    mView.getApp().getCurrentDevice().did,
                                    mView.getApp().getCurrentDevice().didId,
                                    newSetting.dnd1open ? newSetting.dnd1 : Setting.DEFAULT_TIME_SLOT,
                                    newSetting.dnd2open ? newSetting.dnd2 : Setting.DEFAULT_TIME_SLOT,
                                    newSetting.dnd3open ? newSetting.dnd3 : Setting.DEFAULT_TIME_SLOT
                            );
                        }
                    }
                })
                .map(new Func1<BaseResponse, BaseResponse>() {
                    @Override
                    public BaseResponse call(BaseResponse baseResponse) {
                        // Status 1 marks success, and only then are the six dnd fields copied from
                        // newSetting into oldSetting and saved. This map sits ahead of subscribeOn
                        // and observeOn, so the copy and the SettingDao save run on the io thread,
                        // not the main thread.
                        if (baseResponse.status == 1) {
                            oldSetting.dnd1 = newSetting.dnd1;
                            oldSetting.dnd2 = newSetting.dnd2;
                            oldSetting.dnd3 = newSetting.dnd3;
                            oldSetting.dnd1open = newSetting.dnd1open;
                            oldSetting.dnd2open = newSetting.dnd2open;
                            oldSetting.dnd3open = newSetting.dnd3open;
                            new SettingDao().save(oldSetting);
                        }
                        return baseResponse;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetworkSubscriber<BaseResponse>(mView) {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);
                        // The server's message is toasted for every status. Only status 1 redraws
                        // the view, using oldSetting, which by then holds the new values.
                        mView.showShortToast(baseResponse.message);
                        if (baseResponse.status == 1) {
                            mView.showSetting(oldSetting);
                        }
                    }
                });

        registerSubscription("saveClassMode", subscription);
    }

    public void updateNewDnd(final Setting oldSetting, final Setting newSetting) {
        mView.showLoadingDialog();
        // Sends all four new-style slots in one updateDeviceParams call, with no device command
        // first. Any slot that StringHelper.isNotEmpty rejects is replaced by
        // Setting.DEFAULT_TIME_SLOT_NEW.
        Subscription subscription = ApiClient.updateDeviceParams(
                mView.getApp().getCurrentDevice().did,
                mView.getApp().getCurrentDevice().didId,
                StringHelper.isNotEmpty(newSetting.new_dnd1) ? newSetting.new_dnd1 : Setting.DEFAULT_TIME_SLOT_NEW,
                StringHelper.isNotEmpty(newSetting.new_dnd2) ? newSetting.new_dnd2 : Setting.DEFAULT_TIME_SLOT_NEW,
                StringHelper.isNotEmpty(newSetting.new_dnd3) ? newSetting.new_dnd3 : Setting.DEFAULT_TIME_SLOT_NEW,
                StringHelper.isNotEmpty(newSetting.new_dnd4) ? newSetting.new_dnd4 : Setting.DEFAULT_TIME_SLOT_NEW,
                newSetting.new_dnd1_open == 2 ? 2 : 1,
                newSetting.new_dnd2_open == 2 ? 2 : 1,
                newSetting.new_dnd3_open == 2 ? 2 : 1,
                newSetting.new_dnd4_open == 2 ? 2 : 1
        )
                .map(new Func1<BaseResponse, BaseResponse>() {
                    @Override
                    public BaseResponse call(BaseResponse baseResponse) {
                        // Same copy-and-save as in saveClassMode, here for the four new slots and
                        // their flags, and it also runs on the io thread. The raw strings and
                        // flags are copied, not the defaulted or normalised values that were sent.
                        if (baseResponse.status == 1) {
                            oldSetting.new_dnd1 = newSetting.new_dnd1;
                            oldSetting.new_dnd2 = newSetting.new_dnd2;
                            oldSetting.new_dnd3 = newSetting.new_dnd3;
                            oldSetting.new_dnd4 = newSetting.new_dnd4;
                            oldSetting.new_dnd1_open = newSetting.new_dnd1_open;
                            oldSetting.new_dnd2_open = newSetting.new_dnd2_open;
                            oldSetting.new_dnd3_open = newSetting.new_dnd3_open;
                            oldSetting.new_dnd4_open = newSetting.new_dnd4_open;
                            new SettingDao().save(oldSetting);
                        }
                        return baseResponse;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new StatusSubscriber<BaseResponse>(mView) {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        // Status 1 shows success and enables saving. Status 2 reports the device
                        // as offline and disables saving. Any other status is first handled by
                        // StatusSubscriber's own onNext, then saving is disabled.
                        switch (baseResponse.status) {
                            case 1:
                                mView.showShortToast(R.string.set_success);
                                mView.showSetting(oldSetting);
                                mView.setSaveEnabled(true);
                                break;
                            case 2:
                                mView.showShortToast(R.string.device_off_online);
                                mView.setSaveEnabled(false);
                                break;
                            default:
                                super.onNext(baseResponse);
                                mView.setSaveEnabled(false);
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request also leaves the save control disabled.
                        super.onError(e);
                        mView.setSaveEnabled(false);
                    }
                });

        registerSubscription("updateDndNew", subscription);
    }

}
