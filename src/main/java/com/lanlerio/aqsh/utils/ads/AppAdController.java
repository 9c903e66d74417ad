/*
 * Shows the app's popup and full-screen ads when a user returns from the background, and handles
 * push notifications and call-service events for whichever activity is on top. Registered as the
 * application's activity lifecycle callback, it keeps a static stack of live activities: created
 * ones are pushed and destroyed ones removed. It also sets an inBackground flag on stop that the
 * next start reads to decide whether an ad is due. An ad is taken from a "cpgg1" configuration,
 * either from an internal list shown in a dialog or from a Google or TopOn full-screen ad.
 * Failures fall back through retryShowAd at most twice, and a 3-second countdown closes the flow
 * if nothing has shown by then. While a BaseActivity is resumed, an ordered-broadcast receiver
 * filters duplicate notifications and reacts to message types 11, 12 and 64.
 */
package com.lanlerio.aqsh.utils.ads;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import lib.common.stats.Analytics;

import com.anythink.core.api.ATAdInfo;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.github.mzule.activityrouter.router.Routers;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.juphoon.cloud.JCCallItem;
import com.lanlerio.ad.cache.AdRequestFactory;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.event.Callback2;
import com.lanlerio.aqsh.data.entity.Advertise2;
import com.lanlerio.aqsh.data.entity.UserDeviceInfo;
import com.lanlerio.aqsh.events.AdvertiseEvent;
import com.lanlerio.aqsh.events.DevicePositionEvent;
import com.lanlerio.aqsh.events.UserDeviceListEvent;
import com.lanlerio.aqsh.image.ui.ImageLoader;
import com.lanlerio.aqsh.main.MainActivity;
import com.lanlerio.aqsh.main.aqshhome.HomeView;
import com.lanlerio.aqsh.advertise.AdvertiseManager;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.service.NotifyReceiver;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.fun.authority.authorModel.AccountApplyTipFragment;
import com.lanlerio.aqsh.ui.fun.authority.authorModel.AuthorityRequestManager;
import com.lanlerio.aqsh.ui.fun.welcome.WelcomeActivity;
import com.lanlerio.aqsh.ui.model.Notify;
import com.lanlerio.aqsh.utils.AdClickHelper;
import com.lanlerio.aqsh.utils.AdSkipOverlay;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.aqsh.utils.JsonUtils;
import com.lanlerio.aqsh.utils.ParseUtils;
import com.lanlerio.aqsh.utils.glide.GlideRequestListener;
import com.lanlerio.aqsh.utils.image.GlideImageLoader;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.utils.VideoConfig;
import com.lanlerio.jccall.event.JcEvent;
import com.lanlerio.jccall.event.LoginEvent;
import com.lanlerio.jccall.jcutils.CallHelper;
import com.lanlerio.jccall.jcutils.JcCallManager;
import com.lanlerio.util.AppUtils;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Is also the SurfaceHolder callback for the video ad, so the surface methods at the end drive
 * MediaPlayer playback for whatever path showDialogAd stored in videoPath.
 */
@TargetApi(14)
public class AppAdController implements Application.ActivityLifecycleCallbacks, SurfaceHolder.Callback {

    /**
     * Only gates the lifecycle trace logs; it starts false and nothing here changes it.
     */
    private        boolean                    debugEnabled            = false;
    /**
     * Time of the last notification accepted into notifyList; together with that list it forms the
     * 2-second duplicate window used by notifyReceiver.
     */
    private static long                       lastNotifyTime;

    /**
     * Created in onActivityResumed when canShowPopup accepts the activity, and dismissed and
     * cleared when an AdActivity pauses.
     */
    private        AdSkipOverlay              appOpenHelper;
    /**
     * Inflated lazily by showDialogAd and reused across calls until dismissDialogAd nulls it,
     * after which the next ad inflates a fresh layout.
     */
    private        View                       adView;
    private        Dialog                     adDialog;
    /**
     * Fallback attempts made in the current popup flow; reset to 0 in onActivityStarted and capped
     * at two by retryShowAd.
     */
    int       retryCount;
    private        SurfaceHolder              surfaceHolder;
    /**
     * Created in surfaceChanged and released and nulled by stopVideo, so at most one player exists
     * at a time.
     */
    MediaPlayer               mediaPlayer;
    /**
     * Static, so the duplicate filter is shared by every controller instance and survives activity
     * changes; cleared by notifyReceiver when the window lapses or the list grows past 50.
     */
    private static List<String>               notifyList              = new ArrayList<>();
    /**
     * Timer that closes a shown dialog ad after the configured display time; cancelled by
     * dismissDialogAd and replaced on each startDialogTimer.
     */
    private        Subscription               dismiss;
    private        String                     videoPath;
    /**
     * Set true by every onActivityStopped and false on pause, destroy, BaseActivity creation and
     * Google ad callbacks. An in-app switch goes A pause (false), B start (reads false), A stop
     * (true). Only a start that comes after a stop with no pause in between, as when returning
     * from the background, reads true.
     */
    private        boolean                    inBackground            = false;
    /**
     * Set when the 3-second countdown ends; once true, retryShowAd stops trying further ad
     * platforms.
     */
    private        boolean                    countdownDone;             //倒计时是否完成
    private        Subscription               deviceSub;
    /**
     * Pushed in onActivityCreated and removed in onActivityDestroyed, so peek returns the most
     * recently created activity still alive, which is not necessarily the one in front.
     */
    private static final Stack<Activity>      actStack                = new Stack<>();
    /**
     * Internal ads from loadAdvertiseList; the whole list is replaced on each load, and
     * onInternalAd callbacks index into it.
     */
    final        List<Advertise2> list                    = new ArrayList<>(5);

    private        Activity                   currentActivity;
    /**
     * Call-service login attempts made from onActivityResumed; capped at 5 and reset to 0 when a
     * LOGIN event reports success.
     */
    private        int                        loginRetryCount;
    private        boolean                    timerFlag;
    private        Subscription               countdown;
    /**
     * True once a dialog ad has loaded and started its display timer; the 3-second countdown then
     * leaves the dialog open.
     */
    private        boolean                    dialogAdShown;             //弹窗广告显示过
    /**
     * Paired with topOnActivity: loadTopOnAd rebuilds this interstitial only when the requesting
     * activity differs from the one it was built for.
     */
    ATInterstitial topOnInterstitial;
    private        boolean                    adLoadFailed;
    private        Activity                   topOnActivity;
    /**
     * Registered with priority 500 while a BaseActivity is resumed. Aborting an ordered broadcast
     * keeps lower-priority receivers from handling a notification already dealt with here.
     */
    private        BroadcastReceiver          notifyReceiver          = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra holds the notification as JSON, parsed below as a Notify whose first
            // message body carries the type.
            String s = intent.getStringExtra(NotifyReceiver.NotifyService.getExtraKey());

            try {
                // The window restarts with each accepted notification, since cacheNotify stamps
                // lastNotifyTime. For example, an identical payload 1500 ms after the last
                // accepted one is dropped, while at 2500 ms the cache is cleared and it passes
                // again.
                if (Math.abs(lastNotifyTime - System.currentTimeMillis()) >= 2000 || 50 < notifyList.size()) {
                    notifyList.clear();
                    LogHelper.info("新通知距离上次超过2s或缓存消息超过50不过滤");
                }
                if (isDuplicateNotify(s)) {
                    if (isOrderedBroadcast()) {
                        abortBroadcast();
                    }
                    return;
                }
                LogHelper.info("添加拦截通知到缓存");
                // Cached before parsing, so a payload that later fails to parse still blocks its
                // duplicates for the window.
                cacheNotify(s);
                // Only the first message's body is read; an empty message list throws here and is
                // swallowed by the catch below.
                List<Notify.Message> message = (List<Notify.Message>) ((Notify) JsonUtils.fromJson(s, Notify.class)).messageList;
                Notify.MessageBody mb = (Notify.MessageBody) JsonUtils.fromJson(message.get(0).body, Notify.MessageBody.class);

                LogHelper.info("Dev 收到通知 mPushReceiver body.type:" + mb.type);
                if (mb.type == 11) {
                    LogHelper.print("-------------当前页面查询辅管理员申请(主管理员查询辅管理员申请)--------------");
                    // The device-list subscription is put in place before the apply requests are
                    // reloaded, so it is listening for any device-list event that follows.
                    subscribeUserDeviceList();
                    AuthorityRequestManager.getInstance().loadApplyRequests();
                    if (isOrderedBroadcast()) {
                        abortBroadcast();
                    }
                } else if (mb.type == 12) {
                    //取得辅管理员申请结果
                    LogHelper.print("-------------当前页面，辅管理员通过，重新加载设备列表--------------");
                    if (!TextUtils.isEmpty(mb.did)) {
                        int roleId = -1;
                        // Maps the apply status to the role shown in the tip dialog: 2→0, 3→1,
                        // 4→2. Any other status yields -1, and no dialog is shown.
                        switch (mb.status) {
                            case 2:
                                roleId = 0;
                                break;
                            case 3:
                                roleId = 1;
                                break;
                            case 4:
                                roleId = 2;
                                break;
                            default:
                                roleId = -1;
                        }
                        if (-1 != roleId) {
                            Stack<Activity> stack = getActivityStack();
                            // Peek gives the most recently created live activity; the dialog needs
                            // a BaseActivity for its fragment manager.
                            Activity      act   = stack.peek();
                            if (act != null && act instanceof BaseActivity) {
                                AccountApplyTipFragment dialogFr = AccountApplyTipFragment.newInstance(roleId, mb.nick_name);
                                dialogFr.show(((BaseActivity) act).getSupportFragmentManager(), null);
                            }
                        }
                        // Runs for any non-empty device id, whether or not a role dialog was
                        // shown.
                        AdvertiseEvent.sendAdvertiseHidden();
                        AQSHApplication.getInstance().setMonitorTarget(mb.did);
                    }
                    if (isOrderedBroadcast()) {
                        abortBroadcast();
                    }
                } else if (mb.type == 64) {
                    LogHelper.info("app运行中收到人脸解锁推送");
                    Stack<Activity> stack = actStack;
                    // Peek on an empty stack throws EmptyStackException, which the catch below
                    // absorbs.
                    Activity      act   = stack.peek();
                    if (act != null && act instanceof BaseActivity) {
                        ((BaseActivity) act).findAllFaceLockRequest();
                    }
                    if (isOrderedBroadcast()) {
                        abortBroadcast();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.print("---------------权限---------------");
            }
        }
    };

    public AppAdController(Context context) {
        super();
        // The internal ad list is filled only when an AdvertiseEvent with code 1003 arrives; the
        // constructor itself does not load it.
        com.lanlerio.aqsh.event.EventBus.getInstance().ofType(AdvertiseEvent.class)
                .filter(new Func1<AdvertiseEvent, Boolean>() {
                    @Override
                    public Boolean call(AdvertiseEvent event) {
                        return event.code == 1003;
                    }
                }).subscribe(new BaseSubscriber<AdvertiseEvent>() {

            @Override
            public void onNext(AdvertiseEvent event) {
                super.onNext(event);
                LogHelper.info("广告重新请求完成");
                loadAdvertiseList();
            }
        });
        // Registers onEvent with the greenrobot bus for call-service login, logout and call
        // events.
        EventBus.getDefault().register(this);
    }


    /**
     * Adds the payload to the duplicate cache and restarts the 2-second window.
     */
    private void cacheNotify(String s) {
        notifyList.add(s);
        lastNotifyTime = System.currentTimeMillis();
    }

    /**
     * Checks the most recently created activity, so a Google AdActivity still alive counts as on
     * top.
     */
    private boolean isAdActivityOnTop() {
        //google广告
        Activity act = actStack.peek();
        if (act != null && act instanceof AdActivity) {
            LogHelper.info("google广告在顶部");
            return true;
        }
        return false;
    }

    /**
     * Cancels any earlier countdown first so only one 3-second limit runs per popup flow. When it
     * fires, countdownDone blocks further retries. If no dialog ad has started its display timer
     * yet, any half-loaded dialog is closed. The error path ends the flow the same way.
     */
    private void startCountdown() {
        if (countdown != null && !countdown.isUnsubscribed()) {
            countdown.unsubscribe();
        }
        countdown = Observable.timer(3, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        super.onNext(aLong);
                        countdownDone = true;
                        if (!dialogAdShown) {
                            LogHelper.info("弹窗广告倒计时结束3s");
                            dismissDialogAd();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        countdownDone = true;
                        if (!dialogAdShown) {
                            LogHelper.info("弹窗广告倒计时错误3s");
                            dismissDialogAd();
                        }
                    }
                });
    }

    /**
     * Setting dialogAdShown first keeps the 3-second countdown from closing an ad that is now on
     * screen. The display time comes from the "appadshow" preference in seconds, default 5. adPos
     * is not read.
     */
    private void startDialogTimer(Context context, int adPos) {
        dialogAdShown = true;
        if (dismiss != null && !dismiss.isUnsubscribed()) {
            dismiss.unsubscribe();
        }
        LogHelper.info("弹窗广告倒计时开始");
        dismiss = Observable.timer(PreferenceStore.getInstance(context).getIntOr("appadshow", 5), TimeUnit.SECONDS).subscribe(new BaseSubscriber<Long>() {
            @Override
            public void onNext(Long aLong) {
                super.onNext(aLong);
                dismissDialogAd();
            }

            @Override
            public void onError(Throwable e) {
                dismissDialogAd();
            }
        });
    }

    /**
     * Nulling adView and adDialog forces the next showDialogAd to inflate and build them again.
     * Cancelling both timers keeps a stale timer from closing a later ad. The dialog's dismiss
     * listener stops any video.
     */
    private void dismissDialogAd() {
        if (adDialog != null && adDialog.isShowing()) {
            try {
                adDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        adView = null;
        adDialog = null;
        if (countdown != null && !countdown.isUnsubscribed()) {
            countdown.unsubscribe();
        }
        if (dismiss != null && !dismiss.isUnsubscribed()) {
            dismiss.unsubscribe();
        }

    }

    /**
     * Safe to call repeatedly: the player is nulled after release, so later calls do nothing.
     */
    private void stopVideo() {
        LogHelper.info("closePlayer");
        try {
            if (mediaPlayer != null) {
                LogHelper.info("停止播放");
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Stack<Activity> getActivityStack() {
        return actStack;
    }

    /**
     * Clearing inBackground keeps the return from the full-screen ad from being read as a return
     * from the background, which would start another popup flow in onActivityStarted.
     */
    private void resetGoogleRequest() {
        LogHelper.info("google插屏已请求过");
        inBackground = false;
    }

    /**
     * Login is inferred from any activity in the stack implementing HomeView, scanned bottom to
     * top; no stored session is consulted.
     */
    private boolean isUserLoggedIn() {
        for (Activity activity : actStack) {
            if (activity instanceof HomeView) {
                LogHelper.info("------------用户已登录------------");
                return true;
            }
        }
        LogHelper.info("------------用户未登录------------");
        return false;
    }

    /**
     * Only compares exact payload strings held since the last window reset.
     */
    private boolean isDuplicateNotify(String s) {
        if (notifyList.contains(s)) {
            LogHelper.info("30s内重复的通知消息不处理");
            return true;
        }
        return false;
    }

    private boolean canShowPopup(Activity act) {
        if (AdSkipOverlay.isAdActivity(act)) {
            return true;
        }
        return false;
    }


    /**
     * Runs on an IO thread and delivers on the main thread. A null or empty result leaves the list
     * empty rather than keeping older ads.
     */
    private void loadAdvertiseList() {
        AdvertiseManager.loadAdsInRange(0, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<Advertise2>>() {
                    @Override
                    public void onNext(List<Advertise2> advertise) {
                        super.onNext(advertise);
                        list.clear();
                        if (advertise != null && !advertise.isEmpty()) {
                            list.addAll(advertise);
                        }
                    }
                });
    }

    /**
     * Click handling is delegated to AdClickHelper and logged with the internal-ad click label.
     */
    private void onAdClick(Advertise2 adv, Activity act) {
        AdClickHelper.handleAdClick(act, adv);
        logAdEvent(act, "三基点击");
    }

    /**
     * The last-shown time is saved before any ad is chosen, so the interval in shouldShowSplashAd
     * counts from this attempt even if nothing ends up showing. Platform type 8 is Google, 2
     * native, 6 video and 14 TopOn; other types do nothing. The final false marks this as the
     * first attempt, where the retry path passes true.
     */
    private void showThirdPartyAd(String adConfig, Activity act) {
        saveWelcomeAdTime(PreferenceStore.getInstance(act));
        AdvertiseManager.showAdWithRegCheck(act, list, 0, adConfig, "cpgg1",
                new AdvertiseManager.AdvertiseCallback() {

                    @Override
                    public void onThirdPartyAd(int type) {
                        LogHelper.info("------------显示第三方广告------------");
                        switch (type) {
                            case 8:
                                //谷歌
                                LogHelper.info("------------显示广告谷歌------------");
                                loadGoogleAd(act);
                                break;
                            case 2:
                                onNativeAdSelected(act);
                                break;
                            case 6:
                                onVideoAdSelected(act);
                                break;
                            case 14:
                                //TopOn
                                loadTopOnAd(act);
                                break;
                        }
                    }

                    @Override
                    public void onNoAd() {
                        LogHelper.info("------------不显示广告--------------");
                    }

                    @Override
                    public void onInternalAd(int adIndex) {
                        // A request with ad_pos 0 is recorded before the index is checked, so it
                        // is counted even when adIndex is past the end of the list.
                        Advertise2 adv2 = new Advertise2();
                        adv2.ad_pos = 0;
                        AdClickHelper.collectAdRequest(adv2);
                        if (list.size() > adIndex) {
                            Advertise2 adv = list.get(adIndex);
                            if (adv != null) {
                                LogHelper.info("---------------显示广告三基弹窗---------------" + adIndex);
                                showDialogAd(act, adv);
                            }
                        }
                    }
                }, false);
    }

    /**
     * Needs adView already inflated by showDialogAd. The surface replaces the image views, and
     * playback starts later in surfaceChanged once the surface has a size. The buffer is fixed at
     * 320×220.
     */
    private void showVideoAd(Advertise2 adv, Activity act) {
        LogHelper.info("视频广告path:" + videoPath);
        SurfaceView surfaceView = adView.findViewById(R.id.surface);
        surfaceView.setVisibility(View.VISIBLE);
        View adsRl = adView.findViewById(R.id.adsRl);
        adsRl.setVisibility(View.GONE);
        adView.findViewById(R.id.iv_dialog_adv).setVisibility(View.GONE);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        //画布分辨率尺寸
        surfaceHolder.setFixedSize(320, 220);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClick(adv, act);
            }
        });
    }

    /**
     * Replaces any earlier subscription so repeated type-11 notifications leave one listener. The
     * apply dialog is shown only for code 101 and position 1 with a non-empty device list, when
     * the top activity is a logged-in BaseActivity other than MainActivity.
     */
    private void subscribeUserDeviceList() {
        if (deviceSub != null && !deviceSub.isUnsubscribed()) {
            deviceSub.unsubscribe();
        }
        deviceSub = com.lanlerio.aqsh.event.EventBus.getInstance().ofType(UserDeviceListEvent.class)
                .filter(new Func1<UserDeviceListEvent, Boolean>() {
                    @Override
                    public Boolean call(UserDeviceListEvent event) {
                        return event.code == 101;
                    }
                }).subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<UserDeviceListEvent>() {
                    @Override
                    public void onNext(UserDeviceListEvent event) {
                        super.onNext(event);
                        if (event.position == 1) {
                            List<UserDeviceInfo> devices = event.devices;
                            if (devices != null && !devices.isEmpty()) {
                                Activity activity = getActivityStack().peek();
                                if (activity != null && activity instanceof BaseActivity) {
                                    BaseActivity baseActivity = (BaseActivity) activity;
                                    if (isUserLoggedIn() && !(baseActivity instanceof MainActivity)) {
                                        AuthorityRequestManager.getInstance().showApplyRequests(event.devices, baseActivity);
                                    }
                                }
                            }
                        }
                    }
                });
    }

    final void onNativeAdSelected(Activity act) {

    }

    final void onVideoAdSelected(Activity act) {

    }

    /**
     * Closes any internal dialog first so two ads are never on screen together. The ad is shown as
     * soon as it loads. A load failure only clears inBackground, while a failure to show falls
     * back through retryShowAd with platform 8.
     */
    final void loadGoogleAd(final Activity activity) {
        logAdEvent(activity, "谷歌请求");
        if (adDialog != null && adDialog.isShowing()) {
            adDialog.dismiss();
        }
        AppOpenAd.load(activity, "ca-app-pub-0000000000000000/0000000000", AdRequestFactory.buildAdRequest(), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                LogHelper.info("googleAd onAdFailedToLoad:" + loadAdError.getMessage());
                resetGoogleRequest();
            }

            @Override
            public void onAdLoaded(@NonNull AppOpenAd appOpenAd) {
                super.onAdLoaded(appOpenAd);
                // Set to false before showing, as in the TopOn load path.
                AQSHApplication.getInstance().setAccessible(false);
                setAppOpenCallback(activity, appOpenAd);
                appOpenAd.show(activity);
                LogHelper.info("googleAd onAdLoaded");
            }

        });
    }

    /**
     * Every outcome clears inBackground. Only a show failure moves on to another platform; a
     * dismissal ends the flow.
     */
    private void setAppOpenCallback(Activity activity, AppOpenAd appOpenAd) {
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                LogHelper.info("googleAd The ad was dismissed.");
                resetGoogleRequest();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                LogHelper.info("googleAd The ad failed to show：" + adError.getMessage());
                resetGoogleRequest();
                retryShowAd(activity, 8);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                LogHelper.info("googleAd The ad was shown.");
                resetGoogleRequest();
                logAdEvent(activity, "谷歌显示");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                resetGoogleRequest();
                logAdEvent(activity, "谷歌点击");
            }
        });
    }

    /**
     * 当前广告失败后，最多两次改为显示下一个弹窗广告
     */
    private void retryShowAd(Activity act, int pos) {
        //需要验证Activity是否已经销毁
        if (act == null || act.isFinishing()) {
            return;
        }
        // Once the 3-second countdown has ended, failures no longer lead to another platform.
        if (countdownDone) {
            LogHelper.info("倒计时结束");
            return;
        }
        // The cap is checked on the calling thread but retryCount is incremented inside the UI
        // runnable. The first failure runs with retryCount 1 and the second with 2; a third
        // failure does nothing.
        if (retryCount < 2) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    retryCount++;
                    LogHelper.info("显示广告下个弹窗");
                    String adConfig = PreferenceStore.getInstance(act).getString("cpgg1");
                    // Only the first retry writes a starting index for the next choice. It scans
                    // config entries from index 4 for the first whose resolved platform differs
                    // from the failed one and stores i − 5. For example, if entry 6 is the first
                    // that differs, 1 is stored and the log prints 2. If none differ, nothing is
                    // stored.
                    if (retryCount == 1) {
                        //跳过失败的广告平台
                        LogHelper.info("第一次填充，跳过自身");
                        int adPosMatch = -1;
                        String[] temp = adConfig.split("_");
                        if (AdvertiseManager.isAdDisabled(temp)) {
                            // Returns without recording the attempt in the next-choice key or
                            // showing anything when the configuration marks ads as disabled.
                            return;
                        }
                        for (int i = 4; i < temp.length; i++) {
                            if (AdvertiseManager.resolveAdPos(-1, temp[i], "") != pos) {
                                adPosMatch = i - 5;
                                PreferenceStore.getInstance(act).putInt2("cpgg1ADV_CHOOSE_INDEX_NEXT", adPosMatch);
                                break;
                            }
                        }
                        LogHelper.info("第一次填充广告的位置：" + (adPosMatch + 1));
                    }
                    // Passing true marks this as a fallback attempt. Both ad outcomes first log a
                    // fill request, so fallbacks can be counted apart from first attempts.
                    AdvertiseManager.showAdWithRegCheck(act, list, 0, adConfig, "cpgg1",
                            new AdvertiseManager.AdvertiseCallback() {

                                @Override
                                public void onThirdPartyAd(int type) {
                                    //填充广告请求
                                    fillAdRequest(act);
                                    switch (type) {
                                        case 8:
                                            LogHelper.info("------------显示广告谷歌------------");
                                            loadGoogleAd(act);
                                            break;
                                        case 2:
                                            onNativeAdSelected(act);
                                            break;
                                        case 6:
                                            onVideoAdSelected(act);
                                            break;
                                        case 14:
                                            loadTopOnAd(act);
                                            break;
                                    }
                                }

                                @Override
                                public void onNoAd() {
                                    LogHelper.info("------------不显示广告--------------");
                                }

                                @Override
                                public void onInternalAd(int adIndex) {
                                    //填充广告请求
                                    fillAdRequest(act);
                                    if (list.size() > adIndex) {
                                        Advertise2 adv = list.get(adIndex);
                                        if (adv != null) {
                                            LogHelper.info("---------------显示广告三基弹窗---------------" + adIndex);
                                            showDialogAd(act, adv);
                                        }
                                    }
                                }
                            }, true);
                }
            });
        }
    }

    /**
     * The dialog is shown at the end of this method, after the image request is issued, so it may
     * appear before the image arrives. The skip button and member price are set up only by the
     * success callback. A failure falls back through retryShowAd with platform 1.
     */
    final void showDialogAd(Activity act, final Advertise2 adv) {
        //加载三基广告
        logAdEvent(act, "三基请求");
        if (adView == null) {
            adView = LayoutInflater.from(act).inflate(R.layout.dialog_adv, (ViewGroup) act.getWindow().getDecorView(), false);
        }
        View adsRl = adView.findViewById(R.id.adsRl);
        adsRl.setVisibility(View.GONE);
        ImageView iv = adView.findViewById(R.id.iv_dialog_adv);
        iv.setVisibility(View.VISIBLE);
        final View            skip    = adView.findViewById(R.id.skip);
        View.OnClickListener  listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialogAd();
            }
        };
        skip.setOnClickListener(listener);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClick(adv, act);

            }
        });
        final TextView    tvPriceJoin = adView.findViewById(R.id.tv_member_price);
        Callback2 fail        = new Callback2() {
            @Override
            public void call() {
                LogHelper.info("----------------后台广告加载失败----------------");
                retryShowAd(act, 1);
            }
        };
        Callback2 callback2 = new Callback2() {
            @Override
            public void call() {
                LogHelper.info("----------------后台广告加载成功----------------");
                skip.setVisibility(View.VISIBLE);
                bindMemberButton(tvPriceJoin, act);
                AdClickHelper.collectAdShow(adv);
                logAdEvent(act, "三基显示");
                startDialogTimer(act, 1);
            }
        };

        // A video ad needs a downloaded local file. If it exists, success is reported at once
        // without waiting for playback, which begins when the surface is ready.
        if (AppHelper.isVideoAdvertise(adv)) {//视频
            LogHelper.info("显示视频广告");
            if (TextUtils.isEmpty(adv.local) || !new File(adv.local).exists()) {
                LogHelper.info("视频广告不存在");
                fail.call();
            } else {
                videoPath = adv.local;
                showVideoAd(adv, act);
                callback2.call();
            }
        } else {
            String s;
            // A local copy is preferred over the remote URL.
            if (TextUtils.isEmpty(adv.local)) {
                s = adv.ad_img_url;
            } else {
                s = adv.local;
            }
            LogHelper.info("adv.local=" + s);
            // The GIF test reads ad_img_url, not the chosen source, so a GIF with a local copy
            // still goes through Glide.
            if (adv.ad_img_url.endsWith(".gif")) {
                GlideImageLoader.loadImageWithListener(act, s, iv, new GlideRequestListener(callback2, fail), null);
            } else {
                ImageLoader.getInstance().newBuilder(act).url(s).onFail(fail).onSuccess(callback2).cacheKey(s).into(iv);
            }
        }
        showAdDialog(adView, act);

    }

    /**
     * Each call issues a new load. A loaded ad is shown at once through showTopOnInterstitial, and
     * a load failure falls back through retryShowAd with platform 14.
     */
    final void loadTopOnAd(final Activity activity) {
        logAdEvent(activity, "TopOn请求");
        // The interstitial and its listener are reused while the activity stays the same. A
        // different activity gets a new interstitial, so loads log, retry and show through it.
        if (topOnInterstitial == null || topOnActivity != activity) {
            topOnActivity = activity;
            topOnInterstitial = new ATInterstitial(activity, "YOUR_TOPON_PLACEMENT_ID");
            topOnInterstitial.setAdListener(new ATInterstitialListener() {
                @Override
                public void onInterstitialAdLoaded() {
                    LogHelper.info("dev TopOnAd 加载插屏广告 onInterstitialAdLoaded");
                    AQSHApplication.getInstance().setAccessible(false);
                    showTopOnInterstitial(activity);
                }

                @Override
                public void onInterstitialAdLoadFail(com.anythink.core.api.AdError adError) {
                    LogHelper.info("dev TopOnAd 加载插屏广告 onInterstitialAdLoadFail:" + adError.getFullErrorInfo());
                    //加载失败
                    retryShowAd(activity, 14);
                }

                @Override
                public void onInterstitialAdClicked(ATAdInfo entity) {
                    LogHelper.info("dev TopOnAd 加载插屏广告 onInterstitialAdClicked");
                    logAdEvent(activity, "TopOn点击");
                }

                @Override
                public void onInterstitialAdShow(ATAdInfo entity) {
                    LogHelper.info("dev TopOnAd 加载插屏广告 onInterstitialAdShow");
                    logAdEvent(activity, "TopOn显示");
                }

                @Override
                public void onInterstitialAdClose(ATAdInfo entity) {
                    LogHelper.info("dev TopOnAd 加载插屏广告 onInterstitialAdClose");
                }

                @Override
                public void onInterstitialAdVideoStart(ATAdInfo entity) {
                    LogHelper.info("dev TopOnAd 加载插屏广告 onInterstitialAdVideoStart");
                }

                @Override
                public void onInterstitialAdVideoEnd(ATAdInfo entity) {
                    LogHelper.info("dev TopOnAd 加载插屏广告 onInterstitialAdVideoEnd");
                }

                @Override
                public void onInterstitialAdVideoError(com.anythink.core.api.AdError adError) {
                    LogHelper.info("dev TopOnAd 加载插屏广告 onInterstitialAdVideoError:" + adError.getFullErrorInfo());
                }


            });
        }
        topOnInterstitial.load();
    }


    /**
     * Also marks the dialog ad as shown, so the countdown will not close it. The member button
     * appears only when AppUtils.isLiXianShown allows it. Clicking it closes the ad before routing
     * to the buy-member page.
     */
    private void bindMemberButton(TextView tvPriceJoin, Activity finalAct) {
        dialogAdShown = true;
        if (AppUtils.isLiXianShown(finalAct)) {
            tvPriceJoin.setVisibility(View.VISIBLE);
            tvPriceJoin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialogAd();
                    Intent intent = Routers.resolve(finalAct, "SecurityGuard://buyMember");
                    finalAct.startActivity(intent);
                }
            });
        } else {
            tvPriceJoin.setVisibility(View.GONE);
        }

    }

    /**
     * The configuration is "_"-separated and its second field is the minimum seconds between ads.
     * For example, with "60" and an ad 30 s ago, abs = 30000 < 60000, so no ad. An unparsable
     * field gives 0, so only an empty or disabled configuration blocks it. The last time defaults
     * to 0, so the first check passes.
     */
    private boolean shouldShowSplashAd(String adConfig, Activity activity) {
        PreferenceStore pis    = PreferenceStore.getInstance(activity);
        if (TextUtils.isEmpty(adConfig)) {
            LogHelper.info("没有切屏广告配置");
            return false;
        }
        String[] temp = adConfig.split("_");
        if (AdvertiseManager.isAdDisabled(temp)) {
            LogHelper.info("没有切屏广告平台");
            return false;
        }
        long lastAdTime = pis.getLongOr("SG_LAST_WELCOME_ADV", 0);
        long abs;
        int  ad0configTime;
        ad0configTime = ParseUtils.parseIntOrZeroSafe(temp[1]);
        LogHelper.print("-----------------------切屏ad0=" + ad0configTime);
        abs = Math.abs(lastAdTime - System.currentTimeMillis());
        LogHelper.print("-----------------------切屏abs=" + abs);
        if (abs < ad0configTime * 1000) {
            LogHelper.info("-------------广告时间间隔未到，不显示广告--------------");
            return false;
        }
        return true;
    }

    /**
     * Mirrors registerNotifyReceiver, which registers only for BaseActivity. Unregistering a
     * receiver that is not registered throws, and the catch absorbs it.
     */
    private void unregisterNotifyReceiver(Activity activity) {
        if (activity instanceof BaseActivity) {
            try {
                activity.unregisterReceiver(notifyReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    final void fillAdRequest(Context context) {
        logAdEvent(context, "填充请求");
    }

    /**
     * Priority 500 orders this receiver ahead of lower-priority ones so it can abort duplicates.
     * Senders must hold the permission named by the app package. Android 8.0 and later get the
     * extra receiver-flags argument.
     */
    private void registerNotifyReceiver(Activity act) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NotifyReceiver.NotifyService.getNewMessageAction());
        intentFilter.setPriority(500);
        if (AppUtils.isAndroidOreoOrLater()) {
            act.registerReceiver(notifyReceiver, intentFilter, NotifyReceiver.NotifyService.getAppPackageName(act), null, AppUtils.getDefaultType());
        } else {
            act.registerReceiver(notifyReceiver, intentFilter, NotifyReceiver.NotifyService.getAppPackageName(act), null);
        }
    }

    /**
     * Every ad event label gets the same suffix, keeping these warm-start events apart from others
     * in analytics.
     */
    private void logAdEvent(Context context, String label) {
        Analytics.logEvent(context, label + "热启动");
    }

    /**
     * Read back by shouldShowSplashAd as the start of the minimum interval.
     */
    private void saveWelcomeAdTime(PreferenceStore pis) {
        LogHelper.info("保存插屏广告最后显示时间0");
        pis.putLong2("SG_LAST_WELCOME_ADV", System.currentTimeMillis());
    }

    /**
     * Shows only if the interstitial reports a cached ad; otherwise the call does nothing and no
     * retry is made.
     */
    public void showTopOnInterstitial(Activity activity) {
        if (topOnInterstitial == null) {
            LogHelper.info("dev TopOnAd 插屏 未加载");
            return;
        }
        boolean isReady = topOnInterstitial.isAdReady();
        LogHelper.info("dev TopOnAd 插屏 isReady:" + isReady);
        //判断是否缓存完成
        if (isReady) {
            topOnInterstitial.show(activity);
        }
    }

    /**
     * The dialog is built once per adDialog lifetime and fills the window, anchored bottom-end.
     * The dismiss listener is set on every call so dismissing always stops the video. The show is
     * skipped if the activity is finishing or the dialog is already up.
     */
    private void showAdDialog(View adView, Activity act) {
        if (adDialog == null) {
            adDialog = new Dialog(act, R.style.ActionSheetDialogStyle);
            adDialog.setContentView(adView);
            Window dialogWindow = adDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setGravity(Gravity.END | Gravity.BOTTOM);
                WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.x = 0;
                layoutParams.y = 0;
                dialogWindow.setAttributes(layoutParams);
            }
        }
        adDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                stopVideo();
            }
        });
        if (!act.isFinishing() && !adDialog.isShowing()) {
            adDialog.show();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (debugEnabled) {
            LogHelper.info("--------------onActivityCreate--------------" + activity);
        }
        // Every activity is pushed, including third-party ones such as ad activities, which
        // isAdActivityOnTop relies on.
        actStack.push(activity);
        if (activity instanceof WelcomeActivity) {
            LogHelper.info("act instanceof WelcomeActivity");
        } else if (activity instanceof BaseActivity) {
            inBackground = false;
        } else {
            if (LogHelper.isEnabled()) {
                LogHelper.info("第三方Activity：" + activity.getClass());
            }
        }
    }

    /**
     * Removes this activity by identity wherever it sits, not just from the top.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        if (debugEnabled) {
            LogHelper.info("--------------onActivityDestroyed--------------" + activity);
        }
        inBackground = false;
        actStack.remove(activity);
    }

    /**
     * Unregistering on every pause means notifications are handled only while a BaseActivity is
     * resumed.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        if (debugEnabled) {
            LogHelper.info("--------------onActivityCreate--------------" + activity);
        }
        unregisterNotifyReceiver(activity);
        inBackground = false;
        if (activity instanceof AdActivity) {
            if (appOpenHelper != null) {
                appOpenHelper.dismissPopup();
                appOpenHelper = null;
            }
        }
    }

    /**
     * While the user is logged in and the call feature is on but login is unconfirmed, each resume
     * tries again, up to 5 times. The skip overlay is built when allowed, and adRemoveEnabled is
     * then reset so any suppression covers a single resume only.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        if (debugEnabled) {
            LogHelper.info("--------------onActivityResumed--------------" + activity);
        }
        if (activity instanceof BaseActivity) {
            registerNotifyReceiver(activity);
            if (((BaseActivity) activity).hasLogined() && AQSHApplication.getInstance().hasFeature() && !AQSHApplication.jfChecked) {
                LogHelper.info("有菊风功能，且菊风未登录:" + loginRetryCount);
                if (loginRetryCount < 5) {
                    CallHelper.loginToJc(AQSHApplication.getInstance().getCurrentUser());
                    loginRetryCount++;
                }
            }
        }
        if (AppUtils.isLiXianShown(AQSHApplication.getInstance()) && canShowPopup(activity)) {
            appOpenHelper = new AdSkipOverlay(activity);
            if (!AdSkipOverlay.adRemoveEnabled) {
                appOpenHelper.showSkipAd();
            }
        }
        AdSkipOverlay.adRemoveEnabled = false;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (debugEnabled) {
            LogHelper.info("--------------onActivitySaveInstanceState--------------" + activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (debugEnabled) {
            LogHelper.info("--------------onActivityStarted--------------" + activity);
        }
        // Runs for every started activity, including non-BaseActivity ones.
        NotifyReceiver.sendSubscribe(activity);
        if (activity instanceof BaseActivity) {
            currentActivity = activity;
            BaseActivity baseActivity = (BaseActivity) activity;
            // Collection is skipped while a collection is under way or when no HomeView activity
            // exists.
            boolean hasCollected = BaseActivity.mCollectioning || !isUserLoggedIn();
            if (hasCollected) {
                LogHelper.info("---------跳过发送收集手机信息事件----------");
            } else {
                PreferenceStore pis              = PreferenceStore.getInstance(baseActivity.getContext());
                long            ad1startTime     = pis.getLongOr("START_LOGIN_TIME", -1);
                int             update_sync_hour = pis.getIntOr("phoneinfo", 24);
                try {
                    // Hours become milliseconds: the default 24 gives 86,400,000. With no recorded
                    // start time the stored value is -1, the difference is huge, and the event is
                    // posted.
                    long            timeout          = update_sync_hour * 3600 * 1000;
                    boolean         timeOut          = Math.abs(ad1startTime - System.currentTimeMillis()) >= timeout;
                    if (timeOut) {
                        LogHelper.info("---------发送收集手机信息事件----------");
                        com.lanlerio.aqsh.event.EventBus.getInstance().post(new DevicePositionEvent(101));
                    } else {
                        LogHelper.info("---------跳过发送收集手机信息事件----------");
                    }
                } catch (Exception e) {
                    LogHelper.print(e);
                }
            }

            // A popup flow starts only on a return from the background, when the activity wants
            // dialog ads, no call is active and no Google ad activity is on top.
            if (inBackground && baseActivity.showDialogAdv() && !VideoConfig.getInstance().isOnPhone() && !isAdActivityOnTop()) {
                LogHelper.info("-----------APP从后台启动，可以显示弹窗广告------------");
                dismissDialogAd();
                // Flow state is reset before showThirdPartyAd and the countdown started after it,
                // so retries and the 3-second limit belong to this flow only.
                if (!AppUtils.isAutoLogin(activity) && isUserLoggedIn()) {
                    PreferenceStore pis      = PreferenceStore.getInstance(activity);
                    String          adConfig = pis.getString("cpgg1");
                    if (!shouldShowSplashAd(adConfig, activity)) {
                        return;
                    }
                    dialogAdShown = false;
                    adLoadFailed = false;
                    retryCount = 0;
                    countdownDone = false;
                    timerFlag = false;
                    showThirdPartyAd(adConfig, activity);
                    startCountdown();
                }
            } else {
                LogHelper.info("-----------APP内部跳转，不可以显示弹窗广告------------");
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (debugEnabled) {
            LogHelper.info("--------------onActivityStopped--------------" + activity);
        }
        // Set on every stop, so the next onActivityStarted sees true unless a pause or creation in
        // between clears it.
        inBackground = true;
    }

    /**
     * Login success sets the global flag that stops resume-time retries, and logout clears it.
     * CALL_ADD opens the answer page only when jcEventActCount is zero or less. It uses the top
     * activity, or the application context if the stack is empty.
     */
    @Subscribe
    public void onEvent(final JcEvent event) {
        if (event.getType() == JcEvent.EventType.LOGOUT) {
            AQSHApplication.jfChecked = false;
            LogHelper.info("菊风退出登录");
        } else if (event.getType() == JcEvent.EventType.LOGIN) {
            LoginEvent evt = (LoginEvent) event;
            if (evt.success) {
                AQSHApplication.jfChecked = true;
                LogHelper.info("菊风登录成功");
                loginRetryCount = 0;
            } else {
                LogHelper.info("菊风登录失败：" + evt.errorMessage);
            }
        } else if (event.getType() == JcEvent.EventType.CALL_REMOVE) {
            VideoConfig.getInstance().setOnTalking(false, "");
        } else if (AQSHApplication.jcEventActCount <= 0 && event.getType() == JcEvent.EventType.CALL_ADD) {

            LogHelper.info("收到拨打 jcEventActCount=" + AQSHApplication.jcEventActCount);
            Context activity = null;
            if (!getActivityStack().isEmpty()) {
                activity = getActivityStack().peek();
            } else {
                activity = AQSHApplication.getInstance();
                LogHelper.info("dev 使用Application启动界面");
            }
            if (activity != null) {
                JCCallItem call   = JcCallManager.getInstance().call.getActiveCallItem();
                if (call != null) {
                    String     ticket = call.getTicket();
                    LogHelper.info("菊风ticket:" + ticket);
                    CallHelper.openAnswerPage(activity, false, ticket, null);
                }
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    /**
     * Each size change tears down and rebuilds the player for videoPath. On a prepare failure the
     * player is released and left null, so nothing plays; on success it loops until stopped.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        stopVideo();
        mediaPlayer = new MediaPlayer();
        //设置音频流的类型
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setDisplay(surfaceHolder);
        //setLooping：设置视频循环播放
        mediaPlayer.setLooping(true);
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        mediaPlayer.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopVideo();
    }

}
