/*
 * Runs the launch screen: after an optional privacy-consent dialog it either opens the guide
 * screen or loads cached house ads and tries the ad source chosen from the kpgg1 preference (house
 * image or video, Google app-open, or TopOn splash) before opening the login screen. Every move to
 * login goes through jumpRunnable on one shared Handler, and it only proceeds while the page is
 * visible, adShowing is false, the activity is not paused and login has not already started.
 * Timers drive the flow: a 3-second fallback, a per-ad countdown from the appadshow preference,
 * and 500 ms delays for skips. A failed ad source is retried through onAdFailed at most twice. The
 * last ad display time is saved so later launches keep a minimum gap between ads.
 */
package com.lanlerio.aqsh.ui.fun.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.res.ResourcesCompat;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdSourceStatusListener;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashExListener;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.lanlerio.ad.cache.AdRequestFactory;
import com.lanlerio.aqsh.activity.LoginActivity;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.Advertise2;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.advertise.AdvertiseManager;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.event.Callback2;
import com.lanlerio.aqsh.event.EventBus;
import com.lanlerio.aqsh.events.AdvertiseActionEvent;
import com.lanlerio.aqsh.events.MemberEvent;
import com.lanlerio.aqsh.main.MainActivity;
import com.lanlerio.aqsh.image.ui.ImageLoader;
import com.lanlerio.aqsh.service.CoreService;
import com.lanlerio.aqsh.service.NotifyReceiver;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.common.dialog.SgAlertDialog;
import com.lanlerio.aqsh.ui.common.dialog.SgDialog;
import com.lanlerio.aqsh.ui.fun.guide.GuideActivity;
import com.lanlerio.aqsh.ui.fun.member.StyledClickableSpan;
import com.lanlerio.aqsh.utils.AdClickHelper;
import com.lanlerio.aqsh.utils.AdConfig;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.aqsh.utils.AppSettings;
import com.lanlerio.aqsh.utils.ParseUtils;
import com.lanlerio.aqsh.utils.PolicyPageOpener;
import com.lanlerio.aqsh.utils.ads.AppAdController;
import com.lanlerio.aqsh.utils.glide.GlideRequestListener;
import com.lanlerio.aqsh.utils.image.GlideImageLoader;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.AppUtils;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;

import app.api.ApiClient;
import app.server.ServerConfig;
import app.rx.action.ErrorHandlerAction;
import lib.common.stats.Analytics;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 欢迎页
 */
public class WelcomeActivity extends BaseActivity implements SurfaceHolder.Callback {


    /**
     * Held in a field because the SDK loads asynchronously and the onAdLoaded callback must hand
     * this same instance to showTopOnAd2.
     */
    private ATSplashAd topOnSplashAd;

    @Override
    public int getLayoutId() {
        return R.layout.act_welcome;
    }

    @Override
    public boolean hasLogined() {
        return false;
    }

    @Override
    protected void initLanguage() {
        AQSHApplication.languageType = 1;
    }

    @Override
    protected void initViews() {
        super.initViews();
        mSkipButton = (AppCompatImageButton) findViewById(R.id.skip);
        mAdvImageView = (ImageView) findViewById(R.id.welcome_adv);
        mMemberPriceView = findViewById(R.id.tv_member_price);
    }

    /**
     * Main-thread handler that owns every delayed jump; onDestroy clears all its pending posts so
     * no jump runs against a destroyed activity.
     */
    private Handler handler = new Handler();
    /**
     * 是否已经登录进入主页
     */
    private boolean mLoginStarted = false;
    private AppCompatImageButton mSkipButton;
    /**
     * Set in onPause and cleared in onResume or by the member event; while true, goToLogin and the
     * guide timer refuse to navigate, and onResume uses it to tell that it is returning from the
     * background.
     */
    private boolean mPause = false;
    private ImageView mAdvImageView;
    private TextView mMemberPriceView;
    /**
     * Starts true and is recomputed in routeFirstScreen; while true, scheduleJump does nothing and
     * onResume reroutes to the guide, so the ad and login path stays inactive.
     */
    private boolean mShowGuide = true;
    private boolean pendingJump;

    /**
     * Shows the splash only when the SDK reports it ready, making the container visible first; if
     * it is not ready nothing is shown and the other timers and callbacks decide when the screen
     * moves on.
     */
    public void showTopOnAd2(ATSplashAd topOnSplashAd, ViewGroup layout) {
        boolean adReady = topOnSplashAd.isAdReady();
        LogHelper.log("tmk TopOnAd 开屏 isReady:" + adReady);
        //ready状态检查，确保是ready状态展示广告。
        if (adReady) {
            if (layout != null) {
                layout.setVisibility(View.VISIBLE);
            }
            topOnSplashAd.show(this, layout);
        }
    }

    /**
     * Central gate for leaving the screen: while true, jumpIfVisible drops every jump. Set when an
     * ad becomes visible; cleared by the countdown, skip and member clicks, ad dismissal, failures
     * and the member event.
     */
    private boolean adShowing;
    /**
     * Built lazily by showAdContainer; index 0 is the image view, 1 the adsRl layout and 2 the
     * dialog ad frame.
     */
    private View[] advContainer;
    private boolean isTencentAdClick;

    /**
     * 取消延迟跳转
     */
    private void cancelJump() {
        // Removes only queued posts of jumpRunnable itself; the anonymous runnables posted by
        // startNoAdDelay and startAdCountdown stay queued and can still call jumpRunnable later.
        handler.removeCallbacks(jumpRunnable);
    }

    private void postJumpImmediate() {
        // Cancelling first leaves a single pending jump, so a delayed post from scheduleJump
        // cannot fire again after this one.
        cancelJump();
        handler.post(jumpRunnable);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    /**
     * Playback is built here, once the surface has its size. It is prepared synchronously and
     * loops until the surface is destroyed or the screen is left.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // surfaceChanged can arrive more than once, so any earlier player is released first and
        // only one player is ever bound to the surface.
        releaseMediaPlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setDisplay(surfaceHolder);
        mediaPlayer.setLooping(true);
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.prepare();//缓冲
        } catch (Exception e) {
            // On a setup error the half-built player is released and nulled, so releaseMediaPlayer
            // later finds nothing to stop and the screen simply shows no video.
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        // Reached only after the synchronous prepare succeeded.
        mediaPlayer.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseMediaPlayer();
    }

    private void releaseMediaPlayer() {
        LogHelper.log("closePlayer");
        // stop and release can throw if the player is in an unexpected state; the exception is
        // logged and swallowed so callers such as onDestroy and surfaceDestroyed keep running.
        try {
            if (mediaPlayer != null) {
                LogHelper.log("关闭音频");
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseMediaPlayer();
        cancelJump();
        // Clears every remaining post, including the fallback and countdown runnables that
        // cancelJump does not cover, so none of them runs after destruction.
        handler.removeCallbacksAndMessages(null);

        GlideImageLoader.clearGlideMemory(getApplicationContext());

        // Resets the application-wide flag that the Google and TopOn show paths set to true.
        AQSHApplication.getInstance().setAccessible(false);
    }

    /**
     * 跳转引导页
     */
    private void goToGuide() {
        // Waits 500 ms off the main thread and navigates on the main thread. If the activity is
        // paused at that moment nothing happens, and onResume calls this method again because
        // mShowGuide is still true.
        registerSubscription("checkFirstStartApp", Observable.timer(500, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                if (mPause) {
                    LogHelper.log("mPause=true");
                    return;
                }
                Intent intent = new Intent(WelcomeActivity.this, GuideActivity.class);
                startActivity(intent);
                finish();
            }
        }, new ErrorHandlerAction()));
    }

    /**
     * 跳转登录页面
     */
    private void goToLogin() {
        LogHelper.log("tmk跳转登录页面：mFinished=" + mLoginStarted + ",mPause=" + mPause);
        // One-shot guard: mLoginStarted ensures only the first of the many jump triggers opens
        // LoginActivity, and mPause blocks it while the screen is in the background, where
        // onResume schedules a new attempt.
        if (!mLoginStarted && !mPause) {
            mLoginStarted = true;
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 没有广告时延迟3秒后跳转
     */
    private void startNoAdDelay() {
        LogHelper.log("没有广告，3秒后进入下个界面");
        // Cancels any queued jumpRunnable, then arms a 3 s fallback. If an ad is visible by then,
        // adShowing is true and jumpIfVisible ignores this run, leaving the ad's countdown or
        // dismissal to move on. If the ad config is empty, skipAd's 500 ms jump usually reaches
        // login first and this run later finds mLoginStarted set.
        cancelJump();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogHelper.log("没有广告，进入下个界面");
                pendingJump = false;
                jumpRunnable.run();
            }
        }, 3000);
    }

    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private String videoPath;

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling here stops a queued jump from firing while hidden; onResume schedules a fresh
        // one.
        mPause = true;
        cancelJump();
    }

    /**
     * True once the consent dialog was accepted or not needed; onResume restarts navigation only
     * when this is set, so pausing while the dialog is open cannot bypass it.
     */
    private boolean protocolAccepted;
    private PreferenceStore prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If this activity is not the root of its task, another task root already sits beneath it,
        // so it closes at once instead of restarting the flow.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        AdConfig.tencentAdsEnabled = false;
        // Subscribed before any ad work so a member event can end the ad phase at any point.
        subscribeRemoveAdEvent();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        prefs = PreferenceStore.getInstance(getApplicationContext());
        // The consent dialog appears only for the zh_CN language setting and only while
        // CHECKED_USE_PROTOCOL is false; every other case routes straight on.
        boolean usePrivacy = prefs.getBoolean("CHECKED_USE_PROTOCOL");
        String currentLanguage = AppSettings.getInstance().getLanguage();
        LogHelper.log("当前语言：" + currentLanguage);
        if ("zh_CN".equals(currentLanguage) && !usePrivacy) {
            // Both policy titles are concatenated into the message so their character ranges can
            // be found with indexOf below.
            String str = getString(R.string.welReadUseProtocol) +
                    getString(R.string.text_login_loginReadUseProtocol_2) +
                    getString(R.string.text_login_loginReadUseProtocol_3) +
                    getString(R.string.text_login_loginReadUseProtocol_4) +
                    getString(R.string.welReadUseProtocol2);
            SpannableStringBuilder span = new SpannableStringBuilder(str);
            int[] stLocation = new int[2];

            {
                String points = getString(R.string.text_login_loginReadUseProtocol_2);
                // The span runs from the first occurrence of the title to start plus its length;
                // if the title is not found the text stays plain. Example: a 10-character prefix
                // and a 6-character title give the range 10 to 16.
                stLocation[0] = str.indexOf(points);
                stLocation[1] = stLocation[0] + points.length();
                if (stLocation[0] < 0) {
                    //没有找到，就不展示这样的特殊效果
                } else {
                    // Clicking opens the first policy page with the true flag; the second block
                    // below opens the other page with false.
                    span.setSpan(new StyledClickableSpan(ResourcesCompat.getColor(getResources(), R.color.login_use_protocol, getTheme())) {
                        @Override
                        public void onClick(View widget) {
                            LogHelper.log("----------点击事件-----------");
                            PolicyPageOpener.openPolicy(WelcomeActivity.this, true, getString(R.string.text_login_loginReadUseProtocol_2), getContext());
                        }
                    }, stLocation[0], stLocation[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            {
                // Same lookup for the second title; stLocation is shared with the first block, so
                // both indexes are rewritten before use.
                String points = getString(R.string.text_login_loginReadUseProtocol_4);
                stLocation[0] = str.indexOf(points);
                stLocation[1] = stLocation[0] + points.length();
                if (stLocation[0] < 0) {
                    //没有找到，就不展示这样的特殊效果
                } else {
                    span.setSpan(new StyledClickableSpan(ResourcesCompat.getColor(getResources(), R.color.login_use_protocol, getTheme())) {
                        @Override
                        public void onClick(View widget) {
                            LogHelper.log("----------点击事件-----------");
                            PolicyPageOpener.openPolicy(WelcomeActivity.this, false, getString(R.string.text_login_loginReadUseProtocol_4), getContext());

                        }
                    }, stLocation[0], stLocation[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            SgDialog dialog = SgAlertDialog.newInstance("", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    protocolAccepted = true;
                    updateCacheVersion();
                    routeFirstScreen();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }).setTitle(getString(R.string.pro_title)).setEnsureText(R.string.pro_ensure).setCancelText(R.string.pro_refuse);
            // The dialog can't be dismissed by back or outside touch: the user must either accept,
            // which continues exactly like the no-dialog branch, or refuse, which finishes this
            // screen.
            dialog.setCancelable(false);
            dialog.setTipBuild(span);
            dialog.show(getSupportFragmentManager(), null);
        } else {
            protocolAccepted = true;
            updateCacheVersion();
            routeFirstScreen();
        }
    }

    /**
     * Cached house ads; onInternalAd indexes into this list, and onAdsLoaded replaces it, with
     * null when loading failed.
     */
    private List<Advertise2> advertises = new ArrayList<>();


    /**
     * Runs once consent exists. Its preference resets are keyed to version constants, so each
     * happens only once per bump of the constant.
     */
    private void updateCacheVersion() {
        AppHelper.initApp(AQSHApplication.getInstance());

        PreferenceStore prefs = PreferenceStore.getInstance(this);
        long showScoreTime = prefs.getLongOr("SHOW_SCORE_TIME", 0);
        final int scoreVersion = 4;
        int haveGiveFiveStarVersion = prefs.getIntOr("HAVE_GIVE_FIVE_STAR_VERSION", 0);
        // Resets the rating prompt state when no prompt time was stored yet or the stored rating
        // version is below 4. Example: stored version 3 resets; stored 4 with a saved time leaves
        // it untouched.
        if (showScoreTime == 0 || haveGiveFiveStarVersion < scoreVersion) {
            //更新展示评分时间，拒绝和评分标识都重置为false
            prefs.putLong2("SHOW_SCORE_TIME", System.currentTimeMillis());
            prefs.putBoolean2("HAS_SCORED", false);
            prefs.putBoolean2("HAS_REFUSED", false);
        }
        final int AUTO_START_VERSION = 4;
        int cacheVersion = prefs.getIntOr("CACHE_VERSION_CODE", 0);
        // Auto-start tip state is reset only when the stored cache version is below 4; storing 4
        // right after makes it a one-time reset, e.g. stored 0 resets and saves 4, the next launch
        // reads 4 and skips.
        if (cacheVersion < AUTO_START_VERSION) {
            prefs.putInt2("AUTO_START_TIP_TIME", 0);
            prefs.putLong2("CLOSE_AUTO_START_DIALOG_TIME", 0);
            prefs.putBoolean2("HAVE_SET_AUTO_START", false);
        }
        prefs.putInt2("CACHE_VERSION_CODE", AUTO_START_VERSION);
    }

    private void routeFirstScreen() {
        // SHOW_TEST_SERVER4 controls the application's showTestServer flag; when it is off and the
        // saved BASE_URL equals the fixed address below, the first entry of ServerConfig.servers
        // is selected again.
        boolean showD = prefs.getBoolean("SHOW_TEST_SERVER4");
        if (!showD) {
            String currentServer = prefs.getStringOr("BASE_URL", "");
            if ("https://server.example:8093".equals(currentServer)) {
                LogHelper.log("升级后测试标识已被清除");
                selectTestServer(ServerConfig.servers.get(0));
            }
            AQSHApplication.showTestServer = false;
        } else {
            AQSHApplication.showTestServer = true;
        }
        // The guide shows when the stored guide version is below 1, e.g. a fresh install reads the
        // default 0; mShowGuide then stays true so scheduleJump and onResume keep to the guide
        // path.
        int lastVersionShowGuide = prefs.getIntOr("LAST_VERSION_SHOW_GUIDER", 0);
        final int mGuideVersion = 1;
        mShowGuide = lastVersionShowGuide < mGuideVersion;
        if (mShowGuide) {
            //跳转到引导页面
            goToGuide();
        } else if (!AppUtils.isAutoLogin(getApplicationContext())) {
            // Ad path, taken only when auto-login is off: flags MainActivity, starts the
            // asynchronous ad load and arms the 3 s fallback together, so the screen moves on even
            // if no ad ever arrives.
            MainActivity.pendingCpAd = true;
            pendingJump = true;
            loadCachedAdvertises();

            //不能立刻跳转页面，需要延迟3s
            startNoAdDelay();

        } else {
            LogHelper.log("-------------当前账号不存在，或者不允许显示广告------------");
            // Auto-login case: no ad is tried and the screen moves on after scheduleJump's 500 ms.
            skipAd();
        }
    }

    /**
     * Single shared jump task; posting and removing this same instance is what lets cancelJump and
     * scheduleJump replace pending jumps.
     */
    private Runnable jumpRunnable = new Runnable() {
        @Override
        public synchronized void run() {
            jumpIfVisible();
        }
    };

    private void loadCachedAdvertises() {
        LogHelper.log("--------------加载缓存广告----------------");
        // Loads house ads on an IO thread and delivers them on the main thread; an error becomes
        // onAdsLoaded(null), so the kpgg1 check still runs and can skip ahead.
        registerSubscription("loadAdvertisementAction", Observable.just(getApp().getCurrentDevice()).flatMap(new Func1<Device, Observable<List<Advertise2>>>() {
            @Override
            public Observable<List<Advertise2>> call(Device device) {
                return AdvertiseManager.loadAdsInRange(0,0);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<List<Advertise2>>() {
            @Override
            public void onNext(List<Advertise2> result) {
                super.onNext(result);
                LogHelper.log("缓存广告加载成功");
                onAdsLoaded(result);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LogHelper.log("首页加载广告异常 onError");
                onAdsLoaded(null);
            }
        }));

        // Sent right after subscribing, without waiting for the ads to load.
        AdvertiseActionEvent.sendAdvertiseSkip();
    }

    private void handleAdClick() {
        LogHelper.log("-----------广告被点击了----------");
        // Clicks do nothing until a house ad has been chosen, and act only when it has a non-empty
        // ad_url.
        if (currentAdvertise != null) {
            LogHelper.log("-----------点击广告-----------" + currentAdvertise);
            if (!TextUtils.isEmpty(currentAdvertise.ad_url)) {
                AdClickHelper.handleAdClick(getContext(), currentAdvertise);
                Analytics.onEvent(getContext(), "三基点击");
            }
        }
    }

    private Advertise2 currentAdvertise;

    private void onAdsLoaded(List<Advertise2> advertises) {
        // A null list means the load failed; adShowing is cleared and the null is still stored,
        // then the kpgg1 check decides whether to skip.
        if (advertises == null) {
            //走不展示广告的流程
            adShowing = false;
        }
        this.advertises = advertises;
        PreferenceStore prefs = PreferenceStore.getInstance(getContext());
        String kpgg1 = prefs.getString("kpgg1");
        // shouldShowAd already calls skipAd on every rejection, so returning here needs no further
        // action.
        if (!shouldShowAd(kpgg1)) {
            return;
        }

        showThirdPartyAd(kpgg1);
    }

    //根据广告标识判断是否可以展示广告
    private boolean shouldShowAd(String kpgg1) {

        // kpgg1 is an underscore-separated config whose split[1] is the minimum gap in seconds
        // between welcome ads, so it needs at least two parts. An empty config, a disabled
        // platform or a gap not yet elapsed each call skipAd and return false.
        PreferenceStore prefs = PreferenceStore.getInstance(this);

        if (TextUtils.isEmpty(kpgg1)) {
            LogHelper.log("没有启动广告配置");
            //走不展示广告的流程
            skipAd();
            return false;
        }
        String[] split = kpgg1.split("_");
        if (AdvertiseManager.isAdDisabled(split)) {
            LogHelper.log("没有启动广告平台");
            //走不展示广告的流程
            skipAd();
            return false;
        }

        long mlastwelcomeadvtime = prefs.getLongOr("SG_LAST_WELCOME_ADV_NEW", 0);
        //广告间隔时间
        int ad0 = ParseUtils.parseIntOrZero(split[1]);

        LogHelper.debug("-----------------------ad0=" + ad0);

        // The absolute difference means a stored time in the future, e.g. after a clock change, is
        // also measured by distance. Example: gap 30 and last show 10 s ago gives 10000 < 30000,
        // so no ad; 40 s ago allows one. A gap of 0 always passes.
        long abs = Math.abs(mlastwelcomeadvtime - System.currentTimeMillis());
        LogHelper.debug("-----------------------abs=" + abs);
        if (abs < ad0 * 1000) {
            LogHelper.log("-------------广告时间间隔未到，不显示广告--------------");
            //走不展示广告的流程
            skipAd();
            return false;
        }
        return true;
    }


    /**
     * 显示第三方广告
     */
    private void showThirdPartyAd(String kpgg1) {
        // The callback reports the chosen source: an index into advertises for a house ad, or a
        // numeric code for a third-party source. The last argument is false here and true on the
        // retry path in onAdFailed.
        AdvertiseManager.showAdWithRegCheck(this, advertises, 0, kpgg1, "kpgg1", new AdvertiseManager.AdvertiseCallback() {
            @Override
            public void onNoAd() {
                LogHelper.log("------------不显示广告--------------");
            }

            @Override
            public void onInternalAd(int index) {
                LogHelper.log("------------显示广告三基------------");
                // ad_pos is set to 0 before the request is reported; display is posted through
                // runOnUiThread so it runs on the main thread whichever thread calls back.
                currentAdvertise = advertises.get(index);
                currentAdvertise.ad_pos = 0;
                AdClickHelper.collectAdRequest(currentAdvertise);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAdvertise(PreferenceStore.getInstance(getContext()), currentAdvertise);
                    }
                });
            }

            @Override
            public void onThirdPartyAd(int result) {
                LogHelper.log("------------显示第三方广告------------");
                // Codes 2 and 6 go to methods with empty bodies, 8 loads the Google app-open ad
                // and 14 the TopOn splash; any other code does nothing, leaving the 3 s fallback
                // to move on.
                switch (result) {
                    case 2:
                        onTopOnAdRequested();
                        break;
                    case 6:
                        onSecondaryAdRequested();
                        break;
                    case 8:
                        LogHelper.log("------------显示广告谷歌------------");
                        loadGoogleAd();
                        break;
                    case 14:
                        loadTopOnAd();
                        break;
                }
            }
        }, false);
    }


    private void onTopOnAdRequested() {
    }

    private void onSecondaryAdRequested() {
    }

    private void showVideoAd() {
        //视频广告
        LogHelper.log("视频广告path:" + videoPath);
        // Swaps the layout to the video surface: adsRl and the image view are hidden so only the
        // video area shows.
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surface);
        surfaceView.setVisibility(View.VISIBLE);
        findViewById(R.id.adsRl).setVisibility(View.GONE);

        mAdvImageView.setVisibility(View.GONE);


        surfaceHolder = surfaceView.getHolder();
        // Registering this activity as the callback makes surfaceChanged build and start the
        // player once the surface exists; setFixedSize fixes the buffer at 320x220 whatever the
        // view's size.
        surfaceHolder.addCallback(this);
        surfaceHolder.setFixedSize(320, 220);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        //视频区域点击事件
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAdClick();
            }
        });
    }

    /**
     * 订阅会员事件，收到后跳过广告
     */
    private void subscribeRemoveAdEvent() {
        // Listens on the app event bus for MemberEvent; on code 104 it clears the pause and ad
        // flags, marks the page visible and schedules the jump, abandoning any ad in progress.
        registerSubscription("registerRemoveAdvListener", EventBus.getInstance().ofType(MemberEvent.class).map(new Func1<MemberEvent, MemberEvent>() {
            @Override
            public MemberEvent call(MemberEvent memberEvent) {
                return memberEvent;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<MemberEvent>() {
            @Override
            public void onNext(MemberEvent event) {
                super.onNext(event);
                if (104 == event.code) {
                    mPause = false;
                    adShowing = false;
                    mIsVisible = true;
                    scheduleJump();
                }
            }
        }));
    }

    /**
     * Maps the Google full-screen lifecycle onto this screen: dismissal clears adShowing and jumps
     * at once, a show failure counts as source 8 failing for the retry logic, and clicks and shows
     * are reported to Analytics.
     */
    private void setGoogleAdCallback(Context context, AppOpenAd ad) {
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Analytics.onEvent(getContext(), "谷歌点击");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                LogHelper.log("googleAd The ad was dismissed.");
                adShowing = false;
                // Jumps right away instead of waiting the 500 ms that scheduleJump would add.
                postJumpImmediate();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                // Called when fullscreen content failed to show.
                LogHelper.log("googleAd The ad failed to show.");
                onAdFailed(8);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                LogHelper.log("googleAd The ad was shown.");
                Analytics.onEvent(getContext(), "谷歌显示");
            }
        });

    }

    /**
     * 选择测试服务器
     */
    private void selectTestServer(ServerConfig.Server server) {
        // Points the app at the given server: resets ADGROUP to 0, starts the core service with
        // the server's MQTT address, updates the ApiClient URLs, re-subscribes notifications and
        // records the choice.
        PreferenceStore prefs = PreferenceStore.getInstance(getContext());
        prefs.putString2("ADGROUP", String.valueOf(0));
        LogHelper.debug("-----------选定服务器----------------" + getContext().getString(server.name));
        CoreService.start(getContext(), server.mqttServer);
        ApiClient.setBaseUrl(server.baseUrl);
        ApiClient.setCollectionUrl(server.collectionUrl);
        ApiClient.setBindUrl(server.bindUrl);
        NotifyReceiver.sendSubscribe(getContext());
        AppHelper.markLocationServerChosen(prefs);
    }

    /**
     * Shows only the container at the given index, hides the others and returns it; an index
     * outside 0 to 2 hides every container and returns null.
     */
    private View showAdContainer(int index) {
        if (advContainer == null) {
            advContainer = new View[]{mAdvImageView, findViewById(R.id.adsRl), findViewById(R.id.dialog_adv_container_adsFl)};
        }
        View container = null;
        for (int i = 0; i < advContainer.length; i++) {
            if (index == i) {
                advContainer[i].setVisibility(View.VISIBLE);
                container = advContainer[i];
            } else {
                advContainer[i].setVisibility(View.GONE);
            }
        }
        return container;
    }

    //首页三基的展示
    private void showAdvertise(PreferenceStore prefs, Advertise2 adv) {
        // Two callbacks join the loaders back into the flow: success goes to onAdShown with type 1
        // (member entry, countdown), error clears adShowing and goes to onAdFailed with source 1.
        Analytics.onEvent(getContext(), "三基请求");
        Callback2 onAdvError = new Callback2() {
            @Override
            public void call() {
                LogHelper.log("--------------启动页广告加载失败-----------------");
                adShowing = false;
                onAdFailed(1);
            }
        };
        Callback2 onAdvSucc = new Callback2() {
            @Override
            public void call() {
                LogHelper.log("--------------启动页广告加载成功-----------------");
                onAdShown(prefs, 1);
            }
        };
        //跳过按钮点击事件
        mSkipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip clears adShowing so the jump scheduled 500 ms later is not blocked by
                // jumpIfVisible.
                pendingJump = false;
                adShowing = false;
                scheduleJump();
            }
        });
        showWelcomeAdvLayout();
        if (AppHelper.isVideoAdvertise(adv)) {
            //视频广告
            LogHelper.log("显示视频广告");
            // A video ad plays only from a local file that exists; an empty path or missing file
            // is treated as a load error and sent to the retry logic.
            if (TextUtils.isEmpty(currentAdvertise.local) || !(new File(currentAdvertise.local).exists())) {
                //本地不存在，广告不显示
                LogHelper.log("视频广告不存在");
                onAdvError.call();
            } else {
                videoPath = currentAdvertise.local;
                showVideoAd();
                onAdvSucc.call();
            }
        } else {
            //普通图片广告
            mAdvImageView.setVisibility(View.VISIBLE);
            // The local copy is preferred, with the remote URL as fallback. The GIF check looks at
            // ad_img_url even when the local path is used, so the loader choice follows the remote
            // file name.
            String picUrl = TextUtils.isEmpty(adv.local) ? adv.ad_img_url : adv.local;
            LogHelper.log("adv.local=" + picUrl);
            if (adv.ad_img_url.endsWith(".gif")) {
                GlideImageLoader.loadImageWithListener(this, picUrl, mAdvImageView, new GlideRequestListener(onAdvSucc, onAdvError), null);
            } else {
                ImageLoader.getInstance().newBuilder(getApplicationContext()).load(picUrl).onError(onAdvError).onSuccess(onAdvSucc).cacheKey(picUrl).into(mAdvImageView);
            }
            //图片区域点击事件
            mAdvImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleAdClick();
                }
            });
        }
    }

    private void loadGoogleAd() {
        Analytics.onEvent(getContext(), "谷歌请求");
        AppOpenAd.load(this, "YOUR_ADMOB_APP_OPEN_AD_UNIT_ID", AdRequestFactory.buildAdRequest(), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull AppOpenAd ad) {
                // Shows the ad only if login has not started, so a late load cannot cover the next
                // screen. The display time is saved first for the gap check in shouldShowAd.
                // adShowing is not set here; while the full-screen ad covers this screen, onPause
                // sets mPause, which blocks goToLogin until dismissal or onResume.
                if (ad != null && !mLoginStarted) {
                    LogHelper.log("-----------显示谷歌广告--------------");
                    getApp().setAccessible(true);
                    PreferenceStore prefs = PreferenceStore.getInstance(getContext());
                    saveFirstAdvInfo(prefs);
                    setGoogleAdCallback(getContext(), ad);
                    ad.show(WelcomeActivity.this);
                }
                LogHelper.log("googleAd onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                LogHelper.log("googleAd onAdFailedToLoad:" + loadAdError.getMessage());
                // A failed load counts as source 8 failing in onAdFailed.
                onAdFailed(8);
            }
        });
    }

    /**
     * 广告展示成功
     */
    private void onAdShown(PreferenceStore prefs, int adType) {
        // Common step once any ad is visible: member entry, saved display time, type-specific
        // reporting, then adShowing true and the countdown. Type 1 is the house ad and shows the
        // skip button, 2 is TopOn, and 4 hides the skip button.
        showSkipButton();
        saveFirstAdvInfo(prefs);
        switch (adType) {
            case 1:
                Analytics.onEvent(getContext(), "三基显示");
                mSkipButton.setVisibility(View.VISIBLE);

                AdClickHelper.collectAdShow(currentAdvertise);
                break;
            case 2:
                LogHelper.log("显示TopOn启动页广告");
                break;
            case 4:
                Analytics.onEvent(getContext(), "广点通显示");
                mSkipButton.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
        adShowing = true;
        startAdCountdown(prefs, adType);
    }

    /**
     * 开始广告倒计时
     */
    private void startAdCountdown(PreferenceStore prefs, int adType) {
        LogHelper.log("广告倒计时");
        cancelJump();
        // The countdown is the appadshow preference in seconds, 5 by default, so 5000 ms unless
        // configured. When it fires it clears adShowing and jumps, except for type 4 with
        // isTencentAdClick set, where navigation is left to onResume. cancelJump does not remove
        // it, so a skip or dismissal may reach login first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogHelper.log("-------------广告展示完成-----------");
                pendingJump = false;
                adShowing = false;
                if (adType == 4 && isTencentAdClick) {
                    LogHelper.log("显示腾讯广告且点击");
                } else {
                    // The isFinishing check avoids a jump after login or the guide already
                    // finished this activity.
                    if (!isFinishing()) {
                        jumpRunnable.run();
                    }
                }
            }
        }, prefs.getIntOr("appadshow", 5) * 1000);
    }

    /**
     * 显示会员价格入口，点击后跳过广告
     */
    private void showSkipButton() {
        // Reveals the member price entry; tapping it clears adShowing, schedules the jump and
        // records the member click in AppSettings.
        mMemberPriceView.setVisibility(View.VISIBLE);
        mMemberPriceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingJump = false;
                adShowing = false;
                scheduleJump();
                AppSettings.getInstance().setClickMember(true);
            }
        });
    }

    /**
     * Retry logic for a failed ad source, identified by adPos (1 house, 8 Google, 14 TopOn).
     * adRetryCount allows two retries: the first failure goes 0 to 1 and retries, the second 1 to
     * 2 and retries, the third sees 2 and skips ahead.
     */
    private void onAdFailed(int adPos) {
        // Callbacks can arrive after the activity finished; nothing is retried then.
        if (isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //失败两次后不再尝试加载广告
                if (adRetryCount >= 2) {
                    adShowing = false;
                    skipAd();
                    return;
                }
                adRetryCount++;
                LogHelper.log("显示广告下个");
                String kpgg1 = PreferenceStore.getInstance(getContext()).getString("kpgg1");
                // On the first retry it scans kpgg1 parts from index 4 for the first source whose
                // resolved type differs from the failed one and stores i - 5 under
                // kpgg1ADV_CHOOSE_INDEX_NEXT. Example: Google (8) failed and parts 4 and 5 resolve
                // to 8 and 14, so part 5 wins and 0 is stored; if part 4 already differs, -1 is
                // stored.
                if (adRetryCount == 1) {
                    LogHelper.log("第一次填充，跳过自身");
                    String[] split = kpgg1.split("_");
                    // A disabled config ends the retry here without requesting another ad.
                    if (AdvertiseManager.isAdDisabled(split)) {
                        return;
                    }
                    int result = -1;
                    for (int i = 4; i < split.length; i++) {
                        int type = AdvertiseManager.resolveAdPos(-1, split[i], "");
                        if (type == adPos) {
                            continue;
                        }
                        result = i - 5;
                        PreferenceStore.getInstance(getContext()).putInt2("kpgg1ADV_CHOOSE_INDEX_NEXT", result);
                        break;
                    }
                    LogHelper.log("第一次填充广告的位置：" + (result + 1));
                }
                //根据结果展示指定广告
                AdvertiseManager.showAdWithRegCheck(WelcomeActivity.this, advertises, 0, kpgg1, "kpgg1", new AdvertiseManager.AdvertiseCallback() {
                    @Override
                    public void onNoAd() {
                        LogHelper.log("------------不显示广告--------------");
                        adShowing = false;
                        skipAd();
                    }

                    @Override
                    public void onInternalAd(int index) {
                        LogHelper.log("------------显示广告三基------------");
                        reportFillRequest(getContext());
                        Advertise2 currentAdvertise = advertises.get(index);
                        // The chosen house ad is stored in the field so showAdvertise's video path
                        // and handleAdClick use it.
                        WelcomeActivity.this.currentAdvertise = currentAdvertise;
                        showAdvertise(PreferenceStore.getInstance(getContext()), currentAdvertise);
                    }

                    @Override
                    public void onThirdPartyAd(int result) {
                        LogHelper.log("------------显示第三方广告------------");
                        reportFillRequest(getContext());
                        switch (result) {
                            case 2:
                                onTopOnAdRequested();
                                break;
                            case 6:
                                onSecondaryAdRequested();
                                break;
                            case 8:
                                //谷歌广告
                                LogHelper.log("------------显示广告谷歌------------");
                                loadGoogleAd();
                                break;
                            case 14:
                                loadTopOnAd();
                                break;
                        }
                    }
                }, true);
            }
        });
    }

    //广告加载失败后的重试次数
    private int adRetryCount;

    /**
     * 统计功能
     */
    private void reportFillRequest(Context context) {
        Analytics.onEvent(context, "填充请求");
    }

    private void showWelcomeAdvLayout() {
        // 显示广告整体布局
        View view = findViewById(R.id.welcome_adv_rl);
        // The lookup result is checked, so a layout without welcome_adv_rl just skips this step.
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    private View prepareAdContainer(int pos) {
        LogHelper.log("tmk 开屏广告容器index:" + pos);
        View container = showAdContainer(pos);
        if (container != null) {
            // Earlier children are removed so a new splash view is not stacked on an old one; a
            // container that is not a ViewGroup is returned unchanged.
            if (container instanceof ViewGroup) {
                ((ViewGroup) container).removeAllViews();
            }
            return container;
        }
        return null;
    }

    //TopOn广告的展示
    private void loadTopOnAd() {
        // Builds the TopOn splash with a 5000 ms timeout argument. A load places the ad into
        // container 1 (adsRl); no fill counts as source 14 failing; the show callback marks
        // adShowing and starts the shared countdown; dismissal jumps at once if the ad is still
        // marked showing.
        Analytics.onEvent(getContext(), "TopOn请求");
        //开屏广告加载
        topOnSplashAd = new ATSplashAd(this, "YOUR_TOPON_SPLASH_PLACEMENT_ID", new ATSplashExListener() {
            @Override
            public void onDeeplinkCallback(ATAdInfo adInfo, boolean isSuccess) {
                //isSuccess：唤起第三方app的最终结果，成功或失败
                LogHelper.log("tmk TopOnAd 开屏 onDeeplinkCallback:" + adInfo.toString() + "--status:" + isSuccess);
            }

            @Override
            public void onDownloadConfirm(Context context, ATAdInfo adInfo, ATNetworkConfirmInfo networkInfo) {
                LogHelper.log("tmk TopOnAd 开屏 onDownloadConfirm");
            }

            @Override
            public void onAdLoadTimeout() {
                //开屏广告超时的回调方法
                LogHelper.log("tmk TopOnAd 开屏 onAdLoadTimeout---------");
            }

            @Override
            public void onNoAdError(com.anythink.core.api.AdError adError) {
                //开屏广告没有填充的回调方法
                LogHelper.log("tmk TopOnAd 开屏 onNoAdError---------:" + adError.getFullErrorInfo());
                onAdFailed(14);
            }

            @Override
            public void onAdLoaded(boolean isTimeout) {
                LogHelper.log("tmk TopOnAd 开屏 onAdLoaded---------isTimeout:" + isTimeout);
                // Index 1 selects the adsRl container and hides the image view and the dialog
                // frame.
                View container = prepareAdContainer(1);
                if (container != null && container instanceof ViewGroup) {
                    showTopOnAd2(topOnSplashAd, (ViewGroup) container);
                }
            }

            @Override
            public void onAdShow(ATAdInfo adInfo) {
                //开屏广告曝光的回调方法
                boolean finishing = isFinishing();
                LogHelper.log("tmk TopOnAd 开屏 onAdShow:" + adInfo.toString() + "，启动界面是否关闭" + finishing);
                Analytics.onEvent(getContext(), "TopOn显示");
                // adShowing is set so the 3 s fallback cannot jump while the splash is visible;
                // onAdShown then starts the appadshow countdown.
                adShowing = true;
                showWelcomeAdvLayout();
                PreferenceStore prefs = PreferenceStore.getInstance(getContext());

                onAdShown(prefs, 2);
                if (!finishing) {
                    getApp().setAccessible(true);
                }

            }

            @Override
            public void onAdClick(ATAdInfo adInfo) {
                //开屏广告点击的回调方法
                LogHelper.log("tmk TopOnAd 开屏 onAdClick:" + adInfo.toString());
                Analytics.onEvent(getContext(), "TopOn点击");
            }

            @Override
            public void onAdDismiss(ATAdInfo entity, ATSplashAdExtraInfo splashAdExtraInfo) {
                //开屏广告关闭的回调方法
                LogHelper.log("tmk TopOnAd 开屏 onAdDismiss type:" + splashAdExtraInfo.getDismissType() + "\n" + entity.toString());
                LogHelper.log("测试广告展示完成使用自定义倒计时关闭页面 时注释掉这里");
                // Only jumps if nothing else cleared adShowing first, such as the countdown, a
                // skip or the member event, so a dismissal after those does not jump a second
                // time.
                if (adShowing) {

                    adShowing = false;
                    if (!isFinishing()) {
                        jumpRunnable.run();
                    }
                }
            }
        }, 5000, "");
        // Bidding and per-source results are only logged; they do not change the flow.
        topOnSplashAd.setAdSourceStatusListener(new ATAdSourceStatusListener() {
            @Override
            public void onAdSourceBiddingAttempt(ATAdInfo adInfo) {
                LogHelper.log("tmk TopOnAd 开屏 onAdSourceBiddingAttempt: " + adInfo.toString());
            }

            @Override
            public void onAdSourceBiddingFilled(ATAdInfo adInfo) {
                LogHelper.log("tmk TopOnAd 开屏 onAdSourceBiddingFilled: " + adInfo.toString());
            }

            @Override
            public void onAdSourceBiddingFail(ATAdInfo adInfo, com.anythink.core.api.AdError adError) {
                LogHelper.log("tmk TopOnAd 开屏 onAdSourceBiddingFail Info: " + adInfo.toString());
                LogHelper.log("tmk TopOnAd 开屏 onAdSourceBiddingFail error: " + adError.getFullErrorInfo());
            }

            @Override
            public void onAdSourceAttempt(ATAdInfo adInfo) {
                LogHelper.log("tmk TopOnAd 开屏 onAdSourceAttempt: " + adInfo.toString());
            }

            @Override
            public void onAdSourceLoadFilled(ATAdInfo adInfo) {
                LogHelper.log("tmk TopOnAd 开屏 onAdSourceLoadFilled: " + adInfo.toString());
            }

            @Override
            public void onAdSourceLoadFail(ATAdInfo adInfo, com.anythink.core.api.AdError adError) {
                LogHelper.log("tmk TopOnAd 开屏 onAdSourceLoadFail Info: " + adInfo.toString());
                LogHelper.log("tmk TopOnAd 开屏 onAdSourceLoadFail error: " + adError.getFullErrorInfo());
            }
        });
        //填入当前activity的宽高
        Map<String, Object> localMap = new HashMap<String, Object>();
        // Screen size in pixels is passed as local extras for the splash layout.
        localMap.put("key_width", getResources().getDisplayMetrics().widthPixels);
        localMap.put("key_height", getResources().getDisplayMetrics().heightPixels);
        topOnSplashAd.setLocalExtra(localMap);
        //开始加载开屏广告
        topOnSplashAd.loadAd();
    }


    private void skipAd() {
        LogHelper.log("跳过广告显示");
        // adShowing is left as it is, so if an ad is still marked showing the resulting jump is
        // dropped by jumpIfVisible.
        scheduleJump();
    }

    private void jumpIfVisible() {
        // Requires a visible page and no ad marked showing; otherwise the jump is dropped, not
        // retried, and a later trigger must schedule another.
        if (!mIsVisible) {
            LogHelper.log("---------当前页面不可见，不跳转页面--------");
            return;
        }

        if (adShowing) {
            LogHelper.log("---------当前正在显示广告，不跳转页面--------");
            return;
        }
        goToLogin();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a return from the background restarts navigation, and only after consent: the guide
        // path reruns goToGuide, otherwise a jump is scheduled unless an ad is still marked
        // showing. Example: the user taps a house ad and comes back after the countdown cleared
        // adShowing (its jump was blocked by mPause), so skipAd leads to login.
        if (mPause) {
            mPause = false;
            if (protocolAccepted) {
                //检查引导页是否显示
                if (mShowGuide) {
                    goToGuide();
                    return;
                }
                LogHelper.log("mAdvShowing:" + adShowing);
                if (!adShowing || isTencentAdClick) {
                    skipAd();
                }
            }
        }
        //关闭栈顶的谷歌广告界面
        if (!mShowGuide) {
            // If the top of the app's activity stack is the Google ad activity, it is finished so
            // the app-open ad does not stay over the flow.
            Activity activity = AppAdController.getActivityStack().peek();
            if (activity instanceof AdActivity) {
                LogHelper.log("谷歌广告界面关闭");
                activity.finish();
            }
        }
    }

    /**
     * Records the display time that shouldShowAd reads to enforce the minimum gap between welcome
     * ads.
     */
    @Override
    protected void saveFirstAdvInfo(PreferenceStore prefs) {
        //更新最后一次展示时间
        prefs.putLong2("SG_LAST_WELCOME_ADV_NEW", System.currentTimeMillis());
    }


    public void scheduleJump() {
        // Does nothing on the guide path. Otherwise any pending jump is replaced by one 500 ms
        // from now, so repeated skip calls collapse into a single attempt.
        if (mShowGuide) {
            return;
        }
        cancelJump();
        handler.postDelayed(jumpRunnable, 500);
    }

}
