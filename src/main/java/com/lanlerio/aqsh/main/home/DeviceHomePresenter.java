/*
 * Drives the device home page through the HomeDeviceView held as mView. Each HomeView callback
 * builds an RxJava pipeline that does database or network work on the io scheduler, then switches
 * to the main thread to call back into the view. Every pipeline is registered under its own key
 * through registerSubscription. The current device is read from the application at each call
 * instead of being kept here, so after a device switch the next call already follows the new
 * device. Most request methods stop early when that device has no did.
 */
package com.lanlerio.aqsh.main.home;

import android.content.Intent;
import android.text.TextUtils;

import com.activeandroid.query.Select;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.dao.AlarmInfoDao;
import com.lanlerio.aqsh.data.dao.ChatMessageDao;
import com.lanlerio.aqsh.data.dao.DeviceDao;
import com.lanlerio.aqsh.data.dao.DevicePositionDao;
import com.lanlerio.aqsh.data.dao.DeviceSwitchDao;
import com.lanlerio.aqsh.data.entity.AlarmInfo;
import com.lanlerio.aqsh.data.entity.ChatMessage;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.DevicePosition;
import com.lanlerio.aqsh.data.entity.DeviceSwitch;
import com.lanlerio.aqsh.data.entity.Setting;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.event.EventBus;
import com.lanlerio.aqsh.events.DeviceActionEvent;
import com.lanlerio.aqsh.map.position.DevicePositionRepository;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.aqsh.utils.DeviceUtils;
import com.lanlerio.aqsh.utils.permission.PermissionUtils2;
import com.lanlerio.aqsh.utils.request.SettingRequests;
import com.lanlerio.common.bean.AlarmInfoItem;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.AddDeviceResponse;
import com.lanlerio.securitysdk.response.ChatRecordResponse;
import com.lanlerio.securitysdk.response.FindDeviceSwitchResponse;
import com.lanlerio.securitysdk.response.RecordCountResponse;
import com.lanlerio.util.DateUtils2;
import com.lanlerio.util.log.LogHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.alarm.data.AlarmLoader;
import app.api.ApiClient;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Presenter of the elder home page (HomePageFragment): the current device's last position and
 * battery, its unread chat and alarm counts, its switch states, the settings cache, and unbinding
 * it. A change of the current device (DeviceActionEvent 101) clears the page.
 */
public class DeviceHomePresenter extends BaseAction<HomeDeviceView> implements HomeView {

    /**
     * Alarm types counted for the message center badge. Type 3 also counts 4 and type 7 also
     * counts 8, as the message center lists them together.
     */
    private static final int[] ALARM_TYPES = {AlarmInfo.TYPE_SOS, AlarmInfo.TYPE_LOWER_BATTERY,
            AlarmInfo.TYPE_OUT_OF_RANGE, AlarmInfo.TYPE_WATCH_REMOVE, AlarmInfo.TYPE_FALLS_HEART,
            AlarmInfo.TYPE_HOME_SCHOOL, AlarmInfo.TYPE_DEVICE_AUTHCODE};

    /**
     * Switch type of night mode, the entry the page's night-mode icon reads.
     */
    private static final int TYPE_NIGHT_MODE = 10;

    /**
     * The view goes to BaseAction, and every method below reaches it as mView.
     */
    public DeviceHomePresenter(HomeDeviceView view) {
        super(view);
    }

    /**
     * Read on every call, so each request follows whichever device is current at that moment.
     * Methods that use the device in later callbacks keep it in a final local, so the whole
     * pipeline works on one device.
     */
    private Device currentDevice() {
        return mView.getApp().getCurrentDevice();
    }

    @Override
    public void onCreateView() {
        super.onCreateView();
        // Listens on the app event bus for DeviceActionEvent, and only code 101 passes the filter.
        // observeOn moves clearData to the main thread whatever thread posts the event. The
        // subscription is registered after the base setup has run.
        registerSubscription("registerCurrentDeviceChanged", EventBus.getInstance().ofType(DeviceActionEvent.class)
                .filter(new Func1<DeviceActionEvent, Boolean>() {
                    @Override
                    public Boolean call(DeviceActionEvent event) {
                        return event.code == 101;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<DeviceActionEvent>() {
                    @Override
                    public void onNext(DeviceActionEvent event) {
                        super.onNext(event);
                        mView.clearData();
                    }
                }));
    }

    @Override
    public void showLoading() {
        // These route the HomeView loading hooks to the view's dialog. refreshDeviceList closes
        // the dialog on every path but never opens it, so opening it is left to whoever calls it.
        mView.showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        mView.closeDialog();
    }

    /**
     * The page shows positions on its map tab, which needs the phone's location permission.
     */
    @Override
    public void showPermissionTip() {
        // This only shows a message; no permission is requested here, and when the permission is
        // already held nothing appears.
        if (!PermissionUtils2.hasLocationPermission(mView.getContext())) {
            mView.showShortMessage(R.string.tip_permission_map);
        }
    }

    /**
     * Asks the server for the current device's last position. A failure shows the stored one.
     * Either way the loading dialog closes.
     */
    @Override
    public void refreshDeviceList() {
        final Device device = currentDevice();
        // With no did there is nothing to ask for. The loading dialog still closes, so this path
        // ends the same way as success and failure.
        if (TextUtils.isEmpty(device.did)) {
            hideLoading();
            return;
        }
        // Wrapping the device in Observable.just moves the DAO read and the fetch into flatMap.
        // Both then run on the io thread chosen by subscribeOn, not on the caller's thread.
        registerSubscription("findLastPosition", Observable.just(device)
                .flatMap(new Func1<Device, Observable<DevicePosition>>() {
                    @Override
                    public Observable<DevicePosition> call(Device d) {
                        // As on the map tab: "1" when a position of the device is stored, else "0".
                        String stored = new DevicePositionDao().findLatestByDid(d.did) != null ? "1" : "0";
                        return DevicePositionRepository.getInstance().fetchLastPosition(d, stored, mView.getContext());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<DevicePosition>() {
                    @Override
                    public void onNext(DevicePosition position) {
                        super.onNext(position);
                        // On success the fetched position goes straight to the view. Nothing in
                        // this method stores it; only the stored position is read on the failure
                        // path.
                        hideLoading();
                        mView.showPosition(position);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        hideLoading();
                        // On failure updateBattery starts a separate subscription that reads the
                        // stored position. The page still gets the last known data, or null when
                        // none is stored.
                        updateBattery();
                    }
                }));
    }

    /**
     * Shows the stored last position (with its battery) of the current device at once; null when
     * none is stored yet.
     */
    @Override
    public void updateBattery() {
        // The device is taken when this method runs, not when the query executes. There is no
        // empty-did check here, unlike refreshDeviceList, so a device without a did still reaches
        // findLatestByDid with that value.
        registerSubscription("findStoredPosition", Observable.just(currentDevice())
                .map(new Func1<Device, DevicePosition>() {
                    @Override
                    public DevicePosition call(Device device) {
                        return new DevicePositionDao().findLatestByDid(device.did);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<DevicePosition>() {
                    @Override
                    public void onNext(DevicePosition position) {
                        super.onNext(position);
                        // RxJava 1 lets map emit null, so a device with no stored position reaches
                        // showPosition with null.
                        mView.showPosition(position);
                    }
                }));
    }

    /**
     * Counts the current device's chat messages not fetched yet, the same way the old home page
     * does for each device, and shows the count on the chat entry.
     */
    @Override
    public void refreshData() {
        // The user id is read once on the calling thread and captured for the io-thread function
        // below.
        final long userId = mView.getApp().getCurrentUser().getUserId();
        registerSubscription("checkUnReadVoiceCount", Observable.just(currentDevice())
                .map(new Func1<Device, Integer>() {
                    @Override
                    public Integer call(Device device) {
                        int msgCount = 0;
                        // Devices that fail isWlSupported count as zero without any network call.
                        if (!DeviceStatusUtils.isWlSupported(device)) {
                            return msgCount;
                        }
                        ChatMessageDao chatMessageDao = new ChatMessageDao();
                        try {
                            // Two server protocols. Devices that are not isWlOne are asked how
                            // many voice and picture records are newer than the latest stored ids.
                            // isWlOne devices get the chat records after the latest stored
                            // message's time, and the number of records returned is the count.
                            if (!DeviceStatusUtils.isWlOne(device)) {
                                long latestVoiceId = chatMessageDao.findLatestVoiceId(device.did, userId, 1);
                                long latestPictureId = chatMessageDao.findLatestPictureId(device.did, userId, 1);
                                // execute() runs the call synchronously on this io thread. A null
                                // body or a status other than 1 leaves the count unchanged.
                                // Otherwise voice and picture are added, e.g. count 2 and
                                // photocount 3 give 5.
                                RecordCountResponse countResponse = ApiClient.getRecordCount(latestVoiceId, latestPictureId,
                                        device.didId, device.did, userId,
                                        DeviceUtils.getImei(AQSHApplication.getInstance()), device.did).execute().body();
                                if (countResponse != null && countResponse.status == 1) {
                                    msgCount += countResponse.count + countResponse.photocount;
                                }
                            } else {
                                // lastTime stays null when no message with this device is stored,
                                // and the request is then sent with null.
                                String lastTime = null;
                                ChatMessage chatMessage = chatMessageDao.findLatestWithPeer(device.did, userId);
                                if (chatMessage != null) {
                                    lastTime = DateUtils2.formatDate("yyyy-MM-dd HH:mm:ss", chatMessage.date);
                                }
                                ChatRecordResponse response = ApiClient.getChatRecordCall(device.didId, device.did, userId, lastTime).execute().body();
                                if (response != null && response.status == 1 && response.data != null) {
                                    msgCount += response.data.size();
                                }
                            }
                        } catch (IOException e) {
                            // An IOException is logged and swallowed. The count is added only
                            // after a successful response, so a failed request shows 0. Other
                            // exceptions reach the subscriber's onError instead.
                            LogHelper.info("未读微聊查询失败：" + e);
                        }
                        return msgCount;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Integer>() {
                    @Override
                    public void onNext(Integer count) {
                        super.onNext(count);
                        // The chat count is passed to the view through showSignal.
                        mView.showSignal(count);
                    }
                }));
    }

    /**
     * Loads the current device's switches from the server, stores their states and hands each to
     * the page.
     */
    @Override
    public void openDeviceSwitch() {
        final Device device = currentDevice();
        // With no did, no request is made and the view gets no switch callbacks.
        if (TextUtils.isEmpty(device.did)) {
            return;
        }
        // The map writes each entry to the switch table before observeOn, so only the finished
        // list crosses to the main thread.
        registerSubscription("findDeviceSwitch", ApiClient.getDeviceSwitch(device.didId, device.did)
                .map(new Func1<FindDeviceSwitchResponse, List<FindDeviceSwitchResponse.DeviceSwitchInfo>>() {
                    @Override
                    public List<FindDeviceSwitchResponse.DeviceSwitchInfo> call(FindDeviceSwitchResponse response) {
                        List<FindDeviceSwitchResponse.DeviceSwitchInfo> list = new ArrayList<>();
                        // A status other than 1 or missing data gives an empty list. The view then
                        // gets no calls and the stored switch states stay as they were.
                        if (response.status == 1 && response.getData() != null) {
                            DeviceSwitchDao dao = new DeviceSwitchDao();
                            for (FindDeviceSwitchResponse.DeviceSwitchInfo info : response.getData()) {
                                // The entries belong to the device asked for; the page keys them by did.
                                if (TextUtils.isEmpty(info.getDid())) {
                                    info.setDid(device.did);
                                }
                                DeviceSwitch deviceSwitch = new DeviceSwitch();
                                deviceSwitch.did = info.getDid();
                                deviceSwitch.type = info.getType();
                                deviceSwitch.status = info.getStatus();
                                // Each entry is saved before it is added to the list. toggleSwitch
                                // later looks up DeviceSwitch rows by the same did and type fields
                                // set here.
                                dao.saveOrUpdateStatus(deviceSwitch);
                                list.add(info);
                            }
                        }
                        return list;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<FindDeviceSwitchResponse.DeviceSwitchInfo>>() {
                    @Override
                    public void onNext(List<FindDeviceSwitchResponse.DeviceSwitchInfo> list) {
                        super.onNext(list);
                        for (FindDeviceSwitchResponse.DeviceSwitchInfo info : list) {
                            mView.showDeviceSwitch(info);
                        }
                    }
                }));
    }

    /**
     * Called when the page has no switch entry for the current device yet: the switches are
     * loaded, which brings the entry.
     */
    @Override
    public void startLocating() {
        // This only reloads the switches through openDeviceSwitch; nothing else happens here.
        openDeviceSwitch();
    }

    /**
     * A finished locating gives the device a new last position.
     */
    @Override
    public void onLocationFinished() {
        // Reuses the whole fetch path, including its fallback to the stored position and its
        // closing of the loading dialog.
        refreshDeviceList();
    }

    /**
     * Shows the stored night-mode state of the current device.
     */
    @Override
    public void toggleSwitch() {
        registerSubscription("findStoredSwitch", Observable.just(currentDevice())
                .map(new Func1<Device, Integer>() {
                    @Override
                    public Integer call(Device device) {
                        // An ActiveAndroid query on the io thread. executeSingle returns the first
                        // row matching the current did and type 10, or null when there is none.
                        DeviceSwitch deviceSwitch = new Select().from(DeviceSwitch.class)
                                .where("did=? and type=?", device.did, TYPE_NIGHT_MODE).executeSingle();
                        // -1 stands for no stored row. onNext ignores every negative value, so a
                        // stored negative status would be skipped the same way.
                        return deviceSwitch == null ? -1 : deviceSwitch.status;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Integer>() {
                    @Override
                    public void onNext(Integer status) {
                        super.onNext(status);
                        if (status >= 0) {
                            mView.showOnlineStatus(status);
                        }
                    }
                }));
    }

    /**
     * Fetches the current device's settings into HomeDataCache, where the location and work mode
     * pages read them.
     */
    @Override
    public void openSettings() {
        Device device = currentDevice();
        if (TextUtils.isEmpty(device.did)) {
            return;
        }
        // findSettingAndCache does the request and the caching. This subscriber overrides no
        // callbacks, so nothing here reacts to the Setting or to an error.
        registerSubscription("findSettingInfo", SettingRequests.findSettingAndCache(device)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Setting>()));
    }

    /**
     * Fetches the alarms newer than the latest stored one, then counts the unread ones by type.
     * The stored counts are shown even when the fetch fails.
     */
    @Override
    public void refreshAlarmList() {
        final Device device = currentDevice();
        if (TextUtils.isEmpty(device.did)) {
            return;
        }
        registerSubscription("findNewMsg", Observable.just(device)
                .flatMap(new Func1<Device, Observable<List<AlarmInfo>>>() {
                    @Override
                    public Observable<List<AlarmInfo>> call(Device d) {
                        // The newest stored alarm's createtime, formatted as yyyy-MM-dd HH:mm:ss,
                        // is the lower bound for the fetch. With no stored alarm, null is passed
                        // instead.
                        AlarmInfo latest = new AlarmInfoDao().findLatest(d.did);
                        return AlarmLoader.loadAlarms(d, latest != null ? DateUtils2.formatDatePattern("yyyy-MM-dd HH:mm:ss", latest.createtime) : null, 300)
                                .onErrorReturn(new Func1<Throwable, List<AlarmInfo>>() {
                                    @Override
                                    public List<AlarmInfo> call(Throwable throwable) {
                                        return new ArrayList<>();
                                    }
                                });
                    }
                })
                .map(new Func1<List<AlarmInfo>, List<AlarmInfoItem>>() {
                    @Override
                    public List<AlarmInfoItem> call(List<AlarmInfo> alarmInfos) {
                        AlarmInfoDao dao = new AlarmInfoDao();
                        // Items follow ALARM_TYPES order and only unread is set on them, so
                        // position is the only link between an item and its type.
                        List<AlarmInfoItem> items = new ArrayList<>(ALARM_TYPES.length);
                        for (int type : ALARM_TYPES) {
                            AlarmInfoItem item = new AlarmInfoItem();
                            // Paired types are counted in one query, e.g. 2 unread out-of-range
                            // plus 1 unread into-range gives 3 on the out-of-range item.
                            // Home-school and home-school-out are paired the same way.
                            if (type == AlarmInfo.TYPE_OUT_OF_RANGE) {
                                item.unread = dao.countByStatusAndTwoTypes(device.did, AlarmInfo.STATUS_UNREAD, type, AlarmInfo.TYPE_INTO_RANGE);
                            } else if (type == AlarmInfo.TYPE_HOME_SCHOOL) {
                                item.unread = dao.countByStatusAndTwoTypes(device.did, AlarmInfo.STATUS_UNREAD, type, AlarmInfo.TYPE_HOME_SCHOOL_OUT);
                            } else {
                                item.unread = dao.countByStatusAndType(device.did, AlarmInfo.STATUS_UNREAD, type);
                            }
                            items.add(item);
                        }
                        return items;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<AlarmInfoItem>>() {
                    @Override
                    public void onNext(List<AlarmInfoItem> items) {
                        super.onNext(items);
                        mView.showAlarms(items);
                    }
                }));
    }

    /**
     * Unbinds the current device (the page's unbind dialog confirms first), as the device list
     * does: the server gets every bound device, and on success the device is dropped locally.
     * With no device left the bind page opens; otherwise the first remaining device becomes
     * current.
     */
    @Override
    public void updateAvatar() {
        final Device device = currentDevice();
        if (TextUtils.isEmpty(device.did)) {
            return;
        }
        // The dialog opened here is closed in both onNext and onError.
        mView.showLoadingDialog();
        // The server gets every bound device, the one being removed included, as did-didId pairs
        // each followed by a comma, e.g. two devices give "A-1,B-2,".
        StringBuilder sb = new StringBuilder();
        for (Device d : mView.getApp().getDevices()) {
            sb.append(d.did);
            sb.append("-");
            sb.append(d.didId);
            sb.append(",");
        }
        registerSubscription("deleteAction", ApiClient.addDeviceRecord(mView.getApp().getCurrentUser().getUserId(), device.getDid(), sb.toString(), mView.getApp().getCurrentUser().getLoginname())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetworkSubscriber<AddDeviceResponse>(mView) {
                    @Override
                    public void onNext(AddDeviceResponse response) {
                        super.onNext(response);
                        mView.closeDialog();
                        // The server's message is shown whatever the status. Only status 1 goes on
                        // to change local state.
                        mView.showShortToast(response.message);
                        if (response.status != 1) {
                            return;
                        }
                        mView.getApp().getDevices().remove(device);
                        // The response carries a new session id, which is set both on the
                        // application and as ApiClient's token.
                        mView.getApp().setSessionId(response.sid);
                        ApiClient.setToken(response.sid);
                        new DeviceDao().delete(device);
                        // The device is removed from the in-memory list before this check.
                        // Unbinding the only bound device therefore leaves the list empty and
                        // takes the bind route.
                        if (mView.getApp().getDevices().isEmpty()) {
                            Intent bind = Routers.resolve(mView.getContext(), "SecurityGuard://device/bind");
                            bind.putExtra("PARAM2", true);
                            // The ACTION_FINISH broadcast is sent before the bind page starts, and
                            // the bind intent carries PARAM2 set to true.
                            mView.getContext().sendBroadcast(new Intent("ACTION_FINISH"));
                            mView.getContext().startActivity(bind);
                        } else {
                            // With devices left, the first one becomes current, e.g. removing B
                            // from [A, B] makes A current.
                            mView.getApp().setCurrentDevice(mView.getApp().getDevices().get(0));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mView.closeDialog();
                    }
                }));
    }
}
