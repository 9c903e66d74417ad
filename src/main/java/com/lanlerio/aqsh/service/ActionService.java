/*
 * Runs as a background Android service that cannot be bound; in onCreate it subscribes to many
 * event types on the app's EventBus and turns each matching event code into a network or storage
 * job. Each job is an RxJava chain that does its I/O on the io scheduler, writes results through
 * the DAO classes and often posts a follow-up event, for instance code 102 once a file has been
 * downloaded and saved. Every event bus subscription and every tagged request is held in one
 * CompositeSubscription, so onDestroy cancels all of them together. A tagged request replaces any
 * earlier one under the same tag. Two queues, each with a busy flag, make advertise image
 * downloads and advertise event uploads run one at a time.
 */
package com.lanlerio.aqsh.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.callback2.ActionCallback;
import com.lanlerio.aqsh.event.EventBus;
import com.lanlerio.aqsh.data.entity.Advertise2;
import com.lanlerio.aqsh.data.entity.BabyInfo;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.DevicePhone;
import com.lanlerio.aqsh.data.entity.DevicePosition;
import com.lanlerio.aqsh.data.entity.MemberInfoEntry;
import com.lanlerio.aqsh.data.entity.Photo;
import com.lanlerio.aqsh.data.entity.TelBookX;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.data.entity.UserDeviceInfo;
import com.lanlerio.aqsh.data.entity.VoiceTMClockInfo;
import com.lanlerio.aqsh.events.AdvertiseActionEvent;
import com.lanlerio.aqsh.events.AdvertiseEvent;
import com.lanlerio.aqsh.events.CodeEvent;
import com.lanlerio.aqsh.events.DeviceActionEvent;
import com.lanlerio.aqsh.events.DeviceInfoEvent;
import com.lanlerio.aqsh.events.DeviceListEvent;
import com.lanlerio.aqsh.events.DevicePositionEvent;
import com.lanlerio.aqsh.events.PhoneEvent;
import com.lanlerio.aqsh.events.TelBookEvent;
import com.lanlerio.aqsh.events.UserEvent;
import com.lanlerio.aqsh.events.VoiceClockEvent;
import com.lanlerio.aqsh.advertise.AdvertiseManager;
import com.lanlerio.aqsh.advertise.FallsReminderDao;
import com.lanlerio.aqsh.advertise.LocalAdvertiseQuery;
import com.lanlerio.aqsh.advertise.SafeZoneDao;
import com.lanlerio.aqsh.advertise.TelBookDao;
import com.lanlerio.aqsh.advertise.VoiceTMClockInfoDao;
import com.lanlerio.aqsh.data.dao.AlarmInfoDao;
import com.lanlerio.aqsh.data.dao.BabyInfoDao;
import com.lanlerio.aqsh.data.dao.BaseDao;
import com.lanlerio.aqsh.data.dao.ChatMessageDao;
import com.lanlerio.aqsh.data.dao.ContactDao;
import com.lanlerio.aqsh.data.dao.DeviceConfigDao;
import com.lanlerio.aqsh.data.dao.DeviceDao;
import com.lanlerio.aqsh.data.dao.DevicePhoneDao;
import com.lanlerio.aqsh.data.dao.DevicePositionDao;
import com.lanlerio.aqsh.data.dao.DeviceSwitchDao;
import com.lanlerio.aqsh.data.dao.GpsPositionDao;
import com.lanlerio.aqsh.data.dao.JxshEntryDao;
import com.lanlerio.aqsh.data.dao.PhotoDao;
import com.lanlerio.aqsh.data.dao.SettingDao;
import com.lanlerio.aqsh.data.dao.UserDao;
import com.lanlerio.aqsh.data.dao.UserDeviceInfoDao;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.fun.member.ExceptionOrderManager;
import com.lanlerio.aqsh.utils.ConfigManager;
import com.lanlerio.aqsh.utils.DeviceConfigParser;
import com.lanlerio.aqsh.utils.DeviceUtils;
import com.lanlerio.aqsh.utils.PermissionUtils2;
import com.lanlerio.aqsh.utils.StorageUtils;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.aqsh.utils.ZipUtils;
import com.lanlerio.securitysdk.response.BaseCmdResponse;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.securitysdk.response.FindAppAndDeviceConfigResponse;
import com.lanlerio.securitysdk.response.FindBabyInfoResponse;
import com.lanlerio.securitysdk.response.FindDeviceListByUserIdResponse;
import com.lanlerio.securitysdk.response.FindDevicePhoneByMoreResponse;
import com.lanlerio.securitysdk.response.FindMemberInfoResponse;
import com.lanlerio.securitysdk.response.FindUserDeviceInfoResponse;
import com.lanlerio.securitysdk.response.IMEIResponse;
import com.lanlerio.securitysdk.response.RYBaseResponse;
import com.lanlerio.util.AppUtils;
import com.lanlerio.util.DateUtils2;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;
import com.lanlerio.util.log.LogManager;

import app.event.device.DeviceEvent;
import app.rx.action.AbstractResponseAction;
import app.rx.action.DetailedResponseStatusHandler;
import app.rx.action.EmptyErrorAction;
import app.rx.action.ErrorHandlerAction;
import app.rx.action.MappingFunc;
import app.api.ApiClient;
import app.command.CommandUrls;
import app.request.ApiRequest;
import app.net.callback.ErrorCallback;
import app.net.callback.FailureCallback;
import app.net.callback.SuccessCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ActionService extends Service {
    /**
     * Holds every event bus subscription made in onCreate plus each tagged request added through
     * addSubscription. Once onDestroy has unsubscribed it, RxJava 1 unsubscribes anything added
     * afterwards right away, so tagged requests started from late callbacks are cancelled as soon
     * as they are added.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Busy flag read by queueUserHeadDownload; while it is true, new avatar entries stay in
     * userDeviceInfoQueue and no download is started.
     */
    private boolean userHeadDownloading = false;
    /**
     * Avatar entries waiting for download; a concurrent queue because refreshDeviceUserInfo offers
     * to it from an io thread.
     */
    private final Queue<UserDeviceInfo> userDeviceInfoQueue = new ConcurrentLinkedQueue<>();
    /**
     * Maps a tag to the one live subscription under that tag, so addSubscription can find and
     * cancel the previous request before it tracks a new one.
     */
    private final Map<String, Subscription> subscriptionsByTag = new HashMap<>();

    /**
     * The starting value of -2000 lies outside any valid longitude or latitude, so it cannot be
     * taken for a real position when these are logged or sent with a code 1004 advertise event.
     */
    private double lastLongitude = -2e3d;
    private double lastLatitude = -2e3d;
    /**
     * Advertisements whose images still have to be cached; downloadAdvertise takes one at a time
     * while advertiseDownloading is true.
     */
    private final Queue<Advertise2> advertiseQueue = new ConcurrentLinkedQueue<>();
    private boolean advertiseDownloading = false;


    /**
     * Advertise events waiting to be reported; uploadAdvertiseEvents sends them one by one,
     * guarded by advertiseUploading.
     */
    private final Queue<AdvertiseEvent> uploadEventQueue = new ConcurrentLinkedQueue<>();
    private boolean advertiseUploading = false;


    /**
     * The cast holds only because the app's Application class is AQSHApplication; any other class
     * would make every caller fail with ClassCastException.
     */
    private AQSHApplication getAQSHApplication() {
        return (AQSHApplication) getApplication();
    }

    /**
     * Removing first means a second request under the same tag, such as a new advertise query,
     * cancels the one still running instead of running beside it. The new subscription is tracked
     * in two places: in the composite so onDestroy cancels it, and in the map so the next call
     * with this tag can find it.
     */
    private void addSubscription(String tag, Subscription subscription) {
        removeSubscription(tag);

        subscriptions.add(subscription);
        subscriptionsByTag.put(tag, subscription);
    }

    /**
     * CompositeSubscription.remove in RxJava 1 already unsubscribes what it removes; the explicit
     * unsubscribe after it only acts if the subscription is still live. An unknown tag, or a tag
     * mapped to null, leaves both the map and the composite unchanged.
     */
    private void removeSubscription(String tag) {
        if (subscriptionsByTag.containsKey(tag)) {
            Subscription subscription = subscriptionsByTag.get(tag);
            if (subscription != null) {
                subscriptions.remove(subscription);
                subscriptionsByTag.remove(tag);
                if (!subscription.isUnsubscribed()) {
                    subscription.unsubscribe();
                }
            }
        }
    }


    /**
     * Runs for UserEvent type 106. The log directory is built from a fixed external storage prefix
     * plus this app's package name and is then walked recursively by uploadLogDirectory.
     */
    private void uploadFunLogs(final User user) {
        LogHelper.info("上传菊风日志");
        String path = "/storage/emulated/0/Android/data/" + AQSHApplication.getInstance().getPackageName() + "/files/log";
        uploadLogDirectory(new File(path));
    }

    /**
     * Walks the tree depth first, going into each subdirectory and reading each regular file whole
     * into a string that is passed to LogManager with the flag true. listFiles returns null when
     * the path is missing, is not a directory or cannot be read, so such a call returns without
     * doing anything.
     */
    private void uploadLogDirectory(File file) {
        File[] files = file.listFiles();
        if (null == files) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                LogHelper.info("dev:上传菊风二级日志");
                uploadLogDirectory(f);
            } else {
                if (f.exists()) {
                    String jfString = readFileToString(f);
                    LogHelper.info("dev jfString:" + jfString);
                    LogManager.getInstance().log(jfString, true);
                }
            }
        }
    }

    /**
     * Decodes the file as UTF-8 and rebuilds it line by line with "\n" after each line, so line
     * endings come out as "\n" only and a final newline is always present: "a\r\nb" gives
     * "a\nb\n". An empty file gives an empty string.
     */
    private String readFileToString(File file) {
        InputStreamReader inputStreamReader = null;
        try {
            FileInputStream inputStream = new FileInputStream(file);
            inputStreamReader = new InputStreamReader(inputStream, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuilder sb = new StringBuilder("");
        String line;
        //分行读取
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Runs for DevicePositionEvent code 101 and reports the current user's phone details to the
     * server once.
     */
    private void collectPhoneInfo() {
        LogHelper.print("-----------收集用户信息-----------");
        Observable.just(getAQSHApplication())
                .flatMap(new Func1<AQSHApplication, Observable<BaseResponse>>() {
                    @Override
                    public Observable<BaseResponse> call(AQSHApplication application) {
                        String imei = DeviceUtils.getImei(ActionService.this);
                        LogHelper.print("IMEI：      " + imei);
                        // Raised before the request and cleared in both onNext and onError, so it
                        // does not stay set after a report has failed.
                        BaseActivity.mCollectioning = true;
                        // A freshly made double array holds zeros, so both coordinates sent are
                        // 0.0.
                        double[] location = new double[2];
                        // Notification permission is sent as 1 when notifications are enabled and
                        // 0 otherwise; the country code comes from the COUNTRY_CODE preference.
                        return ApiClient.uploadPhoneInfo(getAQSHApplication().getCurrentUser().getUserId(), 396,
                                location[0], location[1], "aaagg11146", imei,
                                PermissionUtils2.areNotificationsEnabled(ActionService.this) ? 1 : 0,
                                getAQSHApplication().getCurrentUser().loginname,
                                PreferenceStore.getInstance(ActionService.this).getString("COUNTRY_CODE"))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        LogHelper.print("--------------收集手机信息成功-------------");
                        // START_LOGIN_TIME is written in epoch milliseconds whenever a response
                        // arrives, whatever its status; after an error it keeps its earlier value.
                        PreferenceStore.getInstance(getApplicationContext()).putLong2("START_LOGIN_TIME", System.currentTimeMillis());
                        BaseActivity.mCollectioning = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LogHelper.print("--------------收集手机信息失败-------------");
                        BaseActivity.mCollectioning = false;
                    }
                });
    }

    //更新app配置和设备配置
    private void updateAppConfig() {
        // Runs for CodeEvent code 101. Sends the server every stored device id plus the current
        // one, applies the returned app config, then copies the returned models and configs onto
        // the stored devices by position and saves them. There is no observeOn, so onNext and the
        // two device list events it posts run on an io thread.
        Observable.just(getAQSHApplication().getCurrentUser())
                .flatMap(new Func1<User, Observable<FindAppAndDeviceConfigResponse>>() {
                    @Override
                    public Observable<FindAppAndDeviceConfigResponse> call(User user) {
                        final List<Device> devices = getAQSHApplication().getDevices();
                        // Each id is followed by a comma, so ids "A" and "B" give "A,B," with dNum
                        // 2; an empty device list sends "" and 0.
                        StringBuilder didBuilder = new StringBuilder();
                        for (Device d : devices) {
                            didBuilder.append(d.did);
                            didBuilder.append(",");
                        }
                        int dNum = devices.size();
                        return ApiClient.queryAppDeviceConfig(user.getUserId(), user.loginname,
                                getAQSHApplication().getCurrentDevice().did, didBuilder.toString(), dNum, 396)
                                .map(new Func1<FindAppAndDeviceConfigResponse, FindAppAndDeviceConfigResponse>() {
                                    @Override
                                    public FindAppAndDeviceConfigResponse call(FindAppAndDeviceConfigResponse response) {
                                        // App config is applied only for status 1 and a non-empty
                                        // string; any other status passes the response on
                                        // unchanged.
                                        if (response.status == 1) {
                                            //app服务配置信息的更新
                                            if (!TextUtils.isEmpty(response.app_config)) {
                                                LogHelper.print("---------" + response.app_config);
                                                ConfigManager.applyServerConfig(getApplicationContext(), response.app_config);
                                            }

                                        }
                                        return response;
                                    }
                                })
                                .map(new Func1<FindAppAndDeviceConfigResponse, FindAppAndDeviceConfigResponse>() {
                                    @Override
                                    public FindAppAndDeviceConfigResponse call(FindAppAndDeviceConfigResponse response) {
                                        // This step does not check status; it acts whenever
                                        // device_models is present. Models and configs are matched
                                        // to devices by index, so the server must list them in the
                                        // same order as getDevices. With three devices and two
                                        // config strings, len is 2 and the third device is left
                                        // unchanged.
                                        String darr = response.device_models;
                                        if (darr != null) {
                                            String[] dars = darr.split(",");
                                            List<String> dconfig = StringHelper.splitToList(response.device_configs, ",");
                                            int len = Math.min(devices.size(), dconfig.size());
                                            for (int i = 0; i < len; i++) {
                                                Device device = devices.get(i);
                                                device.model = dars[i];
                                                // Each per-device config string is split with "_"
                                                // between entries and ":" between key and value
                                                // before DeviceConfigParser applies it to the device
                                                // object.
                                                Map<String, String> cmap = StringHelper.splitToMap(dconfig.get(i), "_", ":");
                                                DeviceConfigParser.applyConfig(device, cmap);
                                            }

                                            // The save runs whenever device_models is non-null,
                                            // even when len is 0 and the loop changed nothing.
                                            DeviceDao deviceDao = new DeviceDao();
                                            deviceDao.saveAll(devices);
                                        }
                                        return response;
                                    }
                                });
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<FindAppAndDeviceConfigResponse>() {

                    @Override
                    public void onNext(FindAppAndDeviceConfigResponse response) {
                        super.onNext(response);

                        LogHelper.print("-----------------------" + response.message);

                        // Both list events are posted only for status 1, refresh first and then
                        // load.
                        if (response.status == 1) {
                            LogHelper.print("-----------更新APP配置和设备配置成功-----------");
                            DeviceActionEvent.sendDeviceListRefresh();
                            DeviceActionEvent.sendDeviceListLoad();
                        }
                    }
                });
    }


    /**
     * Runs for a DeviceListEvent with status -1101. The app's in-memory baby list is emptied at
     * once, then one baby info request per device runs; flatMap merges them, so results arrive in
     * completion order, not in device order.
     */
    private void saveBabyInfos(List<Device> deviceList) {
        getAQSHApplication().getBabyInfos().clear();
        Observable.from(deviceList)
                .flatMap(new Func1<Device, Observable<BabyInfo>>() {
                    @Override
                    public Observable<BabyInfo> call(final Device device) {
                        // A fresh mapper per device keeps each response paired with its own
                        // device's nickname and id even while the requests overlap.
                        BabyInfoMapper babyInfoMapper = new BabyInfoMapper();
                        babyInfoMapper.device = device;
                        return ApiClient.getBabyInfo(device.didId, device.did)
                                .map(babyInfoMapper);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<BabyInfo>() {
                    @Override
                    public void onNext(BabyInfo babyInfo) {
                        super.onNext(babyInfo);

                        // The mapper returns null for any status other than 1 and 2, and such
                        // results are skipped rather than saved.
                        if (babyInfo != null) {
                            BabyInfoDao dao = new BabyInfoDao();

                            BabyInfo olderBabyInfo = dao.findInfoByDid(babyInfo.getDid());
                            if (olderBabyInfo != null) {
                                String timePath = babyInfo.upload_time;
                                // When upload_time is unchanged the new record keeps the old local
                                // file path, so the image already on disk is reused; a changed or
                                // missing upload_time leaves local as parsed from the response.
                                if (timePath != null && timePath.equals(olderBabyInfo.upload_time)) {
                                    babyInfo.local = olderBabyInfo.local;
                                }
                            }
                            dao.save(babyInfo);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        // reloadBabyInfos runs only after every device's request has finished; if
                        // any request fails, onError ends the stream and this reload does not
                        // happen, leaving the in-memory list as it was cleared above.
                        super.onCompleted();

                        AQSHApplication.getInstance().reloadBabyInfos();
                    }
                });
    }

    /**
     * Turns a baby info response into a BabyInfo named after device.nickname and tied to
     * device.did. Status 1 parses the first data entry, so data must hold at least one item and
     * device must be set; status 2 builds an otherwise empty record; any other status gives null.
     */
    public class BabyInfoMapper implements Func1<FindBabyInfoResponse, BabyInfo> {
        public Device device;

        @Override
        public BabyInfo call(FindBabyInfoResponse findBabyInfoResponse) {
            BabyInfo info = null;
            if (findBabyInfoResponse.status == 1) {
                info = findBabyInfoResponse.data.get(0).parseBabyInfo();
                info.setName(device.nickname);
                info.setDid(device.did);
            } else if (findBabyInfoResponse.status == 2 && device != null) {
                info = new BabyInfo();
                info.setName(device.nickname);
                info.setDid(device.did);
            }

            return info;
        }
    }

    /**
     * Runs for DeviceActionEvent code 1 and sends one command per device carrying its id and
     * nickname. flatMap lets the commands run at the same time, and their responses are only
     * passed to BaseSubscriber.
     */
    private void sendNicknameCmds(List<Device> devices) {
        Observable.from(devices)
                .flatMap(new Func1<Device, Observable<BaseCmdResponse>>() {
                    @Override
                    public Observable<BaseCmdResponse> call(Device device) {
                        String getImei = CommandUrls.buildCommandD30(device.did, device.nickname);
                        return ApiClient.sendBaseCommand(getImei);
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<BaseCmdResponse>() {
                    @Override
                    public void onNext(BaseCmdResponse response) {
                        super.onNext(response);

                    }
                });
    }

    /**
     * Runs for AdvertiseEvent code 108. The fixed tag makes a repeat refresh cancel one still in
     * flight, and errors go to EmptyErrorAction.
     */
    private void refreshMemberInfo(final User user) {
        addSubscription("updateMemberInfo", ApiClient.getMemberInfo(user.getUserId(), user.loginname)
                .map(new Func1<FindMemberInfoResponse, FindMemberInfoResponse>() {
                    @Override
                    public FindMemberInfoResponse call(FindMemberInfoResponse findMemberInfoResponse) {
                        if (findMemberInfoResponse.status == 1) {
                            MemberInfoEntry memberInfo = findMemberInfoResponse.data;
                            if (memberInfo != null) {
                                // Membership fields are copied into the passed User object itself,
                                // so every holder of that instance sees them; nothing here saves
                                // the user to storage.
                                user.level = memberInfo.level;
                                user.begin_time = memberInfo.begin_time;
                                user.end_time = memberInfo.end_time;
                                user.over_flag = memberInfo.over_flag;
                                user.issub = memberInfo.issub;
                                user.isever = memberInfo.isever;
                                boolean isAccount = false;
                                // Membership counts only when level is above 0 and over_flag is 0:
                                // level 2 with over_flag 0 gives true, level 2 with over_flag 1
                                // gives false, and level 0 gives false whatever over_flag is.
                                if (user.level > 0) {
                                    isAccount = user.over_flag == 0;
                                }
                                LogHelper.info("是否是会员：" + isAccount);
                                PreferenceStore.getInstance(AQSHApplication.getInstance()).putBoolean2("MEMBER_IS_ACCOUNT", isAccount);
                            }
                        }
                        return findMemberInfoResponse;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new AbstractResponseAction<FindMemberInfoResponse>() {
                    @Override
                    public void accept(FindMemberInfoResponse findMemberInfoResponse) {

                    }
                }, new EmptyErrorAction() {
                    @Override
                    public void call(Throwable throwable) {
                        super.call(throwable);

                    }
                })
        );
    }

    /**
     * Runs for DeviceActionEvent 101 with the current device and 107 with the event's device.
     * Replaces the stored list of users bound to that device with the server's list, keeping
     * cached avatar paths where the avatar has not changed and queueing a download where it has.
     */
    private void refreshDeviceUserInfo(final Device device) {
        ApiClient.getUserDeviceInfo(device.didId, device.did)
                .map(new Func1<FindUserDeviceInfoResponse, List<UserDeviceInfo>>() {
                    @Override
                    public List<UserDeviceInfo> call(FindUserDeviceInfoResponse response) {
                        // Any status other than 1 yields an empty list, which still goes through
                        // the delete below and then saves nothing.
                        if (response.status == 1) {
                            return response.data;
                        }

                        return new ArrayList<>(0);
                    }
                })
                .map(new Func1<List<UserDeviceInfo>, List<UserDeviceInfo>>() {
                    @Override
                    public List<UserDeviceInfo> call(List<UserDeviceInfo> userDeviceInfos) {

                        UserDeviceInfoDao dao = new UserDeviceInfoDao();
                        // The old rows are read before the delete further down, so their local
                        // paths can still be carried over.
                        List<UserDeviceInfo> olderUserDeviceInfos = dao.listByDid(device.did);
                        for (UserDeviceInfo userDeviceInfo : userDeviceInfos) {
                            boolean isSame = false;
                            // Every fetched entry is marked with -1 here, and the delete below
                            // passes the same -1 together with this device id before the fetched
                            // list is saved.
                            userDeviceInfo.currentUserId = -1;

                            for (UserDeviceInfo olderUserDeviceInfo : olderUserDeviceInfos) {
                                if (userDeviceInfo.user_id == olderUserDeviceInfo.user_id && userDeviceInfo.did.equals(olderUserDeviceInfo.did)) {
                                    String timePath = olderUserDeviceInfo.upload_time;
                                    // An entry counts as unchanged only if upload_time matches and
                                    // either it has no remote path or its carried-over local file
                                    // still exists; a matching time with a deleted file triggers a
                                    // new download.
                                    if (timePath != null && timePath.equals(userDeviceInfo.upload_time)) {
                                        userDeviceInfo.local = olderUserDeviceInfo.local;

                                        if (TextUtils.isEmpty(userDeviceInfo.path)
                                                || (!TextUtils.isEmpty(userDeviceInfo.local)
                                                && new File(userDeviceInfo.local).exists())) {
                                            isSame = true;
                                        }
                                    }

                                    // Only the first stored entry with the same user_id and did is
                                    // compared, whether or not it turned out unchanged.
                                    break;
                                }
                            }


                            // Entries with an empty path never queue a download. The event carries
                            // the app's current device, whose id queueUserHeadDownload uses to
                            // build the download request.
                            if (!isSame && !TextUtils.isEmpty(userDeviceInfo.path)) {
                                LogHelper.print("----------当前头像需要更新--------");

                                DeviceInfoEvent deviceInfoEvent = new DeviceInfoEvent();
                                deviceInfoEvent.device2 = getAQSHApplication().getCurrentDevice();
                                deviceInfoEvent.userDevice = userDeviceInfo;
                                deviceInfoEvent.position = 101;
                                queueUserHeadDownload(deviceInfoEvent);
                            }
                        }

                        dao.deleteByUserAndDid(-1, device.did);
                        dao.saveAll(userDeviceInfos);

                        // Posted from the io thread after the save has returned.
                        DeviceActionEvent.sendDeviceUnbind(device);
                        return userDeviceInfos;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<UserDeviceInfo>>() {

                });

    }

    /**
     * Runs for DevicePositionEvent code 104. Collects the regular files in the
     * AppUtils.defaultName directory that are at most three days old, zips them into one
     * timestamped archive and, if zipping succeeds, uploads it with the given name and address.
     * Any exception, including one from creating the archive file, is printed and ends the pass.
     */
    private void uploadLogs(final String name, final String address) {
        if (AppUtils.defaultName != null && !TextUtils.isEmpty(AppUtils.defaultName)) {
            try {
                File file = new File(AppUtils.defaultName);
                if (file.exists() && file.isDirectory()) {
                    File[] files = file.listFiles();

                    if (files != null) {
                        final List<File> files3 = new ArrayList<>();
                        for (File f : files) {
                            if (!f.exists() || f.isDirectory()) continue;

                            String path = f.getAbsolutePath();
                            if (!TextUtils.isEmpty(path)) {
                                // The name between the last "/" and the last "." must split on "_"
                                // into exactly two parts, the first a yyyy-MM-dd date: "D_x.log"
                                // gives ["D","x"], while names with no "_" or more than one are
                                // skipped. A path with no "." after its last "/" makes substring
                                // throw, which the outer catch turns into the end of this pass.
                                String lastName = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
                                String[] splits = lastName.split("_");
                                if (splits.length == 2) {
                                    Date currentPickDate = new Date();
                                    String dateSplits = splits[0];
                                    Date pickDate = DateUtils2.parseDateOrNow("yyyy-MM-dd", dateSplits);
                                    long time = currentPickDate.getTime() - pickDate.getTime();
                                    // 3 * 24 * 3600 * 1000 is 259,200,000 milliseconds, which fits
                                    // in an int. A file dated four days back is about 345,600,000
                                    // ms old and is left out; one dated the day before is kept.
                                    if (time > (3 * 24 * 3600 * 1000)) {  // 超过3天的日志文件不上传
                                        LogHelper.info("超过3天的日志文件不上传");
                                    } else {
                                        files3.add(f);
                                    }
                                }
                            }
                        }

                        // 压缩Log
                        if (files3.size() > 0) {
                            LogHelper.info("开始压缩日志");
                            Date currentPickDate = new Date();
                            String dateSplits = "yyyyMMddHHmmss";
                            String zipDate = DateUtils2.formatDate(dateSplits, currentPickDate);
                            // The archive is named from the current time in yyyyMMddHHmmss form,
                            // fourteen digits plus ".zip", under the app's Download/3gUpload
                            // folder; missing parent folders are created first.
                            String zipPath = "/storage/emulated/0/Android/data/" + getPackageName() + "/files/Download/3gUpload/" + zipDate + ".zip";
                            File zipFile = new File(zipPath);
                            if (!zipFile.exists()) {
                                zipFile.getParentFile().mkdirs();
                                zipFile.createNewFile();
                            }
                            FileOutputStream fileOutputStream = new FileOutputStream(zipPath);
                            // ZipUtils reports failure through onFirst, which records the time
                            // with a failure note, and success through onSecond, which records the
                            // start time, raises AppUtils.lixianShown and starts the upload;
                            // uploadLogFile lowers that flag again on either outcome.
                            ZipUtils.zip(files3, fileOutputStream, new ActionCallback() {
                                @Override
                                public void onFirst() {
                                    PreferenceStore.getInstance(AQSHApplication.getInstance()).putString2("START_SEND_LOG_TIME", DateUtils2.formatDate("yyyy-MM-dd HH:mm:ss", new Date()) + "," + "压缩文件失败");
                                }

                                @Override
                                public void onSecond() {
                                    PreferenceStore.getInstance(AQSHApplication.getInstance()).putString2("START_SEND_LOG_TIME", DateUtils2.formatDate("yyyy-MM-dd HH:mm:ss", new Date()));

                                    AppUtils.lixianShown = true;
                                    uploadLogFile(files3, zipFile, name, address, 0);
                                }
                            });
                        } else {
                            LogHelper.info("无需要压缩的日志");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Uploads the zip archive through ApiClient.uploadAvatar with the user's id and login name.
     * The archive is deleted after any response, success or not, and after an error as well, and
     * END_SEND_LOG_TIME records the time with either the status or the error message. uploadLogs
     * always passes index 0, so the tag is always "uploadLogFile0" and a newer upload cancels an
     * older one still running.
     */
    private void uploadLogFile(List<File> files, final File logFile, final String name, final String address, final int currentIndex) {
        final File file = logFile;
        // Size is shown in whole kilobytes by integer division: 1,500 bytes prints as 1 K, and
        // anything under 1,024 bytes as 0 K.
        LogHelper.info(currentIndex + "上传的log日志文件：" + file.getAbsolutePath() + ",文件大小：" + file.length() / 1024 + " K");

        User user = getAQSHApplication().getCurrentUser();
        Subscription subscription = ApiClient.uploadAvatar(file, name, user.getUserId(), address, user.loginname)
                .map(new MappingFunc<BaseResponse, BaseResponse>() {
                    @Override
                    public BaseResponse transform(BaseResponse response) {
                        if (response.status == 1) {
                            LogHelper.info("日志文件上传成功，删除本地日志文件:" + file.getAbsolutePath());
                        } else {
                            LogHelper.info("日志文件上传失败，删除本地日志文件:");
                        }
                        if (file.exists()) {
                            file.delete();
                        }

                        PreferenceStore.getInstance(AQSHApplication.getInstance()).putString2("END_SEND_LOG_TIME", DateUtils2.formatDate("yyyy-MM-dd HH:mm:ss", new Date()) + "," + "result:" + response.status);

                        return response;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractResponseAction<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse response) {
                        AppUtils.lixianShown = false;
                    }
                }, new EmptyErrorAction() {
                    @Override
                    public void call(Throwable throwable) {
                        super.call(throwable);
                        AppUtils.lixianShown = false;

                        PreferenceStore.getInstance(AQSHApplication.getInstance()).putString2("END_SEND_LOG_TIME", DateUtils2.formatDate("yyyy-MM-dd HH:mm:ss", new Date()) + "," + "result:" + throwable.getMessage());

                        try {
                            LogHelper.info("日志文件上传失败：" + throwable.getMessage());
                            //如果上传失败，删除本地的日志文件
                            if (file.exists()) {
                                file.delete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        addSubscription("uploadLogFile" + currentIndex, subscription);
    }

    /**
     * Runs for DevicePositionEvent code 103 and sends a position correction for one device. The
     * tag includes the device id, so each device has at most one correction in flight, and a newer
     * one for the same device cancels the older.
     */
    private void uploadPosition(final Device mDevice, final DevicePosition mPosition) {
        addSubscription("uploadJzPositionByPhoneWifi" + mDevice.did, ApiClient.sendLocation(mDevice.did, mDevice.didId, mPosition.positiondate, mPosition.lat_co, mPosition.lng_co)
                .subscribeOn(Schedulers.io())//切到io
                .observeOn(AndroidSchedulers.mainThread())//返回主线程
                .subscribe(new DetailedResponseStatusHandler<BaseResponse>
                        () {
                    @Override
                    public void accept(BaseResponse response) {
                        LogHelper.info(mDevice.did + ":上传位置纠正结果：" + response.status);

                    }
                }, new EmptyErrorAction()));
    }

    /**
     * Runs for DeviceActionEvent code 104. Reloads the user's device list from the server, parses
     * the packed strings into maps and hands them to ConfigManager.saveDevices, then posts the
     * refresh and load events on the main thread.
     */
    private void refreshDevices() {
        LogHelper.info("主页监听到 查询管理员设备列表");
        Observable.just(getAQSHApplication().getCurrentUser())
                .flatMap(new Func1<User, Observable<FindDeviceListByUserIdResponse>>() {
                    @Override
                    public Observable<FindDeviceListByUserIdResponse> call(final User user) {
                        return ApiClient.getDeviceListByUser(user.userId, user.loginname);
                    }
                })
                .map(new Func1<FindDeviceListByUserIdResponse, FindDeviceListByUserIdResponse>() {
                    @Override
                    public FindDeviceListByUserIdResponse call(FindDeviceListByUserIdResponse response) {
                        if (response.status == 1) {
                            User user = getAQSHApplication().getCurrentUser();
                            String didIds = response.total_did_id;
                            String didmodels = response.total_did_model;
                            String dstr = response.didstr;
                            String dconfig = response.total_did_config;
                            String drole = response.didrole;

                            // Ids come as "," separated entries, each split once more on "-". An
                            // empty or null result throws, which sends the stream to onError, so
                            // no refresh or load event is posted.
                            List dpairs = StringHelper.splitToPairs(didIds, ",", "-");
                            if (dpairs == null || dpairs.isEmpty()) {
                                throw new RuntimeException();
                            }


                            Map<String, String> dm = StringHelper.splitToMap(didmodels, ",", "-");
                            Map<String, String> dns = StringHelper.splitToMap(dstr, ",", "-");
                            //解析设备服务配置信息
                            Map<String, String> dc = StringHelper.splitToMap(dconfig, ",", "-");
                            // The device config map is parsed one level further: each device's
                            // value is split with "_" between entries and ":" between key and
                            // value, giving one map per device key.
                            Map<String, Map<String, String>> dcs = new HashMap<>();
                            for (Map.Entry<String, String> e : dc.entrySet()) {
                                dcs.put(e.getKey(), StringHelper.splitToMap(e.getValue(), "_", ":"));
                            }
                            //解析设备权限
                            Map<String, String> drs = StringHelper.splitToMap(drole, ",", "-");
                            PreferenceStore preference = PreferenceStore.getInstance(getApplicationContext());

                            // CURRENT_DID falls back to an empty string when the preference is
                            // unset.
                            ConfigManager.saveDevices(dpairs, dm, drs, dns, dcs,
                                    preference.getStringOr("CURRENT_DID", ""), null, getAQSHApplication(), user, preference);
                        }
                        return response;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<FindDeviceListByUserIdResponse>() {
                               // Runs for every response that reaches it, including ones with a
                               // status other than 1, which skipped the save above.
                               @Override
                               public void onNext(FindDeviceListByUserIdResponse response) {
                                   super.onNext(response);
                                   LogHelper.print("-------------当前设备改变了-----------------");
                                   DeviceActionEvent.sendDeviceListRefresh();

                                   LogHelper.print("-------------重新加载了设备-----------------");
                                   DeviceActionEvent.sendDeviceListLoad();
                               }
                           }
                );
    }


    /**
     * Runs for DeviceActionEvent 106 with isNew 1 and for 105 with isNew 0. Deletes every row for
     * the device's id from fifteen tables on an io thread.
     */
    private void clearDeviceCache(final Device device, final int isNew) {
        Observable.just(device)
                .map(new Func1<Device, Device>() {
                    @Override
                    public Device call(Device device) {
                        clearDeviceTable(new AlarmInfoDao(), device);
                        clearDeviceTable(new ChatMessageDao(), device);
                        clearDeviceTable(new ContactDao(), device);
                        clearDeviceTable(new DeviceConfigDao(), device);
                        clearDeviceTable(new DeviceDao(), device);
                        clearDeviceTable(new DevicePositionDao(), device);
                        clearDeviceTable(new DeviceSwitchDao(), device);
                        clearDeviceTable(new FallsReminderDao(), device);
                        clearDeviceTable(new GpsPositionDao(), device);
                        clearDeviceTable(new JxshEntryDao(), device);
                        clearDeviceTable(new PhotoDao(), device);
                        clearDeviceTable(new SafeZoneDao(), device);
                        clearDeviceTable(new SettingDao(), device);
                        clearDeviceTable(new TelBookDao(), device);
                        clearDeviceTable(new VoiceTMClockInfoDao(), device);

                        return device;
                    }

                    // Each table is wrapped in its own try, so a failure in one table is printed
                    // and the remaining tables are still cleared.
                    private void clearDeviceTable(BaseDao baseDao, Device device) {
                        try {
                            baseDao.deleteByDid(device.did);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<Device>() {
                    @Override
                    public void onNext(Device device) {
                        super.onNext(device);

                        LogHelper.info("-----------设备数据已清除--------------");
                    }
                });
    }

    /**
     * Runs after refreshDeviceUserInfo for DeviceActionEvent 101 and 107, always for the app's
     * current device. Alarm records for that device are trimmed with a limit of 300, then each
     * photo returned by findPageByDid with 100 has its local file and its row removed.
     */
    private void clearPhotoCache() {
        Observable.just(getAQSHApplication().getCurrentDevice())
                .map(new Func1<Device, Object>() {
                    @Override
                    public Device call(Device device) {
                        new AlarmInfoDao().trimByDid(device.did, 300);

                        BaseDao<Photo> photoDao = new PhotoDao();
                        List<Photo> photos = photoDao.findPageByDid(device.did, 100);
                        if (photos != null && !photos.isEmpty()) {
                            for (Photo photo : photos) {
                                if (!TextUtils.isEmpty(photo.getLocalPath())) {
                                    File file = new File(photo.getLocalPath());
                                    if (file.exists() && file.isFile() && file.delete()) {
                                        LogHelper.print("---------成功清理文件---------" + photo.getLocalPath());
                                    }
                                }
                                // The row is deleted even when the photo had no local path or its
                                // file could not be removed.
                                photoDao.deleteById(photo.getPhotoId());
                            }
                        }
                        return device;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<Object>() {
                });
    }

    /**
     * Runs for DeviceEvent code 102, and the event's message is sent as the whole command. The
     * fixed tag means a second hang-up sent before the first returns cancels the first.
     */
    private void sendRejectVideoChat(String message) {
        LogHelper.info("视频挂断指令发送中、、、、、、");
        addSubscription("sendRejectVideoChatCmd", ApiClient.sendBaseCommand(message)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseCmdResponse>() {
                    @Override
                    public void call(BaseCmdResponse baseCmdResponse) {
                        LogHelper.info("视频挂断指令发送完成");
                    }
                }, new ErrorHandlerAction() {
                    @Override
                    public void call(Throwable throwable) {
                        super.call(throwable);
                        LogHelper.info("视频挂断指令发送失败");
                    }
                })
        );
    }

    /**
     * Called once from onCreate. Applies the same file name rule and three-day limit as
     * uploadLogs, but deletes the old files instead of collecting them; newer files and names that
     * do not split into two parts stay. Exceptions, including one from a name without an
     * extension, are printed and end the pass.
     */
    private void clearExpiredLogs() {
        LogHelper.info("删除超过3天的日志文件:" + AppUtils.defaultName);
        if (AppUtils.defaultName != null && !TextUtils.isEmpty(AppUtils.defaultName)) {
            try {
                File file = new File(AppUtils.defaultName);
                if (file.exists() && file.isDirectory()) {
                    File[] files = file.listFiles();

                    if (files != null) {


                        for (File f : files) {
                            if (!f.exists() || f.isDirectory()) continue;

                            String path = f.getAbsolutePath();
                            if (!TextUtils.isEmpty(path)) {
                                String lastName = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
                                String[] splits = lastName.split("_");


                                if (splits.length == 2) {
                                    Date currentPickDate = new Date();
                                    String dateSplits = splits[0];
                                    Date pickDate = DateUtils2.parseDateOrNow("yyyy-MM-dd", dateSplits);
                                    long time = currentPickDate.getTime() - pickDate.getTime();
                                    if (time > (3 * 24 * 3600 * 1000)) {
                                        LogHelper.info("删除超过3天的日志文件 fileName:" + lastName);
                                        f.delete();
                                    }
                                }
                            }
                        }
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据用户id下载对应的用户头像
     */
    private void downloadUserHead(final UserEvent userEvent) {
        ApiClient.downloadBody(userEvent.device3.did, userEvent.user.path)
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>() {

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        super.onNext(responseBody);

                        String filePath = StorageUtils.getAppDirectory(getApplicationContext(), "USER_HEADIMG_DIR_KEY") + "/" + userEvent.user.userId + "/" + System.currentTimeMillis();
                        try {
                            // An IOException from reading the body is rethrown, and RxJava
                            // delivers an exception thrown in onNext to onError. If
                            // writeBytesToFile returns false, nothing is saved and no event is
                            // posted.
                            if (StorageUtils.writeBytesToFile(responseBody.bytes(), filePath)) {
                                LogHelper.print("-----------下载图片成功------------");
                                userEvent.user.local = filePath;
                                UserDao userDao = new UserDao();
                                userDao.save(userEvent.user);


                                UserEvent event = new UserEvent();  // 广播，文件下载下载完毕了、、、
                                event.user = userEvent.user;
                                // Type 102 carries the saved user with its new local path; the
                                // UserEvent listener in onCreate only takes 101 and 106, so it
                                // skips this one.
                                event.type = 102;
                                EventBus.getInstance().post(event);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            LogHelper.print("---------下载失败--------" + e.getMessage());
                            throw new RuntimeException(e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        // A 404 is detected from the error's text; the user is then saved with
                        // local set to "not_in_server", a marker that other code can check. Other
                        // errors leave the stored user unchanged.
                        if (e.toString().contains("404 Not Found")) {
                            userEvent.user.local = "not_in_server";
                            UserDao userDao = new UserDao();
                            userDao.save(userEvent.user);
                        }
                    }
                });

    }

    /**
     * Each call starts at most one download, taken from the head of the queue. The result is saved
     * into the entry taken from the queue, and a 102 event is posted once the file is written.
     */
    private void queueUserHeadDownload(final DeviceInfoEvent event) {
        // A null userDevice adds nothing to the queue but still lets a waiting entry start.
        final UserDeviceInfo userDeviceInfo = event.userDevice;
        if (userDeviceInfo != null) {
            userDeviceInfoQueue.offer(userDeviceInfo);
        }

        if (userHeadDownloading) {
            LogHelper.print("-----------------当前正在下载广告中----------------");
            return;
        }

        if (userDeviceInfoQueue.isEmpty()) {
            LogHelper.print("-----------------当前无广告需要下载----------------");
            return;
        }
        // The polled entry may have been queued by an earlier call; the request combines this
        // call's event device id with that entry's path, and the file goes under a folder per
        // user_id, named by the current millisecond.
        final UserDeviceInfo nextUserDevice = userDeviceInfoQueue.poll();
        Observable.just(nextUserDevice)
                .flatMap(new Func1<UserDeviceInfo, Observable<ResponseBody>>() {
                    @Override
                    public Observable<ResponseBody> call(UserDeviceInfo next) {
                        return ApiClient.downloadBody(event.device2.did, next.path);
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        super.onNext(responseBody);

                        String filePath = StorageUtils.getAppDirectory(getApplicationContext(), "USER_HEADIMG_DIR_KEY") + "/" + nextUserDevice.user_id + "/" + System.currentTimeMillis();
                        try {
                            // On success the entry is saved with its new local path, and a
                            // DeviceInfoEvent with position 102 announces the stored avatar.
                            if (StorageUtils.writeBytesToFile(responseBody.bytes(), filePath)) {
                                LogHelper.print("-----------下载图片成功------------");
                                nextUserDevice.local = filePath;
                                UserDeviceInfoDao dao = new UserDeviceInfoDao();
                                dao.saveUserDeviceInfo(nextUserDevice);

                                DeviceInfoEvent event1 = new DeviceInfoEvent();
                                event1.userDevice = nextUserDevice;
                                event1.position = 102;
                                EventBus.getInstance().post(event1);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            LogHelper.print("---------下载失败--------" + e.getMessage());
                            throw new RuntimeException(e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        // As in downloadUserHead, a 404 stores "not_in_server" as the local path
                        // of the polled entry; other errors change nothing.
                        if (e.toString().contains("404 Not Found")) {
                            nextUserDevice.local = "not_in_server";
                            UserDeviceInfoDao dao = new UserDeviceInfoDao();
                            dao.saveUserDeviceInfo(nextUserDevice);
                        }
                    }
                });
    }

    /**
     * 下载对应的录音、并保存到指定的文件夹中......
     */
    private void downloadVoiceClock(final VoiceClockEvent voiceClockEvent) {
        // Runs for VoiceClockEvent code 101; a null event is ignored. The event data must be a
        // VoiceTMClockInfo, since it is cast at once. The recording is saved under a folder per
        // device id with the current millisecond as its name, the path is stored in the entry, and
        // a copy of the event with code 102 is posted.
        if (voiceClockEvent != null) {
            ApiClient.downloadBody(voiceClockEvent.device.did, ((VoiceTMClockInfo) voiceClockEvent.data).voice_path)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<ResponseBody>() {

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            super.onNext(responseBody);

                            String filePath = StorageUtils.getAppDirectory(getApplicationContext(), "VOICETMCLOCK_DIR_KEY") + "/" + voiceClockEvent.device.did + "/" + System.currentTimeMillis();
                            try {
                                if (StorageUtils.writeBytesToFile(responseBody.bytes(), filePath)) {
                                    LogHelper.print("-----------下载语音成功------------");
                                    ((VoiceTMClockInfo) voiceClockEvent.data).local = filePath;
                                    VoiceTMClockInfoDao voiceTMClockInfoDao = new VoiceTMClockInfoDao();
                                    voiceTMClockInfoDao.save((VoiceTMClockInfo) voiceClockEvent.data);

                                    VoiceClockEvent event = new VoiceClockEvent();
                                    event.data = voiceClockEvent.data;
                                    event.device = voiceClockEvent.device;
                                    event.code = 102;
                                    EventBus.getInstance().post(event);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                LogHelper.print("---------下载失败--------" + e.getMessage());
                                throw new RuntimeException(e);
                            }
                        }
                    });
        }

    }

    /**
     * Runs for PhoneEvent code 103. Sends the ids of all stored devices of the current user, each
     * followed by a comma, together with the current device's id, then saves the returned phone
     * entries and, for status 1, posts a new phone request on the main thread. A null device list
     * from the DAO sends an empty id string.
     */
    private void syncDevicePhones(final PhoneEvent phoneEvent) {
        Observable.just(phoneEvent)
                .flatMap(new Func1<PhoneEvent, Observable<FindDevicePhoneByMoreResponse>>() {
                    @Override
                    public Observable<FindDevicePhoneByMoreResponse> call(PhoneEvent event) {
                        DeviceDao deviceDao = new DeviceDao();
                        List<Device> deviceList = deviceDao.listByUserId(getAQSHApplication().getCurrentUser().userId);
                        StringBuilder sb = new StringBuilder();
                        if (null != deviceList) {
                            for (Device device1 : deviceList) {
                                sb.append(device1.did).append(",");
                            }
                        }
                        return ApiClient.getDevicePhoneByMore(getAQSHApplication().getCurrentUser().loginname,
                                sb.toString(), getAQSHApplication().getCurrentDevice().did)
                                .subscribeOn(Schedulers.io());
                    }
                })
                .map(new Func1<FindDevicePhoneByMoreResponse, FindDevicePhoneByMoreResponse>() {
                    @Override
                    public FindDevicePhoneByMoreResponse call(FindDevicePhoneByMoreResponse response) {
                        if (response.status == 1) {
                            List<DevicePhone> phones = response.data;
                            if (phones != null) {
                                DevicePhoneDao devicePhoneDao = new DevicePhoneDao();
                                devicePhoneDao.saveAll(phones);
                            }
                        }
                        return response;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<FindDevicePhoneByMoreResponse>() {
                    @Override
                    public void onNext(FindDevicePhoneByMoreResponse response) {
                        super.onNext(response);

                        if (response.status == 1) {
                            PhoneEvent.sendPhoneRequest();
                        }
                    }
                });
    }

    /**
     * 保存设备电话到本地并上传到服务器
     */
    private void updateDevicePhone(final PhoneEvent phoneEvent) {
        // Runs for PhoneEvent code 101. The phone is saved locally before the server call, so the
        // local copy changes even if the call fails, and it is saved again on status 1. The device
        // id sent comes from the app's device looked up by the phone's did, so that device must be
        // known to the app. A phone request is posted after a response of any status and after an
        // error, so listeners reload either way.
        Observable.just(phoneEvent)
                .flatMap(new Func1<PhoneEvent, Observable<BaseResponse>>() {
                    @Override
                    public Observable<BaseResponse> call(PhoneEvent event) {
                        DevicePhoneDao devicePhoneDao = new DevicePhoneDao();
                        devicePhoneDao.save(event.phone);  // 数据保存在本地

                        Device didByDid = AQSHApplication.getInstance().getDeviceByDid(event.phone.getDid());

                        return ApiClient.setRecordFlag(event.phone.getPhone(), event.phone.getDid(), AQSHApplication.getInstance().getCurrentUser().userId, didByDid.didId)
                                .map(new Func1<BaseResponse, BaseResponse>() {
                                    @Override
                                    public BaseResponse call(BaseResponse response) {
                                        if (response.status == 1) {// 更新表成功
                                            DevicePhoneDao devicePhoneDao = new DevicePhoneDao();
                                            devicePhoneDao.save(event.phone);

                                        }
                                        return response;
                                    }
                                })
                                .subscribeOn(Schedulers.io());
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);

                        PhoneEvent.sendPhoneRequest();
                    }


                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        PhoneEvent.sendPhoneRequest();
                    }
                });

    }


    //--------------------------------------广告--------------------------------------------

    private void queryAdvertiseWithLocation() {
        // The logged coordinates are not passed on; queryAdvertise sends only the user and the
        // country code.
        LogHelper.print("查询广告lastLatitude=" + lastLatitude + ",lastLongitude=" + lastLongitude);
        queryAdvertise();
    }

    // 查询广告
    private void queryAdvertise() {
        // Runs for AdvertiseActionEvent code 103. The fixed tag makes a new query cancel one still
        // running. The loaded list is not used here: onNext only posts the shown and dismiss
        // events, on an io thread since there is no observeOn.
        LogHelper.info("---------------开始查询广告-----------------");
        Subscription subscription = Observable.just(getAQSHApplication())
                .flatMap(new Func1<AQSHApplication, Observable<List<Advertise2>>>() {
                    @Override
                    public Observable<List<Advertise2>> call(AQSHApplication application) {
                        return AdvertiseManager.loadAdvertise(getAQSHApplication().getCurrentUser(), PreferenceStore.getInstance(ActionService.this).getString("COUNTRY_CODE"));
                    }
                })

                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<List<Advertise2>>() {
                    @Override
                    public void onNext(List<Advertise2> advertise2List) {
                        super.onNext(advertise2List);
                        // 广告展示
                        AdvertiseEvent.sendAdvertiseShown();
                        AdvertiseActionEvent.sendAdvertiseDismiss();


                    }
                });

        addSubscription("findAdvertisementAction", subscription);
    }

    /**
     * Sends queued advertise events strictly one at a time. The busy flag is set before
     * subscribing and cleared in onNext or onError, after which the method calls itself to take
     * the next event. If three events arrive together, the first is sent, the other two wait, and
     * each finished upload starts the next until the queue is empty.
     */
    private void uploadAdvertiseEvents() {
        if (uploadEventQueue.isEmpty()) {
            LogHelper.info("---------------上传广告队列为空---------------");
            return;
        }

        if (advertiseUploading) {
            LogHelper.info("---------------正在上传广告，等待下一广告任务---------------");
            return;
        }

        advertiseUploading = true;
        Subscription subscription = Observable.just(uploadEventQueue.poll())
                .flatMap(new Func1<AdvertiseEvent, Observable<BaseResponse>>() {
                    @Override
                    public Observable<BaseResponse> call(final AdvertiseEvent event) {

                        String imei = DeviceUtils.getImei(getApplicationContext());
                        String uniqueid = getAQSHApplication().getCurrentUser().uniqueid;
                        // Every queued event must carry an advertise, code 1004 events included,
                        // because its coordinates are logged before the code is checked.
                        LogHelper.info("event.adv.latitude=" + event.advertise.latitude + ",event.adv.longitude=" + event.advertise.longitude);
                        // Code 1004 posts the ad position with the service's last coordinates
                        // instead of reporting an advertise; 1002 reports with click type 1 and
                        // the remaining queued code, 1001, with 4.
                        if (event.code == 1004) {

                            LogHelper.info("lastlat=" + lastLatitude + ",lastlng=" + lastLongitude);
                            return ApiClient.postLocation(event.adPos, 1, 396, lastLatitude, lastLongitude);
                        }

                        int clicktype = 4;
                        if (event.code == 1002) {
                            clicktype = 1;
                        }

                        // 上传广告事件
                        Advertise2 advertise = event.advertise;
                        Observable<BaseResponse> response = AdvertiseManager.reportAd(uniqueid, imei, advertise, clicktype, 396, advertise.latitude, advertise.longitude, PreferenceStore.getInstance(ActionService.this).getString("COUNTRY_CODE"));
                        return response;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        if (response.status == 1) {
                            LogHelper.info("-------------广告上传成功--------------");
                        } else {
                            LogHelper.info("-------------广告上传失败--------------");
                        }
                        advertiseUploading = false;
                        uploadAdvertiseEvents();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LogHelper.info("-------------广告上传失败--------------");

                        advertiseUploading = false;
                        uploadAdvertiseEvents();
                    }
                });

        // Each new upload replaces the previous one under this tag; because the next upload is
        // only started from the previous one's onNext or onError, the replaced one has already
        // delivered its result.
        addSubscription("uploadAdvertise2Event", subscription);
    }


    /**
     * Caches advertise images one at a time. A non-null event's advertise joins the queue; the
     * method then returns if a download is running or the queue is empty, and otherwise starts
     * one. When that download ends, successfully or not, the flag is cleared and the method calls
     * itself with null to take the next queued advertise.
     */
    private void downloadAdvertise(final AdvertiseActionEvent event) {
        LogHelper.info("下载广告");
        if (event != null) {
            final Advertise2 advertise = event.advertise;
            if (advertise != null) {
                advertiseQueue.offer(advertise);
            }
        }

        if (advertiseDownloading) {
            LogHelper.print("-----------------当前正在下载广告中----------------");
            return;
        }

        if (advertiseQueue.isEmpty()) {
            LogHelper.print("-----------------当前无广告需要下载----------------");
            return;
        }

        Observable.just(advertiseQueue)
                .map(new Func1<Queue<Advertise2>, Advertise2>() {
                    @Override
                    public Advertise2 call(Queue<Advertise2> advertise2Queue) {
                        LogHelper.print("----------------开始下载广告-----------------");

                        // The flag is raised inside the map on the io thread, so it is set only
                        // once the chain runs; a poll that finds nothing throws, which goes to
                        // onError, clears the flag and checks the queue again.
                        advertiseDownloading = true;
                        Advertise2 advertise = advertise2Queue.poll();
                        if (advertise == null)
                            throw new RuntimeException("---------广告为空-------");
                        return advertise;
                    }
                })
                .map(new Func1<Advertise2, Advertise2>() {
                    @Override
                    public Advertise2 call(Advertise2 advertise) {
                        // execute runs the request synchronously, which is why it sits inside a
                        // map on the io scheduler.
                        Call<ResponseBody> bodyCall = ApiClient.fetchRawBody(advertise.ad_img_url);

                        try {
                            Response<ResponseBody> execute = bodyCall.execute();
                            ResponseBody responseBody = execute.body();
                            if (responseBody != null) {
                                byte[] bytes = responseBody.bytes();

                                LogHelper.print("-------------读取下载数据成功-----------------");

                                //根据url地址生成广告缓存文件名
                                String dirPath = StorageUtils.getAppDirectory(getApplicationContext(), "ADVERTISEMENT_DIR_KEY");
                                // The cache name is the MD5 of the image URL appended directly to
                                // the directory path, so one URL always maps to one file and a
                                // repeat download overwrites it.
                                String md5Name = StringHelper.md5(advertise.ad_img_url);
                                String advpath = dirPath + md5Name;
                                LogHelper.info("advpath=" + advpath);
                                //保存到本地
                                if (StorageUtils.writeBytesToFile(bytes, advpath)) {
                                    advertise.local = advpath;
                                    //广告图片写入数据库
                                    LocalAdvertiseQuery localAdvertiseQuery = new LocalAdvertiseQuery();
                                    localAdvertiseQuery.save(advertise);

                                    LogHelper.print("缓存成功 " + advertise.local);
                                } else {
                                    LogHelper.print("------保存缓存失败------");
                                }
                            }
                        } catch (Exception e) {
                            LogHelper.print("----------下载失败----------");
                            LogHelper.print(e);
                        }

                        return advertise;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<Advertise2>() {
                    @Override
                    public void onNext(Advertise2 advertise) {
                        LogHelper.print("------------广告下载完成--------------");
                        AdvertiseActionEvent.sendAdvertiseClose(advertise);
                        advertiseDownloading = false;
                        // Passing null adds nothing and only takes the next queued advertise, if
                        // there is one.
                        downloadAdvertise(null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        advertiseDownloading = false;
                        downloadAdvertise(null);
                    }
                });
    }


    //--------------------------------广告结束---------------------------------------

    /**
     * 下载通讯录头像、并保存到指定的文件夹中......
     */
    private void downloadTelBookPhoto(final TelBookEvent event) {
        // Runs for TelBookEvent code 101 and follows the same steps as downloadVoiceClock. The
        // data must be a TelBookX, its picture goes under a folder per device id named by the
        // current millisecond, the entry is saved through TelBookDao, and a copy of the event with
        // code 102 is posted.
        if (event != null) {
            ApiClient.downloadBody(event.device.did, ((TelBookX) event.data).path)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<ResponseBody>() {
                        @Override
                        public void onNext(ResponseBody responseBody) {
                            super.onNext(responseBody);

                            String filePath = StorageUtils.getAppDirectory(getApplicationContext(), "TELBOOKX_DIR_KEY") + "/" + event.device.did + "/" + System.currentTimeMillis();
                            try {
                                if (StorageUtils.writeBytesToFile(responseBody.bytes(), filePath)) {
                                    LogHelper.print("-----------下载图片成功------------");
                                    ((TelBookX) event.data).local = filePath;
                                    BaseDao baseDao = new TelBookDao();
                                    baseDao.save(event.data);

                                    TelBookEvent telBookEvent = new TelBookEvent();
                                    telBookEvent.data = event.data;
                                    telBookEvent.device = event.device;
                                    // Code 102 tells listeners the picture is on disk at the
                                    // entry's local path; the TelBookEvent listener in onCreate
                                    // only takes 101, so this event does not loop back.
                                    telBookEvent.code = 102;
                                    EventBus.getInstance().post(telBookEvent);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                LogHelper.print("---------下载失败--------" + e.getMessage());
                                throw new RuntimeException(e);
                            }
                        }
                    });
        }

    }

    /**
     * Registers the IMEI found by requestImei for the current user. It sends the user's unique id
     * with a "p_" prefix, the flag value, the IMEI, the current time in milliseconds and the API
     * language through a signed POST to ry_regist; the reply is only logged by
     * handleRegisterResponse.
     */
    private void registerWithImei(final String imei) {
        HashMap<String, Object> map = new HashMap<>();
        User user = getAQSHApplication().getCurrentUser();
        map.put("uid", "p_" + user.uniqueid);
        map.put("flag", 396);
        map.put("IMEI", imei);
        map.put("timestamppp", System.currentTimeMillis());
        map.put("language", ApiClient.getLanguage());

        ApiRequest.newBuilder()
                .setApiName("ry_regist")
                .setParams(map)
                .setErrorCallback(new ErrorCallback() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        LogHelper.error(errorCode + ":" + errorMessage);
                    }
                }).setFailureCallback(new FailureCallback() {
            @Override
            public void onFailure(String errorMessage) {
                LogHelper.error(errorMessage);
            }
        }).setSuccessCallback(new SuccessCallback() {
            @Override
            public void onSuccess(final String response) {
                handleRegisterResponse(response, imei);
            }
        }).build()
                .postBySign();
    }


    //---------------------------------------获取IMEI----------------------------------------

    private void requestImei(Device mDevice) {
        // Runs for a DeviceEvent whose code is not 102 and that carries a device. Asks
        // ry_findDidImeiInfo for that device's IMEI; a successful reply goes to
        // handleImeiResponse, which may go on to registerWithImei. Unlike registerWithImei, this
        // request sends the timestamp as a string.
        HashMap<String, Object> map = new HashMap<>();
        map.put("did", mDevice.did);
        map.put("timestamppp", String.valueOf(System.currentTimeMillis()));
        ApiRequest.newBuilder()
                .setParams(map)
                .setApiName("ry_findDidImeiInfo")
                .setErrorCallback(new ErrorCallback() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        LogHelper.error("IMEI Request error " + errorCode + ":" + errorMessage);
                    }
                }).setFailureCallback(new FailureCallback() {
            @Override
            public void onFailure(String errorMessage) {
                LogHelper.error("IMEI Request failure " + errorMessage);
            }
        }).setSuccessCallback(new SuccessCallback() {
            @Override
            public void onSuccess(final String response) {
                handleImeiResponse(response);
            }
        }).build()
                .postBySign();
    }

    /**
     * An empty reply is ignored; otherwise Gson parses it and only msg is logged. Text that is not
     * valid JSON makes fromJson throw inside the success callback.
     */
    private void handleRegisterResponse(String response, String data) {
        LogHelper.error("ry_regist:" + response);
        if (TextUtils.isEmpty(response)) {
            return;
        }

        Gson gson = new Gson();
        RYBaseResponse regiestRep = gson.fromJson(response, RYBaseResponse.class);
        LogHelper.error(regiestRep.msg);
    }

    /**
     * Only the first data entry is used. A status other than 1, an empty list, a null first item
     * or an empty IMEI each end with a log line and no registration.
     */
    private void handleImeiResponse(String response) {
        LogHelper.error("ry_findDidImeiInfo :" + response);
        if (TextUtils.isEmpty(response)) {
            return;
        }

        Gson gson = new Gson();
        IMEIResponse findImeiResponse = gson.fromJson(response, IMEIResponse.class);
        if (findImeiResponse.status != 1) {
            LogHelper.print("request IMEI Error error Code:" + findImeiResponse.status);
        } else {
            if (findImeiResponse.data != null && findImeiResponse.data.size() > 0) {
                IMEIResponse.IMEIBean item = findImeiResponse.data.get(0);      // 将数组中的第一个作为最终结果。
                if (item != null && !TextUtils.isEmpty(item.imei)) {    // 当imei的值不等于""的时候
                    registerWithImei(item.imei);
                } else {
                    LogHelper.print("request IMEI value is null:");
                }
            } else {
                LogHelper.print("request IMEI data array is empty:");
            }
        }
    }
//----------------------------------------------获取imei结束-----------------------------------

    @Override
    public void onCreate() {
        // Registers one listener per event type; each filters the codes it handles and calls the
        // matching worker above. The advertise event listener goes through addSubscription with a
        // tag and the others go straight into the composite, so onDestroy ends all of them.
        super.onCreate();
        LogHelper.info("ActionService----------onCreate----------");


        // 接收状态变化
        subscriptions.add(EventBus.getInstance().ofType(DeviceActionEvent.class).subscribe(new BaseSubscriber<DeviceActionEvent>() {
            @Override
            public void onNext(DeviceActionEvent deviceEvent) {
                super.onNext(deviceEvent);
                LogHelper.info("deviceEvent.code=" + deviceEvent.code);


                // Code 1 must carry a List of Device objects in data; the raw cast is unchecked,
                // so a list holding another element type only fails later inside sendNicknameCmds.
                if (deviceEvent.code == 1) {
                    Object data1 = deviceEvent.data;
                    if (data1 != null) {
                        List<Device> devices = (List) data1;
                        sendNicknameCmds(devices);
                    }
                }
                // device change delete devicedatabase
                if (deviceEvent.code == 106) {
                    LogHelper.info("------------清理缓存信息-------------1");
                    Device dd = deviceEvent.device;
                    if (dd != null) {
                        // Codes 106 and 105 both clear the device's cached tables; they differ
                        // only in the isNew value passed.
                        clearDeviceCache(dd, 1);
                    }
                }
                if (deviceEvent.code == 105) {
                    LogHelper.info("------------清理缓存信息-------------0");
                    Device dd = deviceEvent.device;
                    if (dd != null) {
                        clearDeviceCache(dd, 0);
                    }
                }

                if (deviceEvent.code == 104) {
                    refreshDevices();
                }

                //设备数据变更
                if (deviceEvent.code == 101) {
                    LogHelper.info("主页监听到设备更新3");
                    // Code 101 works on the app's current device, while 107 below works on the
                    // device carried by the event; both then trim the current device's photo
                    // cache.
                    refreshDeviceUserInfo(getAQSHApplication().getCurrentDevice());
                    clearPhotoCache();
                }

                if (deviceEvent.code == 107) {
                    LogHelper.info("主页监听到加载绑定设备所有用户");
                    refreshDeviceUserInfo(deviceEvent.device);
                    clearPhotoCache();
                }

            }
        }));
        //设备配置变更
        subscriptions.add(EventBus.getInstance().ofType(CodeEvent.class)
                .filter(new Func1<CodeEvent, Boolean>() {

                    @Override
                    public Boolean call(CodeEvent codeEvent) {
                        // Only code 101 CodeEvents start the config update; other codes are
                        // dropped here.
                        return codeEvent.code == 101;
                    }
                })
                .subscribe(new BaseSubscriber<CodeEvent>() {
                    @Override
                    public void onNext(CodeEvent userEvent) {
                        super.onNext(userEvent);
                        LogHelper.print("------------更新当前配置------------");
                        updateAppConfig();
                    }
                }));

        subscriptions.add(EventBus.getInstance().ofType(DevicePositionEvent.class)
                .filter(new Func1<DevicePositionEvent, Boolean>() {
                    @Override
                    public Boolean call(DevicePositionEvent dpe) {
                        // Code 101 reports phone info, 103 uploads a position correction and 104
                        // uploads recent logs; other position codes are dropped.
                        return dpe.code == 101 || dpe.code == 103 || dpe.code == 104;
                    }
                })
                .subscribe(new BaseSubscriber<DevicePositionEvent>() {
                    @Override
                    public void onNext(DevicePositionEvent dpe) {
                        super.onNext(dpe);
                        if (dpe.code == 101) {
                            collectPhoneInfo();
                        } else if (dpe.code == 103) {
                            uploadPosition(dpe.device, dpe.position);
                        } else if (dpe.code == 104) {
                            LogHelper.info("开始上传log日志");
                            uploadLogs(dpe.name, dpe.address);
                        }
                    }
                }));

        // 下载对应名称声音、然后保存到制定的地址中......

        subscriptions.add(EventBus.getInstance().ofType(VoiceClockEvent.class).filter(new Func1<VoiceClockEvent, Boolean>() {
            @Override
            public Boolean call(VoiceClockEvent voiceClockEvent) {
                // Only code 101 starts a recording download, so the code 102 event that
                // downloadVoiceClock posts afterwards is filtered out here and does not loop back.
                return voiceClockEvent.code == 101;
            }
        }).subscribe(new BaseSubscriber<VoiceClockEvent>() {
            @Override
            public void onNext(VoiceClockEvent voiceClockEvent) {
                super.onNext(voiceClockEvent);
                downloadVoiceClock(voiceClockEvent);
            }
        }));


        // 下载对应的头像、保存到制定的地址中......
        subscriptions.add(EventBus.getInstance().ofType(TelBookEvent.class).filter(new Func1<TelBookEvent, Boolean>() {
            @Override
            public Boolean call(TelBookEvent telBookEvent) {
                return telBookEvent.code == 101;
            }
        }).subscribe(new BaseSubscriber<TelBookEvent>() {
            @Override
            public void onNext(TelBookEvent telBookEvent) {
                super.onNext(telBookEvent);
                downloadTelBookPhoto(telBookEvent);
            }
        }));

        // 设备列表获取成功后保存宝贝信息
        subscriptions.add(EventBus.getInstance().ofType(DeviceListEvent.class).subscribe(new BaseSubscriber<DeviceListEvent>() {
            @Override
            public void onNext(DeviceListEvent event) {
                super.onNext(event);
                // Only status -1101 saves baby info, and only when the event carries a device
                // list.
                if (event.status == -1101) {
                    List<Device> deviceList = event.devices;
                    if (deviceList != null) {
                        saveBabyInfos(deviceList);
                    }
                }
            }
        }));

        subscriptions.add(EventBus.getInstance().ofType(DeviceEvent.class).subscribe(new BaseSubscriber<DeviceEvent>() {
            @Override
            public void onNext(DeviceEvent event) {
                super.onNext(event);

                if (event != null) {
                    // Code 102 sends a video hang-up command; any other code with a device starts
                    // the IMEI lookup and registration.
                    if (event.code == 102) {
                        sendRejectVideoChat(event.message);
                    } else if (event.getDevice() != null) {
                        requestImei(event.getDevice());
                    }
                }
            }
        }));

        subscriptions.add(EventBus.getInstance().ofType(PhoneEvent.class)
                .filter(new Func1<PhoneEvent, Boolean>() {
                    @Override
                    public Boolean call(PhoneEvent event) {
                        // Logs every phone event code before filtering, including the codes it
                        // then drops.
                        LogHelper.info("phoneEvent.code=" + event.code);

                        // Only 101, which pushes a changed phone to the server, and 103, which
                        // reloads phones for all devices, go on.
                        return event.code == 101 || event.code == 103;
                    }
                })
                .subscribe(new BaseSubscriber<PhoneEvent>() {
                    @Override
                    public void onNext(PhoneEvent event) {
                        super.onNext(event);

                        // 更新数据到远程
                        if (event.code == 101) {
                            updateDevicePhone(event);
                        }

                        // 查询设备电话
                        if (event.code == 103) {
                            syncDevicePhones(event);
                        }
                    }
                }));


        //订单异常
        subscriptions.add(EventBus.getInstance().ofType(ExceptionOrderManager.CheckEvent.class)
                .subscribe(new BaseSubscriber<ExceptionOrderManager.CheckEvent>() {

                    @Override
                    public void onNext(ExceptionOrderManager.CheckEvent checkEvent) {
                        super.onNext(checkEvent);
                        LogHelper.info("----------->>接收到检查异常订单事件<<------------");
                        // Each check event starts a new check; nothing here holds back repeats.
                        ExceptionOrderManager.getInstance().checkExceptionOrders();
                    }
                })
        );

        // 下载头像、上传日志
        subscriptions.add(EventBus.getInstance().ofType(UserEvent.class).filter(new Func1<UserEvent, Boolean>() {
            @Override
            public Boolean call(UserEvent userEvent) {
                // Type 101 downloads an avatar and 106 uploads log files; the type 102 event
                // posted after a download is filtered out here.
                return userEvent.type == 101 || userEvent.type == 106;
            }
        }).subscribe(new BaseSubscriber<UserEvent>() {
            @Override
            public void onNext(UserEvent userEvent) {
                super.onNext(userEvent);
                if (userEvent.type == 101) {
                    downloadUserHead(userEvent);
                }
                if (userEvent.type == 106) {
                    uploadFunLogs(userEvent.user);
                }

            }
        }));


        // 接收广告状态变化
        subscriptions.add(EventBus.getInstance().ofType(AdvertiseActionEvent.class)
                .filter(new Func1<AdvertiseActionEvent, Boolean>() {
                    @Override
                    public Boolean call(AdvertiseActionEvent deviceEvent) {
                        // Code 103 queries advertisements and 101 caches an advertise image; other
                        // codes are dropped.
                        return deviceEvent.code == 103 || deviceEvent.code == 101;
                    }
                }).subscribe(new BaseSubscriber<AdvertiseActionEvent>() {
            @Override
            public void onNext(AdvertiseActionEvent deviceEvent) {
                super.onNext(deviceEvent);

                // 广告
                if (deviceEvent.code == 103) {
                    queryAdvertiseWithLocation();
                }

                //下载广告
                if (deviceEvent.code == 101) {
                    downloadAdvertise(deviceEvent);
                }
            }
        }));

        addSubscription("registerAdvertise2UploadEvent", EventBus.getInstance().ofType(AdvertiseEvent.class)
                .filter(new Func1<AdvertiseEvent, Boolean>() {
                    @Override
                    public Boolean call(AdvertiseEvent deviceEvent) {
                        // 108 refreshes membership, 1 uploads the ad group, and 1001, 1002 and
                        // 1004 are queued as advertise reports.
                        return deviceEvent.code == 1002 || deviceEvent.code == 1001 ||
                                deviceEvent.code == 1004 || deviceEvent.code == 1 || deviceEvent.code == 108;
                    }
                })
                .subscribe(new BaseSubscriber<AdvertiseEvent>() {
                    @Override
                    public void onNext(AdvertiseEvent advertiseEvent) {
                        super.onNext(advertiseEvent);

                        if (advertiseEvent.code == 108) {
                            LogHelper.info("会员信息变更查询");
                            refreshMemberInfo(getAQSHApplication().getCurrentUser());
                        } else if (advertiseEvent.code == 1) {
                            LogHelper.info("上传adgroup点击事件");
                            uploadAdGroup();
                        } else {
                            LogHelper.info("--------------上传广告记录-------------");
                            uploadEventQueue.offer(advertiseEvent);
                            uploadAdvertiseEvents();
                        }
                    }
                }));
        // 每次启动删除本地存储的三天之前的日志文件
        clearExpiredLogs();
    }

    /**
     * Runs for AdvertiseEvent code 1 and sends the stored ADGROUP preference with the current
     * device's id; the reply is only passed to BaseSubscriber. The app must have a current device,
     * since its did is read directly.
     */
    private void uploadAdGroup() {
        String adGroup = PreferenceStore.getInstance(getApplicationContext()).getString("ADGROUP");
        AQSHApplication application = (AQSHApplication) this.getApplication();
        Device currentDevice = application.getCurrentDevice();
        ApiClient.sendTwoStrings(currentDevice.did, adGroup)
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);

                    }
                });
    }

    /**
     * Clearing the tag map and then unsubscribing the composite cancels every event listener and
     * tracked request; work started without keeping its subscription, such as the file downloads,
     * can still finish after this.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        subscriptionsByTag.clear();

        if (!subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound; a bindService caller
        // gets no IBinder.
        return null;
    }
}
