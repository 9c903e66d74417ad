/*
 * Base for the video call screens. Before super.onCreate it lets the window show over the lock
 * screen and keep the screen lit. It then registers a phone-state receiver, which onDestroy
 * unregisters, and asks for phone, camera and microphone permissions; once granted, the RongCloud
 * SDK is initialised. Starting a call posts ry_startVcall, and the reply status decides what
 * happens: start the call through startVideoChat (which subclasses fill in), show an offline
 * toast, join the device's running group room, or report busy. It also derives the maximum call
 * length from the device setting and saves the duration of connected calls.
 */
package com.lanlerio.im.base;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.google.gson.Gson;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.VideoJhRecordEntry;
import com.lanlerio.aqsh.advertise.VideoJhRecordDao;
import com.lanlerio.aqsh.data.subscriber.ResponseCodeChecker;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.common.core.PageLifecycle;
import com.lanlerio.aqsh.ui.common.dialog.SgAlertDialog;
import com.lanlerio.aqsh.ui.fun.member.StyledClickableSpan;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.PhoneStateReceiver;
import com.lanlerio.im.RongYunSDK;
import com.lanlerio.im.VideoRoomCheckService;
import com.lanlerio.im.utils.VideoConfig;
import com.lanlerio.securitysdk.response.BaseCmdResponse;
import com.lanlerio.securitysdk.response.StartVCallResponse;
import com.lanlerio.util.AppUtils;
import com.lanlerio.util.DateUtils2;
import com.lanlerio.util.log.LogHelper;

import app.api.ApiClient;
import app.command.CommandUrls;
import app.request.ApiRequest;
import app.net.callback.ErrorCallback;
import app.net.callback.FailureCallback;
import app.net.callback.SuccessCallback;
import app.rx.action.AbstractResponseAction;
import app.rx.action.ErrorHandlerAction;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 视频通话页面基类
 */
@RuntimePermissions
public abstract class VideoChatBaseActivity<T extends PageLifecycle> extends BaseActivity<T> implements PhoneStateReceiver.PhoneStateChangeListener {

    /**
     * Set true on plain denial or never-ask-again, and back to false once the three permissions
     * are granted.
     */
    protected boolean isPermissionDenied;

    protected PhoneStateReceiver phoneStateReceiver;


    /**
     * Maximum call length in seconds. initVDCT overwrites it with the device's VCDCT minutes times
     * 60, or with 0 when that setting is absent.
     */
    protected int maxLengthTime = 5 * 60;// 默认为5分钟

    /**
     * Called from onPermissionGrant, so the SDK is only started once all three permissions are
     * held.
     */
    protected void initRongYunSDK() {
        RongYunSDK.init(getApplicationContext());
    }


    @Override
    protected void initTheme() {
        // isVideoActivity is true in this class, so the base theme is applied only by a subclass
        // that overrides it to return false.
        if (isVideoActivity()) {
            LogHelper.info("通话页面不设置theme");
        } else {
            super.initTheme();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The tip view is optional in the layout; screens without tv_video_window_tip skip the
        // span setup entirely.
        TextView tipView = (TextView) findViewById(R.id.tv_video_window_tip);
        if (tipView != null) {
            String tip = getString(R.string.video_window_tip);
            String settingTip = getString(R.string.video_window_tip2);
            // The tip and the settings hint are joined, and the span covers the hint only, from
            // tip.length() to tip.length() + settingTip.length(). For example, a 10-char tip and a
            // 4-char hint give a span from 10 to 14.
            SpannableStringBuilder builder = new SpannableStringBuilder(tip + settingTip);
            int start = tip.length();
            if (start >= 0) {
                // 提示后半段可点击，跳转到应用设置页
                builder.setSpan(new StyledClickableSpan(ResourcesCompat.getColor(getResources(), R.color.login_use_protocol, getTheme())) {
                    @Override
                    public void onClick(View view) {
                        LogHelper.info("----------点击事件-----------");
                        gotoSetting();
                    }
                }, start, settingTip.length() + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // LinkMovementMethod is what lets the clickable span receive taps; the transparent
            // highlight hides the pressed background.
            tipView.setMovementMethod(LinkMovementMethod.getInstance());
            tipView.setHighlightColor(Color.TRANSPARENT);
            tipView.setLinkTextColor(ResourcesCompat.getColor(getResources(), R.color.login_use_protocol, getTheme()));
            tipView.setText(builder);
        }
    }

    private void gotoSetting() {
        Intent intent = new Intent();
        // Opens the system app-details page for this package, with NEW_TASK so it starts in its
        // own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
        startActivity(intent);
    }


    /**
     * Converts the device's VCDCT minutes to seconds, so VCDCT 3 gives 180. Without the setting it
     * becomes 0, not the 5-minute default.
     */
    protected void initVDCT() {
        Device device = getApp().getCurrentDevice();
        if (DeviceStatusUtils.hasVcdctSet(device)) {
            LogHelper.info("device.VCDCT:" + device.VCDCT);
            maxLengthTime = device.VCDCT * 60;
        } else {
            maxLengthTime = 0;
        }
    }

    /**
     * onCreate always calls this, and onDestroy relies on the receiver created here to stop and
     * unregister it. On Oreo or later the registration also passes the type from
     * AppUtils.getDefaultType().
     */
    protected void registerPhoneStateListener() {
        // 注册广播接收来电监听
        phoneStateReceiver = new PhoneStateReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // Outgoing calls are watched as well as phone state changes.
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        if (AppUtils.isAndroidOreoOrLater()) {
            registerReceiver(phoneStateReceiver, filter, AppUtils.getDefaultType());
        } else {
            registerReceiver(phoneStateReceiver, filter);
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // 需设在前面才有效
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 此flag设置页面在锁屏状态下可以显示，并且点亮屏幕
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);

        // The receiver must be in place before onDestroy can run. The permission request may call
        // onPermissionGrant synchronously when the permissions are already held.
        registerPhoneStateListener();

        requestPermission();

        // Only screens that override isVideoAnswerActivity to return true do this: they clear the
        // incoming-video notification and record the entry time for the room id passed in the
        // intent extra.
        if (isVideoAnswerActivity()) {
            LogHelper.info("进入视频等待接听界面清除视频通知");
            AppHelper.cancelVideoNotification(getContext());

            String roomId = getIntent().getStringExtra("lanlerio.io.RoomId");
            //保存进入视频接听页面的时间
            VideoConfig.getInstance().saveEnterAnswerActTime(roomId);
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is first told to stop listening, then unregistered; both steps assume
        // registerPhoneStateListener ran in onCreate.
        phoneStateReceiver.stopListening(this);
        unregisterReceiver(phoneStateReceiver);
    }


    /**
     * 权限已授予，初始化融云SDK
     */
    @NeedsPermission({Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO
    })
    protected void onPermissionGrant() {
        // Reached either straight from requestPermission when all three permissions are already
        // held, or after the user grants them in the system prompt.
        isPermissionDenied = false;
        initRongYunSDK();
    }

    @OnNeverAskAgain({Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO
    })
    protected void onPermissionRequestNeverAskForAgain() {
        // Never-ask-again is recorded the same way as a plain denial, and the SDK is left
        // uninitialised.
        isPermissionDenied = true;
    }

    @OnPermissionDenied({Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO
    })
    protected void onPermissionDenied() {
        // Also reached when the rationale request is cancelled.
        isPermissionDenied = true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to generated method
        VideoChatBaseActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * No-op here. The receiver built in onCreate takes this activity as its listener, so a
     * subclass overrides this to react to calls.
     */
    @Override
    public void onPhoneStateChange(int state) {

    }


    @Override
    public boolean showDialogAdv() {
        // Dialog adverts stay off on call screens, because isVideoActivity is true unless a
        // subclass overrides it.
        return !isVideoActivity();
    }

    @OnShowRationale({Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO
    })
    protected void showRationaleForRecord(PermissionRequest request) {
        // No rationale UI is shown; the request goes straight on to the system permission prompt.
        request.proceed();
    }

    protected void requestPermission() {
        // Either runs onPermissionGrant at once or starts the system request, whose result comes
        // back through onRequestPermissionsResult.
        VideoChatBaseActivityPermissionsDispatcher.onPermissionGrantWithCheck(this);
    }

    protected void sendCmdToSwitchCamera() {
        // Sends the D197 command for the current device's did on an io thread. ResponseCodeChecker
        // runs on the response, and the result is handled on the main thread, with errors going to
        // ErrorHandlerAction.
        registerSubscription("sendCmdToSwitchCamera",
                ApiClient.sendBaseCommand(CommandUrls.buildCommandD197(getApp().getCurrentDevice().did))
                        .map(new ResponseCodeChecker<>())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new AbstractResponseAction<BaseCmdResponse>() {
                            @Override
                            public void accept(BaseCmdResponse cmdResponse) {
                                // Only code 200 is logged; any other code is ignored silently.
                                if (cmdResponse.code == 200) {
                                    LogHelper.info("切换摄像头成功");
                                }
                            }
                        }, new ErrorHandlerAction(this)));
    }

    /**
     * Picks the mute button icon: the "open" drawable while audio is closed, the plain one
     * otherwise.
     */
    protected void updateColseAudioSrc(boolean isClosed, ImageView view) {
        if (isClosed) {
            view.setImageResource(R.drawable.icon_close_audio_open);
        } else {
            view.setImageResource(R.drawable.icon_close_audio);
        }
    }

    /**
     * Defaults showTips to true, so the app-control warning can come first.
     */
    protected void notifyServerToStartVideoChat(String roomID, int type, String ticket) {
        notifyServerToStartVideoChat(roomID, type, ticket, true);
    }

    protected void notifyServerToStartVideoChat(String roomID, final int type, final String ticket, boolean showTips) {
        // When the warning applies, no request is sent yet. Confirming re-enters with showTips
        // false so the dialog is not shown twice; declining opens the app_control page and sends
        // nothing.
        if (showTips && isShowBanVideoChatTips()) {
            SgAlertDialog dialog = SgAlertDialog.newInstanceNewBase(getString(R.string.app_control_ban_video_chat));
            dialog.setSureClickedListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //不再提示，直接发起
                    notifyServerToStartVideoChat(roomID, type, ticket, false);
                }
            });
            dialog.setOnCancleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open("SecurityGuard://app_control");
                }
            });
            dialog.setCancelText(R.string.app_control_dialog_no);
            dialog.setEnsureText(R.string.app_control_dialog_yes);
            dialog.show(getSupportFragmentManager(), null);
            return;
        }
        final Map<String, Object> params = new HashMap<>();
        params.put("did", getApp().getCurrentDevice().did);
        params.put("login_name", getApp().getCurrentUser().loginname);
        String roleName = getApp().getCurrentDevice().role;
        // An empty role falls back to the localized "father" string.
        params.put("role_name", TextUtils.isEmpty(roleName) ? getString(R.string.father) : roleName);
        params.put("type", String.valueOf(type));
        params.put("room_num", roomID);
        // The ticket is added only when it is non-empty.
        if (!TextUtils.isEmpty(ticket)) {
            params.put("ticket", ticket);
        }
        params.put("language", ApiClient.getLanguage());
        // A millisecond timestamp is included in the params signed by postBySign.
        params.put("timestamppp", System.currentTimeMillis());
        LogHelper.info("视频发起信息：" + params);

        // The loading dialog is closed once the call starts or the request is turned down.
        showLoadingDialog();

        ApiRequest.newBuilder()
                .setApiName("ry_startVcall")
                .setParams(params)
                .setFailureCallback(new FailureCallback() {
                    @Override
                    public void onFailure(String message) {
                        LogHelper.error("ry_startVcall fail:" + message);
                        closeDialog();
                        showShortToast("failure");
                    }
                })
                .setErrorCallback(new ErrorCallback() {
                    @Override
                    public void onError(int code, String errorMsg) {
                        LogHelper.error("ry_startVcall error:" + code + "  " + errorMsg);
                        closeDialog();
                        showShortToast("ry_startVcall error");
                    }
                })
                .setSuccessCallback(new SuccessCallback() {
                    @Override
                    public void onSuccess(String response) {

                        // A reply that arrives after the page has started finishing is dropped, so
                        // no call starts from a closing screen.
                        if (!isFinishing()) {
                            handleStartVideoChatResult(response, roomID, type, ticket);
                        }
                    }
                }).build().postBySign();
    }

    private void handleStartVideoChatResult(String response, String roomID, int type, String ticket) {
        LogHelper.printKeyValue("ry_startVcall", response);
        // An empty body counts as an error: the dialog is closed and an error toast is shown.
        if (TextUtils.isEmpty(response)) {
            closeDialog();
            showShortToast("ry_startVcall error");
            return;
        }
        StartVCallResponse startVCallResponse = new Gson().fromJson(response, StartVCallResponse.class);
        // Status 1 means accepted, 2 means the device is offline, and 3 means the device is busy.
        // Any other value shows the server message followed by the status.
        switch (startVCallResponse.status) {
            case 1:
                closeDialog();
                // The server's start_time is stored against the room id before startVideoChat
                // runs.
                VideoConfig.getInstance().put(roomID, startVCallResponse.start_time);
                startVideoChat(type, roomID, ticket);
                break;
            case 2:
                closeDialog();
                showShortToast(getString(R.string.device_out_of_line));
                break;
            // The loading dialog stays open on this path; checkRoom or tipBusy closes it later.
            case 3:
                // 设备忙时，群视频尝试加入已有房间
                if (type == 1)
                    checkRoom(ticket);
                else
                    tipBusy();
                break;
            default:
                closeDialog();
                showShortToast(startVCallResponse.message + " ：" + startVCallResponse.status);
                LogHelper.printKeyValue("ry_startVcall", startVCallResponse.message + " ：" + startVCallResponse.status);
                break;
        }
    }

    /**
     * Every failure, error, non-1 status, empty room list, or group room with a count of 0 ends in
     * tipBusy. Only a group room with count above 0 leads to joining it.
     */
    private void checkRoom(final String ticket) {
        final Device device = AQSHApplication.getInstance().getCurrentDevice();
        Map<String, Object> params = new HashMap<>();
        params.put("did", device.did);
        params.put("timestamppp", System.currentTimeMillis());
        ApiRequest.newBuilder()
                .setParams(params)
                .setApiName("ry_findDidRoomCountInfo")
                .setFailureCallback(new FailureCallback() {
                    @Override
                    public void onFailure(String message) {
                        LogHelper.info("检查房间信息失败 " + message);
                        tipBusy();
                    }
                })
                .setErrorCallback(new ErrorCallback() {
                    @Override
                    public void onError(int code, String errorMsg) {
                        LogHelper.info("检查房间信息错误 " + errorMsg + " " + code);
                        tipBusy();
                    }
                })
                .setSuccessCallback(new SuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        LogHelper.info("检查房间结果：" + result);
                        // An empty reply only closes the loading dialog, with no busy toast.
                        if (TextUtils.isEmpty(result)) {
                            closeDialog();
                            return;
                        }
                        VideoRoomCheckService.CheckOnlineResponse checkResponse = new Gson()
                                .fromJson(result, VideoRoomCheckService.CheckOnlineResponse.class);
                        if (checkResponse.status == 1) {
                            ArrayList<VideoRoomCheckService.RoomInfo> rooms = checkResponse.data;
                            if (rooms != null && rooms.size() > 0) {
                                VideoRoomCheckService.RoomInfo info = getGroupRoomInfo(checkResponse.data);
                                if (info != null && info.count > 0) {
                                    LogHelper.info("加入视频通话");
                                    closeDialog();
                                    // The group room id is the device did plus "_group", so did
                                    // 123 joins room 123_group. The room's start_time is stored
                                    // before the call starts.
                                    String groupRoomId = device.did + "_group";
                                    VideoConfig.getInstance().put(groupRoomId, info.start_time);
                                    startVideoChat(1, groupRoomId, ticket);
                                    return;
                                }
                                tipBusy();
                                return;
                            }
                        }
                        tipBusy();
                    }
                }).build().postBySign();
    }

    /**
     * Returns the first room whose type is the string "1", or null if there is none; the caller
     * has already checked that the list is non-null and non-empty.
     */
    private VideoRoomCheckService.RoomInfo getGroupRoomInfo(ArrayList<VideoRoomCheckService.RoomInfo> rooms) {
        for (int i = 0; i < rooms.size(); i++) {
            VideoRoomCheckService.RoomInfo info = rooms.get(i);
            if ("1".equals(info.type)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Shared end for every busy outcome: it closes the loading dialog, then shows the device-busy
     * toast.
     */
    private void tipBusy() {
        closeDialog();
        showShortToast(getString(R.string.act_video_chat_device_busy_tip));
    }


    /**
     * The warning shows only when both the device's Jg flag and the application-wide
     * checkingNotice are true.
     */
    public boolean isShowBanVideoChatTips() {
        return DeviceStatusUtils.isJgEnabled(getApp().getCurrentDevice()) && AQSHApplication.checkingNotice;
    }

    protected void saveJhRecord(long startTime) {

        if (startTime != 0L) {// 有接通，需要记录通话时长
            Date date = new Date(startTime);
            //开始通话的时间
            String time = DateUtils2.formatDate("yyyy-MM-dd HH:mm:ss", date);
            //结束通话的时间
            long endTime = System.currentTimeMillis();
            //通话时长 s
            int videoTime = (int) ((endTime - startTime) / 1000L);
            // recordTime is the whole number of seconds from startTime to now, truncated. For
            // example, a start at 10000 ms and an end at 75500 ms give 65. The start is stored
            // formatted as yyyy-MM-dd HH:mm:ss.
            VideoJhRecordEntry videoJhRecordEntry = new VideoJhRecordEntry();
            //用户的userID
            long userID = getApp().getCurrentUser().getUserId();
            videoJhRecordEntry.userid = userID;
            String did = getApp().getCurrentDevice().did;
            videoJhRecordEntry.did = did;
            videoJhRecordEntry.startTime = time;
            videoJhRecordEntry.recordTime = videoTime;
            VideoJhRecordDao videoJhRecordDao = new VideoJhRecordDao();
            // Each call saves a new entry for the current user id and device did.
            videoJhRecordDao.save(videoJhRecordEntry);
        }
    }

    /**
     * Empty here. It is invoked once ry_startVcall returns status 1 or checkRoom finds a group
     * room with members, so subclasses supply the actual start.
     */
    public void startVideoChat(final int type, String roomID, String ticket) {

    }

    /**
     * Returning true makes initTheme skip the base theme and showDialogAdv return false.
     */
    @Override
    public boolean isVideoActivity() {
        return true;
    }

    /**
     * False by default; answer screens return true to get the notification cleanup and entry-time
     * save in onCreate.
     */
    public boolean isVideoAnswerActivity() {
        return false;
    }

}
