/*
 * Drives the map screen's data: most methods start an RxJava request on the io scheduler, deliver
 * the result on the Android main thread and hand it to the MapView2 view, storing each
 * subscription through registerSubscription under a string key. Positions come from
 * DevicePositionRepository, settings from SettingRequests, GSM signal and phone changes from
 * ApiClient, and member events from the EventBus. loadSettings and queryWorkMode form a
 * cache-then-server chain. startCycledQuery and stopQueryLastPosition share the key
 * "startQueryLastPositionCycled", so the stop call targets the 20-second polling loop. getUser
 * caches the current user after its first call.
 */
package com.lanlerio.aqsh.map;

import com.lanlerio.aqsh.data.dao.SettingDao;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.event.EventBus;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.DevicePosition;
import com.lanlerio.aqsh.data.entity.Setting;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.events.MemberEvent;
import com.lanlerio.aqsh.main.home.HomeDataCache;
import com.lanlerio.aqsh.map.position.DevicePositionRepository;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.utils.request.SettingRequests;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.securitysdk.response.GSMSingalResponse;
import com.lanlerio.util.log.LogHelper;

import app.rx.action.AbstractResponseAction;
import app.rx.action.EmptyErrorAction;
import app.api.ApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MapPresenter extends BaseAction<MapView2> {

    private SettingDao model;
    /**
     * Filled lazily by getUser and then reused, so a later change of the app's current user is not
     * picked up here.
     */
    private User user;

    public MapPresenter(MapView2 view) {
        super(view);
        if (model == null) {
            model = new SettingDao();
        }
    }

    /**
     * Fetches the last position of the device and phone currently selected in the view and shows
     * it. It runs on each tick of startCycledQuery, so the selection is re-read every time.
     */
    private void queryLastPosition() {
        String phone = mView.getSelectedPhone();
        Device device = mView.getSelectedDevice();
        Subscription subscription = DevicePositionRepository.getInstance()
                .fetchLastPosition(device, phone, mView.getContext())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<DevicePosition>() {
                    @Override
                    public void onNext(DevicePosition position) {
                        super.onNext(position);
                        ((MapView2) mView).showDevicePosition(position);
                    }
                });
        // Every call registers under this same key, so each poll tick stores its new subscription
        // as findSelectedDeviceLastPosition.
        registerSubscription("findSelectedDeviceLastPosition", subscription);
    }

    /**
     * Server-side check reached from loadSettings when the cached interval is not 60000 or the
     * cache read fails. Errors go to EmptyErrorAction, so the view only hears about a successful
     * result.
     */
    private void queryWorkMode(Device selectedDevice) {
        Subscription subscription;
        subscription = SettingRequests.findSetting(selectedDevice.didId, selectedDevice.did)
                .map(SettingRequests.mergeCachedSetting())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractResponseAction<Setting>() {
                    @Override
                    public void accept(Setting setting) {
                        // Only an interval equal to 1000 * 60 (60000) triggers
                        // showDefaultInterval; any other value leaves the view unchanged.
                        if (setting.upinterval == 1000 * 60) {
                            ((MapView2) mView).showDefaultInterval();
                        }
                    }
                }, new EmptyErrorAction());
        registerSubscription("findWorkModeMode", subscription);
    }

    private User getUser() {
        if (user == null)
            user = mView.getApp().getCurrentUser();
        return user;
    }

    @Override
    public void onCreateView() {
        super.onCreateView();

        subscribeMemberChange();
    }

    private void subscribeMemberChange() {
        Subscription subscription = EventBus.getInstance().ofType(MemberEvent.class)
                .filter(new Func1<MemberEvent, Boolean>() {
                    @Override
                    public Boolean call(MemberEvent memberEvent) {
                        // Only events with code 106 pass; every other MemberEvent code on the bus
                        // is ignored by this screen.
                        return memberEvent.code == 106;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<MemberEvent>() {
                    @Override
                    public void onNext(MemberEvent memberEvent) {
                        super.onNext(memberEvent);
                        LogHelper.info("位置会员开启成功:" + memberEvent.text);
                        ((MapView2) mView).onMemberChanged(memberEvent);
                    }
                });
        registerSubscription("MemberChangeEvent", subscription);
    }

    /**
     * Loads the positions cached for the current user and pushes them to the view as a map keyed
     * by device id.
     */
    public void loadLastPositionByMore() {
        Subscription subscription = DevicePositionRepository.getInstance()
                .fetchCachedPositions(getUser(), mView.getContext())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<DevicePosition>>() {
                    @Override
                    public void onNext(List<DevicePosition> devicePositions) {
                        super.onNext(devicePositions);
                        // Null entries and entries without a did are dropped. If two positions
                        // share a did, the later one in the list overwrites the earlier. An empty
                        // list still reaches the view as an empty map.
                        Map<String, DevicePosition> positions = new HashMap<>();
                        for (DevicePosition position : devicePositions) {
                            if (position != null && position.did != null) {
                                positions.put(position.did, position);
                            }
                        }
                        ((MapView2) mView).showLastPositions(positions);
                    }
                });
        registerSubscription("loadLastPositionByMore", subscription);
    }

    /**
     * Cancels the polling loop started by startCycledQuery through their shared registration key.
     */
    public void stopQueryLastPosition() {
        unRegisterSubscription("startQueryLastPositionCycled");
    }

    /**
     * Needs a current device on the app, because its did is read at once. The resulting list is
     * keyed by did the same way as in loadLastPositionByMore.
     */
    public void loadAllLastPosition() {
        Device selectedDevice = mView.getApp().getCurrentDevice();

        Subscription subscription = DevicePositionRepository.getInstance()
                .fetchAllLastPositions(getUser(), mView.getContext(), selectedDevice.did)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<DevicePosition>>() {
                    @Override
                    public void onNext(List<DevicePosition> devicePositions) {
                        super.onNext(devicePositions);
                        Map<String, DevicePosition> positions = new HashMap<>();
                        for (DevicePosition position : devicePositions) {
                            if (position != null && position.did != null) {
                                positions.put(position.did, position);
                            }
                        }
                        ((MapView2) mView).showLastPositions(positions);
                    }
                });
        registerSubscription("findAllDeviceLastPosition", subscription);

    }

    /**
     * Shows the device's GSM signal, falling back to 0 when the status is not 1 or the request
     * fails, so the view gets a value whenever the request ends.
     */
    public void loadGsmSignal(Device selectedDevice) {
        Subscription subscription = ApiClient.getGsmSignal(getUser().userId, selectedDevice.did)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<GSMSingalResponse>() {
                    @Override
                    public void onNext(GSMSingalResponse gsmSingalResponse) {
                        super.onNext(gsmSingalResponse);
                        if (gsmSingalResponse.status == 1) {
                            ((MapView2) mView).showGsmSignal(gsmSingalResponse.signal);
                        } else {
                            ((MapView2) mView).showGsmSignal(0);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ((MapView2) mView).showGsmSignal(0);
                    }
                });
        registerSubscription("findDeviceGSMSignal", subscription);
    }

    /**
     * Checks the cache first. A cached upinterval of 60000 calls showDefaultInterval with no
     * network call. A cached 30000 goes to queryWorkMode, which asks the server and shows the
     * default only if the server's value is 60000.
     */
    public void loadSettings(Device device) {
        Subscription subscription = SettingRequests.loadCachedSetting(device.did)
                .map(SettingRequests.mergeCachedSetting())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Setting>() {
                    @Override
                    public void onNext(Setting setting) {
                        super.onNext(setting);
                        LogHelper.info("setting.upinterval:" + setting.upinterval);
                        if (setting.upinterval != 1000 * 60) {
                            queryWorkMode(device);
                        } else {
                            ((MapView2) mView).showDefaultInterval();
                        }
                    }

                    // A failed cache read also falls through to the server query, so the view is
                    // not left without an answer.
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        queryWorkMode(device);
                    }
                });
        registerSubscription("loadSettingInfo", subscription);
    }

    /**
     * Sends the new phone for the device through ApiClient.setRecordFlag. On status 1 it stores
     * the phone in HomeDataCache under the device's did; the view is not told.
     */
    public void modifyDevicePhone(Device device, String phone) {
        // Wrapping the device in Observable.just and flatMap delays building the request until
        // subscription, on the io scheduler. The user id is read from the app at that moment, not
        // from the cached user field.
        Subscription subscription = Observable.just(device).flatMap(new Func1<Device, Observable<BaseResponse>>() {
            @Override
            public Observable<BaseResponse> call(Device device) {
                return ApiClient.setRecordFlag(phone, device.getDid(), mView.getApp().getCurrentUser().userId, device.didId);
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<BaseResponse>() {
                    // No observeOn is applied here, so onNext is not moved to the main thread.
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);
                        if (baseResponse.status == 1) {
                            HomeDataCache.getInstance().putText(device.did, phone);
                        }
                    }
                });
        registerSubscription("modifyDevicePhone", subscription);
    }

    /**
     * Polls the selected device's last position every 20 seconds. Observable.interval waits 20
     * seconds before its first tick, so nothing is fetched at once.
     */
    public void startCycledQuery() {
        Subscription subscription = Observable.interval(20, TimeUnit.SECONDS)
                .subscribe(new BaseSubscriber<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        super.onNext(aLong);
                        queryLastPosition();
                    }
                });
        registerSubscription("startQueryLastPositionCycled", subscription);
    }
}
