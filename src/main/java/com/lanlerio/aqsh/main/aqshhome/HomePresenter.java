/*
 * Runs the home screen's background work for a HomeView: it binds the signed-in user for push,
 * checks the stored token and retries a bounded number of times, fills caches with device phone
 * numbers, app-control state and position-charge entries, and reacts to bus events for device
 * switches, authorization changes and push rebind requests. Notification intents are routed by
 * message type to screens, video-call handling or settings, after the video engine is started when
 * a matching device is listed. Flags kept across calls tie the parts together: `registered` comes
 * from initHome, `resumed` from the lifecycle, and others make the home switch happen once and
 * suppress the delayed loading prompt. Every subscription goes through BaseAction's
 * registerSubscription under a string key.
 */
package com.lanlerio.aqsh.main.aqshhome;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.activeandroid.Cache;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.activity.NotifyActivity;
import com.lanlerio.aqsh.activity.WebViewActivity;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.event.EventBus;
import com.lanlerio.aqsh.device.rules.DeviceModelRules;
import com.lanlerio.aqsh.advertise.DevicePositionMemberCache;
import com.lanlerio.aqsh.data.dao.BaseDao;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.DevicePhone;
import com.lanlerio.aqsh.data.entity.DevicePositionMemberEntry;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.events.AdvertiseEvent;
import com.lanlerio.aqsh.events.DeviceActionEvent;
import com.lanlerio.aqsh.events.FlagEvent;
import com.lanlerio.aqsh.events.UserDeviceListEvent;
import com.lanlerio.aqsh.main.home.HomeDataCache;
import com.lanlerio.aqsh.service.NotifyReceiver;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.common.dialog.SgAlertDialog;
import com.lanlerio.aqsh.ui.fun.authority.authorModel.AccountApplyTipFragment;
import com.lanlerio.aqsh.ui.fun.authority.authorModel.AuthorityRequestManager;
import com.lanlerio.aqsh.ui.model.Notify;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.aqsh.utils.AppSettings;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.aqsh.utils.DeviceUtils;
import com.lanlerio.aqsh.utils.JsonUtils;
import com.lanlerio.aqsh.utils.PermissionUtils2;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.VideoChatTaskProcessor;
import com.lanlerio.im.VideoRoomCheckService;
import com.lanlerio.im.utils.VideoConfig;
import com.lanlerio.jccall.jcutils.CallHelper;
import com.lanlerio.jccall.jcutils.JcCallManager;
import com.lanlerio.securitysdk.response.AppControlResponse;
import com.lanlerio.securitysdk.response.DevicePositionMemberResponse;
import com.lanlerio.securitysdk.response.FindDevicePhoneByMoreResponse;
import com.lanlerio.util.AppUtils;
import com.lanlerio.util.DateUtils2;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;
import com.lanlerio.util.log.LogManager;

import app.api.ApiClient;
import app.event.device.DeviceEvent;
import app.rx.action.AbstractResponseAction;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * T is bounded by HomeView, so every mView call below (app, context, activity, dialogs, fragment
 * manager) is resolved through that interface and the BaseAction superclass.
 */
public class HomePresenter<T extends HomeView> extends BaseAction<T> {
    /**
     * Counts push binding checks. scheduleRebind stops rebinding once it passes 5.
     */
    private int retryCount;
    /**
     * Set only by initHome. Until then, a device switch reloads the app-control list but leaves
     * the screen untouched.
     */
    private boolean registered;
    /**
     * True between onResume and onPause. switchToHome acts only while this is true.
     */
    private boolean resumed;
    /**
     * Set once and never cleared in this class, so showEmptyState runs at most once per presenter.
     */
    private boolean switchedToHome;
    /**
     * Set when a type 64 notification is handled, so the delayed check in initHome does not call
     * showLoading a second time.
     */
    private boolean faceUnlocked;

    public HomePresenter(T view) {
        super(view);
    }

    /**
     * Sends the bind request on the io thread and handles the reply on the main thread. `type` is
     * the platform value from DeviceUtils.getPushPlatform. An empty login name returns before any
     * request, so no check or retry follows from this call.
     */
    private void bindPush(byte type) {
        final User sgtcUser = (User) mView.getApp().getCurrentUser();
        if(TextUtils.isEmpty(sgtcUser.loginname)) {
            LogHelper.info("登录名为空");
            return;
        }

        final Context context = mView.getContext();
        // The login name is passed twice and refreshSoftToken is called twice. The last argument
        // is 1 when the app may draw overlays and 0 otherwise.
        registerSubscription("bindPushUser", ApiClient.bindPushUser(sgtcUser.getLoginname(),
                sgtcUser.getLoginname(), "YOUR_PUSH_APP_ID", "mqtt", type, mView.getApp().refreshSoftToken(),
                mView.getApp().refreshSoftToken(), DeviceUtils.getAppVersion(context), PermissionUtils2.canDrawOverlays(context) ? 1 : 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<String>() {
                    @Override
                    public void onNext(String refreshTokenResponse) {
                        // Stores the token that checkPushBinding reads back through getSoftToken.
                        // That check needs three parts joined by "=%=", so the format
                        // saveSoftToken writes decides whether the check passes.
                        AppSettings.getInstance().saveSoftToken(context, sgtcUser.getLoginname());
                    }

                    @Override
                    public void onCompleted() {
                        // Both the completion path and the error path run the check. A failed
                        // request therefore reaches the retry logic the same way a bad token does.
                        checkPushBinding();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        checkPushBinding();
                    }
                }));
    }

    /**
     * 检查推送token绑定
     */
    private void checkPushBinding() {
        // The count bounds a loop: a failed check schedules a rebind, the rebind calls bindPush,
        // and bindPush calls this method again whether the request completes or fails. The count
        // goes up before the checks, so a passing check uses an attempt too. The shown code never
        // resets it, so after five checks scheduleRebind schedules no further rebind for this
        // presenter; a later bind is still checked and can start the receiver.
        retryCount++;
        // A missing token counts as a failed binding and schedules a retry.
        String bindToken = AppSettings.getInstance().getSoftToken();
        if (TextUtils.isEmpty(bindToken)) {
            scheduleRebind();
            return;
        }

        User t = (User) mView.getApp().getCurrentUser();
        String deviceId = t.loginname;
        // The token must split into exactly three parts. For example, "x=%=y=%=z" gives three
        // parts and goes on to the comparison, while a token with no separator gives one part and
        // is retried.
        String[] array = bindToken.split("=%=");

        if (array.length != 3) {
            scheduleRebind();
            return;
        }

        // The fingerprint is rebuilt from context, push app id and login name. It must equal part
        // 0, the app id must equal part 1 and the login name must equal part 2.
        String bindDeviceId = DeviceUtils.buildDeviceFingerprint(mView.getContext(), "YOUR_PUSH_APP_ID", deviceId);
        // Both values are null-checked first, so the equals calls below cannot run on null.
        boolean hasId = bindDeviceId != null && deviceId != null;
        if (!hasId || !bindDeviceId.equals(array[0])
                || !"YOUR_PUSH_APP_ID".equals(array[1])
                || !deviceId.equals(array[2])) {
            scheduleRebind();
            return;
        }

        // Reached only when all three parts match. The receiver is told to subscribe only after
        // this check passes.
        NotifyReceiver.sendSubscribe(mView.getContext());
    }

    /**
     * 设备时长超限的时候通知
     */
    private void showChargeTimeLimitDialog(String did, DevicePositionMemberEntry finder, int remindDays) {
        // The device is looked up by the entry's did. Its nickname fills the message, and the
        // device object itself is passed to the charge screen.
        final Device device = (Device) mView.getApp().findDevice(did);
        // Whether the entry ends within `remindDays` is decided by AppHelper, using the reminder
        // window sent with the server reply.
        if (AppHelper.isEndingWithinDays(finder, remindDays)) {
            SgAlertDialog dialog = SgAlertDialog.newInstance(
                    String.format(Locale.getDefault(), mView.getContext().getString(R.string.position_charge_time_limit_tip), device.nickname),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The route is resolved to an Intent, the device goes in as the
                            // "device" extra, and the activity is started from the view's context.
                            Intent chargeAct = Routers.resolve(mView.getContext(), "SecurityGuard://position_charge");
                            chargeAct.putExtra("device", device);
                            mView.getContext().startActivity(chargeAct);
                        }
                    });
            dialog.setCancelText(R.string.i_know);
            dialog.setEnsureText(R.string.position_charge_now);
            // Shown with a null tag, so each qualifying entry in one reply opens its own dialog.
            dialog.show(mView.getSupportFragmentManager(), null);
        }
    }

    /**
     * 切换到主页
     */
    private void switchToHome() {
        // Both conditions are needed: a switch that arrives while paused, or after the first
        // switch, changes nothing.
        if (resumed && !switchedToHome) {
            switchedToHome = true;
            LogHelper.info("切换到主页儿童2");
            mView.showEmptyState();
        }
    }

    /**
     * 查询所有设备的电话号码
     */
    public void loadDevicePhoneNumbers() {
        // Observable.just reads the device list when this method is called, on the calling thread.
        // The flatMap body then runs on the io thread because of subscribeOn.
        registerSubscription("findAllDevicePhoneNum", Observable.just(mView.getApp().getDevices())
                .flatMap(new Func1<List<Device>, Observable<FindDevicePhoneByMoreResponse>>() {
                    @Override
                    public Observable<FindDevicePhoneByMoreResponse> call(List<Device> deviceList) {
                        // A null or empty list ends the stream with an error through
                        // BaseSubscriber, so no request is sent. This also keeps deleteCharAt
                        // below from running on an empty builder at index -1.
                        if (deviceList == null || deviceList.isEmpty()) {
                            throw new RuntimeException();
                        }

                        // Joins the dids with commas. For devices "A1" and "B2", the loop gives
                        // "A1,B2," and deleteCharAt strips the trailing comma to leave "A1,B2".
                        StringBuilder didBuilder = new StringBuilder();
                        for (Device device : deviceList) {
                            didBuilder.append(device.getDid());
                            didBuilder.append(",");
                        }
                        didBuilder.deleteCharAt(didBuilder.length() - 1);

                        // The request carries the login name, the joined dids and the current
                        // device's did.
                        return ApiClient.getDevicePhoneByMore(mView.getApp().getCurrentUser().loginname,
                                didBuilder.toString(), mView.getApp().getCurrentDevice().getDid());
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<FindDevicePhoneByMoreResponse>() {
                    @Override
                    public void onNext(FindDevicePhoneByMoreResponse response) {
                        super.onNext(response);
                        // Only a status of 1 with non-empty data writes to the cache, one
                        // did-to-phone entry per item. Nothing is cleared, so numbers for dids
                        // missing from the reply stay as they were.
                        if (response.status == 1 && response.data != null && !response.data.isEmpty()) {
                            for (DevicePhone phone : response.data) {
                                HomeDataCache.getInstance().putText(phone.getDid(), phone.getPhone());
                            }
                        }
                    }
                }));
    }

    /**
     * 查询应用管控列表，记录视频联系人应用是否被禁用
     */
    public void loadAppControlList() {
        LogHelper.info("findAppControlList");
        Device device = mView.getApp().getCurrentDevice();
        // When isJgEnabled is false, no request is made and the checkingNotice flag keeps its old
        // value.
        if (DeviceStatusUtils.isJgEnabled(device)) {
            registerSubscription("findAppControlList", ApiClient.findAppControlList(device.did, device.didId).
                    subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new AbstractResponseAction<AppControlResponse>() {

                        @Override
                        public void accept(AppControlResponse response) {
                            // The dialog is closed on both success and error.
                            mView.closeDialog();

                            if (response.status == 1) {
                                AppControlResponse.DataEntity dataEntity = response.data;
                                if (dataEntity != null) {
                                    List<AppControlResponse.AppEntity> list = dataEntity.applist;
                                    if (list != null) {
                                        for (AppControlResponse.AppEntity e : list) {
                                            // Looks for the first app entry with this exact
                                            // component id. An app_disable of 2 sets the static
                                            // flag to true and any other value sets it to false.
                                            // If there is no match, or the status is not 1, the
                                            // flag is left unchanged.
                                            if ("com.galtenix.wechat2/com.galtenix.wechat.ui.activities.VideoContactsActivity".equals(e.app_uid)) {
                                                if (e.app_disable == 2) {
                                                    AQSHApplication.checkingNotice = true;
                                                } else {
                                                    AQSHApplication.checkingNotice = false;
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }, new AbstractResponseAction<Throwable>() {

                        @Override
                        public void accept(Throwable throwable) {
                            mView.closeDialog();
                        }
                    }));
        }
    }

    /**
     * 注册设备切换事件
     */
    public void subscribeDeviceChanged() {
        // Only DeviceActionEvent with code 101 counts as a device switch. There is no observeOn,
        // so the handler runs on whatever thread posts the event.
        registerSubscription("registerDeviceEventChangedEvent",
                EventBus.getInstance().toObservable(DeviceActionEvent.class)
                        .filter(new Func1<DeviceActionEvent, Boolean>() {
                            @Override
                            public Boolean call(DeviceActionEvent deviceEvent) {
                                return deviceEvent.code == 101;
                            }
                        })
                        .subscribe(new BaseSubscriber<DeviceActionEvent>() {
                            @Override
                            public void onNext(DeviceActionEvent deviceEvent) {
                                super.onNext(deviceEvent);
                                LogHelper.debug("------------设备切换-------------");
                                // Each switch reloads the app-control list for the new current
                                // device before the UI decision below.
                                loadAppControlList();

                                // Old-UI models refresh the device view. Other models go through
                                // switchToHome, which acts only once and only while resumed.
                                if (registered) {
                                    if (DeviceModelRules.isOldUiEnabled(mView.getApp().getCurrentDevice().model)) {
                                        LogHelper.info("刷新健康页面");
                                        mView.refreshDevice();
                                    } else {
                                        switchToHome();
                                    }
                                }
                            }
                        })
        );
    }

    /**
     * 绑定推送
     */
    public void rebindPush() {
        // Shared entry point for the 30-second retry and the FlagEvent 1001 request. Each of them
        // leads back through bindPush to checkPushBinding.
        bindPush(DeviceUtils.getPushPlatform());
    }

    /**
     * Loads both request lists, then subscribes to device-list changes so later
     * UserDeviceListEvents can show the apply requests.
     */
    public void initAuthorization() {
        AuthorityRequestManager.getInstance().loadApplyRequests();
        AuthorityRequestManager.getInstance().loadWaitingRequests();
        //处理设备列表变化
        subscribeAuthorChange();
    }

    /**
     * 读取充值提醒信息
     */
    public void loadPositionChargeInfo() {
        // When there is no network, the method returns before any request and the cached entries
        // are left as they are.
        if (!AppUtils.isNetworkAvailable(mView.getContext())) {
            return;
        }
        registerSubscription("findPositionChargeInfo", ApiClient.findPositionChargeInfo(mView.getApp().getCurrentUser().uniqueid, 1).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<DevicePositionMemberResponse>() {
                    @Override
                    public void onNext(DevicePositionMemberResponse response) {
                        if (response.status == 1) {
                            if (response.data != null && response.data.size() > 0) {
                                List<DevicePositionMemberEntry> list = new ArrayList<>();
                                for (int i = 0; i < response.data.size(); i++) {
                                    DevicePositionMemberEntry finder = response.data.get(i);
                                    // Only entries with over_flag 0 are kept, each stamped with
                                    // the current user id. For example, flags 0, 1 and 0 keep two
                                    // entries.
                                    if (finder.over_flag == 0) {
                                        finder.userId = mView.getApp().getCurrentUser().getUserId();
                                        list.add(finder);
                                        // The expiry dialog is considered only for entries whose
                                        // issub and isever are both 0.
                                        if (finder.issub == 0 && finder.isever == 0) {
                                            showChargeTimeLimitDialog(finder.did, finder, response.remind_days);
                                        }
                                    }
                                }
                                // The cache is replaced rather than merged: deleteAll runs first,
                                // then the filtered list is saved. If every entry is over, the
                                // cache ends up empty.
                                BaseDao<DevicePositionMemberEntry> dao = new DevicePositionMemberCache();
                                dao.deleteAll();
                                if (list.size() > 0) {
                                    dao.saveAll(list);
                                }
                            }
                        } else {
                            // A status other than 1 clears the cache. A status of 1 with empty
                            // data leaves it untouched.
                            new DevicePositionMemberCache().deleteAll();
                        }
                    }
                }));
    }

    /**
     * 延迟检查人脸解锁，并注册重新绑定推送的事件
     */
    protected void initHome(boolean registered) {
        // Stored before anything else so device-switch events handled later see the new value.
        this.registered = registered;
        // `new Handler()` binds to the calling thread's Looper, so this must run on a thread that
        // has one. After 2 seconds, showLoading runs unless a face-unlock notification was handled
        // or the device is an old-UI model.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!faceUnlocked && !DeviceModelRules.isOldUiEnabled(mView.getApp().getCurrentDevice().model)) {
                    LogHelper.info("非打开人脸解锁通知");
                    mView.showLoading();
                }
            }
        }, 2000L);
        // FlagEvent type 1001 asks for a push rebind. Its flag is stored in
        // AQSHApplication.noVendorPushToken before rebindPush runs.
        registerSubscription("registerPushEvent", EventBus.getInstance().toObservable(FlagEvent.class)
                .filter(new Func1<FlagEvent, Boolean>() {
                    @Override
                    public Boolean call(FlagEvent pushEvent) {
                        return pushEvent.type == 1001;
                    }
                })
                .subscribe(new BaseSubscriber<FlagEvent>() {
                    @Override
                    public void onNext(FlagEvent pushEvent) {
                        super.onNext(pushEvent);
                        LogHelper.info("-------------接受到重新绑定推送token请求--------------mNotHaveCsToken："
                                + pushEvent.flag);
                        AQSHApplication.noVendorPushToken = pushEvent.flag;
                        rebindPush();
                    }
                }));
    }

    public void checkDeviceAndNotify() {
        Device device = mView.getApp().getCurrentDevice();
        // A null current device skips all video checks, but the overlay-permission prompt below
        // still runs.
        if (device != null) {
            if (DeviceStatusUtils.hasRyCategory(device)) {
                LogHelper.info("当前设备有视频通话功能");
                // For devices passing isRyOneOrTwo, a missing video token posts a DeviceEvent for
                // the device. Every device with the Ry category then gets one immediate room
                // check.
                if (DeviceStatusUtils.isRyOneOrTwo(device)) {
                    LogHelper.info("检查视频通话token");
                    if (TextUtils.isEmpty(VideoConfig.getInstance().getToken(device.did))) {
                        LogHelper.info("视频通话token为空，执行绑定操作");
                        DeviceEvent.post(device);
                    }
                }
                checkVideoRoomNow();
            }
        }

        // 没有悬浮窗权限时，询问是否开启
        if (!PermissionUtils2.canDrawOverlays(mView.getContext().getApplicationContext())) {
            //询问用户是否要开启悬浮窗权限
            // 1.上次的检查是否是今天之前的
            long time = VideoConfig.getInstance().getLong("lanlerio.notify.time");
            Date lastCheckDate = new Date(time);
            Date curDate = new Date(System.currentTimeMillis());
            // Prompts at most once per calendar day. For example, a last prompt yesterday at 22:00
            // and now 08:00 fall on different days, so the time is stored and the dialog shows; a
            // later call the same day goes straight to startVideoRoomCheck.
            if (!DateUtils2.isSameDayDates(lastCheckDate, curDate)) {
                // 存储当前生成的通知时间
                VideoConfig.getInstance().put("lanlerio.notify.time", System.currentTimeMillis());

                SgAlertDialog.newInstance(mView.getContext().getString(R.string.act_video_chat_txt_floating_view_tip),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //本地询问框，通话悬浮框权限
                                Intent intent = new Intent();
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Opens this package's app-details settings page. The result comes
                                // back to the activity under HomeActivity.requestCode.
                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                Uri uri = Uri.fromParts("package", mView.getActivity().getPackageName(), null);
                                intent.setData(uri);
                                mView.getActivity().startActivityForResult(intent, HomeActivity.requestCode);
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Declining the prompt still starts the periodic room check. When
                                // the permission is already granted, this method starts no
                                // periodic check.
                                startVideoRoomCheck();
                            }
                        })
                        .setEnsureText(R.string.notify_enable_dialog_ensure_txt)
                        .setCancelText(R.string.notify_enable_dialog_cancel_txt)
                        .setEnsureTextColor(R.color.notify_enable_dialog_ensure_color)
                        .show(mView.getSupportFragmentManager(), "");
            } else {
                startVideoRoomCheck();
            }
        }
    }

    /**
     * Waits 30 seconds off the main thread, then rebinds on the main thread. Nothing is scheduled
     * once more than five checks have run.
     */
    private void scheduleRebind() {
        if (retryCount > 5) {
            return;
        }
        registerSubscription("reBindMqtt", Observable.timer(30, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        LogHelper.info("推送token异常30s后重新重新绑定推送token");
                        // rebindPush leads back into checkPushBinding, which raises retryCount
                        // again before deciding whether to schedule another attempt.
                        rebindPush();
                    }
                }));
    }

    private void subscribeAuthorChange() {
        // Only UserDeviceListEvent with code 101 is handled here.
        registerSubscription("registerAuthorChange", EventBus.getInstance().toObservable(UserDeviceListEvent.class)
                .filter(new Func1<UserDeviceListEvent, Boolean>() {
                    @Override
                    public Boolean call(UserDeviceListEvent deviceEvent) {
                        return deviceEvent.code == 101;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<UserDeviceListEvent>() {
                    @Override
                    public void onNext(UserDeviceListEvent event) {
                        super.onNext(event);
                        // Apply requests are shown only for position 1 with a non-empty device
                        // list. The activity is cast to BaseActivity for this.
                        if (event.position == 1) {
                            if (event.devices != null && !event.devices.isEmpty()) {
                                AuthorityRequestManager.getInstance().showApplyRequests(event.devices, (BaseActivity) mView.getActivity());
                            }
                        }
                        //刷新界面
                        mView.showDeviceInfo(event);

                    }
                }));
    }

    /**
     * 处理授权的结果
     */
    private void handleAuthResult(Notify.MessageBody data) {
        LogHelper.debug("-------------当前页面，辅管理员通过，重新加载设备列表--------------");

        //处理结果
        if (!TextUtils.isEmpty(data.did)) {
            // Maps status to the tip fragment type: 2 gives 0, 3 gives 1, 4 gives 2. Any other
            // status stays -1, so no fragment is shown, but the monitor target is still set.
            int type = -1;
            switch (data.status) {
                case 2:
                    type = 0;
                    break;
                case 3:
                    type = 1;
                    break;
                case 4:
                    type = 2;
                    break;
                default:
                    break;
            }

            if (type != -1) {
                // For example, status 3 with nick_name "Ann" shows the type 1 tip naming Ann.
                AccountApplyTipFragment fragment = AccountApplyTipFragment.newInstance(type, data.nick_name);
                fragment.show(mView.getBaseActivity().getSupportFragmentManager(), null);
            }

            //设置监控id为当前设备
            AQSHApplication.getInstance().setMonitorTarget(data.did);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the screen as visible so a later device switch can move to the home state.
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so device switches arriving while paused do not call switchToHome.
        resumed = false;
    }

    public void handleNotifyIntent(Intent intent) {
        // Starts the video engine before routing, so call-related types find it initialized when a
        // matching device exists.
        initVideoIfNeeded();

        // A missing Notify, or one with no messages, is only logged. Otherwise only the first
        // message's JSON body is parsed and routed.
        Notify notify = intent.getParcelableExtra("data");

        if (notify == null || notify.messageList == null || notify.messageList.isEmpty()) {
            LogHelper.warn("Trace HomeActionImpl onNewIntent notify为空，无推送信息");
        } else {
            Notify.MessageBody body = JsonUtils.fromJson(notify.messageList.get(0).body, Notify.MessageBody.class);
            LogHelper.info("Trace body.type:" + body.type);
            // Created for every notification, though only types 38, 39 and 40 use it.
            VideoChatTaskProcessor processor = new VideoChatTaskProcessor(mView.getContext(), body.did);
            // Only type 70 sets this. The activity is started after the if-chain.
            Intent intent2 = null;
            if (body.type == 4) {//公告
                LogHelper.debug("-------------公告--------------");
                Intent notifyIntent = new Intent(mView.getContext(), NotifyActivity.class);
                notifyIntent.putExtra("data", notify);
                mView.getContext().startActivity(notifyIntent);
            } else if (body.type == 2) {//微聊
                LogHelper.debug("-------------微聊--------------");
                // The chat screen opens only for standard models. Other models ignore a chat
                // notification.
                if (DeviceModelRules.isStandardModel(mView.getApp().getCurrentDevice().model)) {
                    mView.open("SecurityGuard://device/chat");//微聊
                }
            } else if (body.type == 10) {//推广
                LogHelper.debug("-------------推广--------------");
                Intent webIntent = new Intent(mView.getContext(), WebViewActivity.class);
                webIntent.putExtra("TITLE", notify.messageList.get(0).title);
                webIntent.putExtra("URL", body.noticeInfo);
                mView.getContext().startActivity(webIntent);
            } else if (body.type == 36) { //远程拍照
                LogHelper.debug("-------------远程拍照--------------");
                if (DeviceStatusUtils.supportsRemoteCamera(mView.getApp().getCurrentDevice())) {
                    Routers.open(mView.getContext(), "SecurityGuard://device/removeCamera");
                }
            } else if (body.type == 41) { //支付购买结果通知
                LogHelper.debug("-------------支付购买结果--------------");
                mView.open("SecurityGuard://memberRecorder");
            } else if (body.type == 11) { //通知有设备请求授权
                LogHelper.debug("-------------有设备申请授权--------------");
                AuthorityRequestManager.getInstance().loadApplyRequests();
            } else if (body.type == 12) {
                LogHelper.debug("-------------授权结果--------------");
                AdvertiseEvent.sendAdvertiseHidden();

                handleAuthResult(body);
            } else if (body.type == 38) {//视频通话请求
                Device videoDevice = AQSHApplication.getInstance().findDevice(body.did);
                // For devices passing isRyThree, the did becomes CallHelper.currentUserId before
                // the room check.
                if (DeviceStatusUtils.isRyThree(videoDevice)) {
                    CallHelper.currentUserId = body.did;
                }
                boolean isSysPush = intent.getBooleanExtra("isFromSys", false);
                LogHelper.info("Trace 视频通话请求 是否点击系统推送：" + isSysPush);
                processor.setDid(body.did);
                // isFromSys marks a call opened from a system push tap. The processor is told this
                // before checkRoom runs.
                if (isSysPush) {
                    processor.setIsSysPushStart(true);
                }
                processor.checkRoom(body.time, body.room_num);

            } else if (body.type == 39) {//取消视频通话请求
                LogHelper.debug("Trace -------------取消视频通话请求通知--------------");
                processor.videoCallCanceled(body.time, body.room_num);
            } else if (body.type == 40) {//单聊拒绝通话
                LogHelper.debug("Trace -------------单聊拒绝通话--------------");
                processor.rejectCall(body.time);
            } else if (body.type == 43) {
                LogHelper.warn("Trace --------------日志上报服务器开关-----------------");
                LogManager.getInstance().applyConfig(body.debug_open, body.debug_url);
            } else if (body.type == 47) {
                LogHelper.warn("Trace --------------融云日志控制位-----------------");
                User user = AQSHApplication.getInstance().getCurrentUser();
                if (user != null) {
                    // Replaces the user's ry_config and marks the log config as not expired. With
                    // no current user the message is ignored.
                    user.ry_config = body.ry_config;
                    VideoConfig.getInstance().setRYLogConfigExpired(false);
                }
            } else if (body.type == 52) {//跳转白名单
                LogHelper.debug("-------------跳转白名单--------------");
                Routers.open(mView.getContext(), "SecurityGuard://device_whitelist_active");
            } else if (body.type == 64) { //打开刷脸解锁界面
                LogHelper.info("点击人脸解锁推送");
                // Set before showLoading so the delayed check from initHome does not show it
                // again.
                faceUnlocked = true;
                mView.showLoading();
            } else if (body.type == 70) {
                // Resolved with Cache.getContext. The extras carry 9, true and the device's did as
                // PARAM, PARAM2 and PARAM3.
                intent2 = Routers.resolve(Cache.getContext(), "SecurityGuard://device/alarmInfoType");
                intent2.putExtra("PARAM", 9);
                intent2.putExtra("PARAM2", true);
                intent2.putExtra("PARAM3", body.did);
            } else {
                LogHelper.warn("Trace 无此推送类型 type = " + body.type);
            }
            if (intent2 != null) {
                mView.getContext().startActivity(intent2);
            }
        }
    }

    /**
     * Returns true at the first device passing isRyThree or isRyFive. A null or empty list returns
     * false.
     */
    private boolean hasVideoDevice() {
        List<Device> datas = mView.getApp().getDevices();
        if (datas != null && datas.size() > 0) {
            for (int i = 0; i < datas.size(); i++) {
                Device device = datas.get(i);
                if (DeviceStatusUtils.isRyThree(device) || DeviceStatusUtils.isRyFive(device)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void initVideoIfNeeded() {
        // A static flag on the application, so setup runs at most once per process once an init
        // has succeeded.
        if (AQSHApplication.jcInitialized) {
            return;
        }

        if (hasVideoDevice()) {
            initVideoEngine();
        }
    }

    private void initVideoEngine() {
        LogHelper.info("菊风初始化");
        // A failed init returns before the flag is set, so the next notification intent tries
        // again.
        if (!JcCallManager.getInstance().init(AQSHApplication.getInstance())) {
            return;
        }

        JcCallManager.getInstance().mediaDevice.defaultSpeakerOn = true;
        // Fixed camera and screen-capture properties, the default speaker and the video angle are
        // set before any call is made.
        JcCallManager.getInstance().mediaDevice.setCameraProperty(640, 360, 30);
        JcCallManager.getInstance().mediaDevice.setScreenCaptureProperty(640, 640, 10);
        JcCallManager.getInstance().mediaDevice.setVideoAngle(0);
        JcCallManager.getInstance().client.setDisplayName("");

        // Allows one call at a time and ends a call when the network drops.
        JcCallManager.getInstance().call.maxCallNum = 1;
        JcCallManager.getInstance().call.termWhenNetDisconnected = true;

        JcCallManager.getInstance().call.updateMediaConfig(CallHelper.createMediaConfig(AQSHApplication.getInstance()));

        JcCallManager.getInstance().mediaChannel.volumeChangeNotify = false;
        // The flag is set before the login attempt, so a failed login is not retried through this
        // path.
        AQSHApplication.jcInitialized = true;
        LogHelper.info("菊风登录");
        // Records under "HAS_JF" that the engine was set up, then logs in the current user.
        PreferenceStore.getInstance(mView.getContext()).putBoolean2("HAS_JF", true);
        CallHelper.loginToJc(mView.getApp().getCurrentUser());
    }

    /**
     * The server tells of a new app version only in its login reply, where LoginActivity offers
     * the update (forced or for later); the API has no other version request, so the home screen
     * has nothing more to ask.
     */
    public void checkUpdate() {
        LogHelper.info("版本更新由登录结果提示");
    }

    public void checkVideoRoomNow() {
        LogHelper.info("立刻检查视频房间（只检查一次）");
        // Asks VideoRoomCheckService for a single immediate check through the "now" action.
        Intent intent = new Intent(mView.getContext(), VideoRoomCheckService.class);
        intent.setAction("action.room.check.now");
        mView.getActivity().startService(intent);

    }

    public void startVideoRoomCheck() {
        // Uses the "start" action. Unlike checkVideoRoomNow, the log line above describes that one
        // as checking only once.
        Intent intent = new Intent(mView.getContext(), VideoRoomCheckService.class);
        intent.setAction("action.room.check.start");
        mView.getActivity().startService(intent);
    }

}
