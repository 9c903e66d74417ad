/*
 * Base activity that the app's screens can extend. Before super.onCreate, onCreate applies the
 * stored night mode, portrait orientation and, once per process, the saved language. After it,
 * onCreate inflates getLayoutId, wires the title bar, creates the LoadingDialog, registers the
 * finish receiver and forwards each lifecycle event to the optional PageLifecycle from getAction.
 * Rx calls are registered under a tag, so a new call with the same tag replaces the old one, and
 * all of them are unsubscribed in onDestroy. The interstitial flow starts in showCpAd, which
 * checks the configured interval, starts a 3-second window and lets AdvertiseManager pick a
 * platform; a load failure goes through showNextAdv to ShowNextAdvTask, which tries another
 * platform until the window ends or the retry counter reaches four.
 */
package com.lanlerio.aqsh.ui.common.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.anythink.core.api.ATAdInfo;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.github.mzule.activityrouter.router.Routers;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.lanlerio.ad.CpAdvActivity;
import com.lanlerio.ad.cache.AdRequestFactory;
import com.lanlerio.ad.processor.TTAdProcessor;
import com.lanlerio.aqsh.activity.LoginActivity;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.device.rules.LanguageOptions;
import com.lanlerio.aqsh.exception.ConfigException;
import com.lanlerio.aqsh.exception.StateException;
import com.lanlerio.aqsh.exception.TokenException;
import com.lanlerio.aqsh.data.entity.FaceLockEntry;
import com.lanlerio.aqsh.core.language.LanguageEntry;
import com.lanlerio.aqsh.advertise.AdvertiseManager;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.ui.common.dialog.SgAlertDialog;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.aqsh.utils.LoadingDialog;
import com.lanlerio.aqsh.utils.LogTestPopup;
import com.lanlerio.aqsh.utils.ParseUtils;
import com.lanlerio.aqsh.utils.UpdateTipHelper;
import com.lanlerio.common.gyf.barlibrary.ImmersionBar;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.securitysdk.response.FindFaceLockResponse;
import com.lanlerio.util.AppUtils;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;

import app.api.ApiClient;
import app.rx.action.AbstractResponseAction;
import app.rx.action.EmptyErrorAction;
import app.rx.action.ErrorHandlerAction;
import lib.common.stats.Analytics;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public abstract class BaseActivity<T extends PageLifecycle> extends AppCompatActivity implements ActivityNavigator {
    /**
     * initTheme maps THEME to MODE_NIGHT_NO and any other stored value, THEME_OLD included, to
     * MODE_NIGHT_YES.
     */
    public static final int THEME = 0;
    public static final int THEME_OLD = 1;
    /**
     * Static and shared by every instance; -1 means "not read yet", so initTheme reads KEY_THEME
     * from preferences only on the first activity of the process.
     */
    public static int theme = -1;

    public static boolean mCollectioning;

    public static final String ACTION_FINISH = "ACTION_FINISH";
    /**
     * Registered in onCreate and unregistered in onDestroy, so one ACTION_FINISH broadcast
     * finishes every live instance of this base at once.
     */
    public android.content.BroadcastReceiver mFinishReceiver = new android.content.BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_FINISH.equals(intent.getAction())) {
                finish();
            }
        }
    };
    /**
     * Cleared on the first onResume so that onFirstOnResume runs exactly once per instance.
     */
    private boolean mIsFirstResume = true;
    /**
     * True between onStart and onStop, which makes it mean "on screen" rather than "in the
     * foreground with focus".
     */
    protected boolean mIsVisible;
    /**
     * When true, onActivityResult also hands the result to the first visible fragment, not just to
     * mAction.
     */
    protected boolean zxResultActivtyByBase = false;
    @Nullable
    protected AppCompatImageButton mBtnBack;
    protected TextView mTvTitle;
    protected LoadingDialog mDialogUtils;
    /**
     * Filled from getAction in onCreate; the base getAction returns null, so lifecycle forwarding
     * only happens when a subclass overrides it.
     */
    protected T mAction;
    protected final CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    /**
     * Tag-to-subscription index kept beside mCompositeSubscription; it lets registerSubscription
     * find and drop the previous call that used the same tag.
     */
    private final Map<String, Subscription> mSubscriptionMap = new HashMap<>();
    @Nullable
    protected View mLibTitleBarStatus;
    private LogTestPopup mDebugUtils;
    protected ImmersionBar mImmersionBar;
    private TTAdProcessor mTTAdProcessor;

    /**
     * Applies one language entry in three places: it saves locale.toString() under LANGUAGE (read
     * back by initLanguage on the next launch), passes the entry to ApiClient, and updates the
     * resource configuration so later inflation and getString use the new locale.
     */
    private void cacheLanguages(LanguageEntry locale) {
        Resources resource = getResources();
        android.content.res.Configuration conf = resource.getConfiguration();
        PreferenceStore.getInstance(getApplicationContext()).putString2("LANGUAGE", locale.locale.toString());
        ApiClient.setLanguage(locale);
        AppHelper.setConfigurationLocale(conf, locale.locale);
        resource.updateConfiguration(conf, resource.getDisplayMetrics());
        resource.flushLayoutCache();
    }

    @Override
    public boolean open(Uri uri) {
        return Routers.open(this, uri, null);
    }

    @Override
    public boolean openForResult(Uri uri, int requestCode) {
        return Routers.openForResult(this, uri, requestCode, null);
    }

    @Override
    public boolean open(String url) {
        return Routers.open(this, url, null);
    }

    @Override
    public boolean openForResult(String url, int requestCode) {
        return Routers.openForResult(this, url, requestCode, null);
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    @Override
    public FragmentActivity getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public AQSHApplication getApp() {
        return (AQSHApplication) getApplication();
    }

    public void registerOnClickAction(View button, View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }

    @Override
    public void showLoadingMsg() {
        // An empty tip takes the plain createLoadingDialog branch of showLoadingMsg(String).
        showLoadingMsg("");
    }

    @Override
    public void showLoadingMsg(@StringRes int tipResId) {
        showLoadingMsg(getString(tipResId));
    }

    public void showLoadingMsg(String tip) {
        // mDialogUtils is null before onCreate and after onDestroy, and isFinishing keeps a dialog
        // off a window that is closing.
        if (null != mDialogUtils && showLoadingEnable()  && !isFinishing()) {
            if (TextUtils.isEmpty(tip))
                mDialogUtils.createLoadingDialog().show();
            else
                mDialogUtils.createLoadingDialogWithTip(tip).show();
        }
    }

    @Override
    public void closeLoadingMsg() {
        if (null != mDialogUtils) {
            mDialogUtils.dismissDialog(this);
        }
    }

    @Override
    public void onNoNetConnected() {
        showShortToast(R.string.no_net_connected);
    }

    public void showFaceLockRequestDialog(final String did) {
        SgAlertDialog alertDialog = SgAlertDialog.newInstance(getString(R.string.face_lock_request_tip), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.info("同意人脸解锁");
                updateFaceLockStatus(did, 1);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.info("拒绝人脸解锁");
                updateFaceLockStatus(did, 2);
            }
        });
        // The title carries the device nickname looked up in the app's device list; the dialog
        // can't be cancelled, so the user must answer agree (status 1) or refuse (status 2).
        alertDialog.setTitle(getString(R.string.face_lock_request_title, AppHelper.getDeviceNickname(did, getApp().getDevices()))).setEnsureText(R.string.pro_ensure).setCancelText(R.string.refuse);
        alertDialog.setCancelable(false);
        alertDialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public void showShortMessage(String strMsg) {
        // The loading dialog is closed first because showShortToast renders through the same
        // LoadingDialog helper.
        closeLoadingMsg();
        showShortToast(strMsg);
    }

    @Override
    public void showShortMessage(int resId) {
        // A resId of 0 is ignored, since getString(0) would throw Resources.NotFoundException.
        if (resId != 0) {
            String strMsg = getString(resId);
            showShortMessage(strMsg);
        }
    }

    @Override
    public void showShortToast(String toast) {
        // This "toast" is a timed message from LoadingDialog, not an android Toast, so it is
        // subject to the same null, enable and finishing checks as the loading dialogs.
        if (null != mDialogUtils && showLoadingEnable() && !isFinishing()) {
            mDialogUtils.showLoadingTimed(toast);
        }
    }

    public void showShortToastWithNoVisible(int resId) {
        // Unlike showShortToast, it skips the showLoadingEnable check and takes a resource id
        // directly.
        if (null != mDialogUtils && !isFinishing()) {
            mDialogUtils.showLoadingFromResource(resId);
        }
    }

    @Override
    public void showLoadingDialog(@StringRes int tipResId) {
        if (null != mDialogUtils && showLoadingEnable() && !isFinishing()) {
            mDialogUtils.createLoadingDialogWithTip(getString(tipResId)).show();
        }
    }

    @Override
    public void showLoadingDialog() {
        if (null != mDialogUtils  && showLoadingEnable() && !isFinishing()) {
            mDialogUtils.createLoadingDialog().show();
        }
    }

    @Override
    public void showLoadingDialog(String tip) {
        if (null != mDialogUtils  && showLoadingEnable() && !isFinishing()) {
            mDialogUtils.createLoadingDialogWithTip(tip).show();
        }
    }

    public void showLoadingDialog(boolean isCancelable) {
        // Delayed showing is the default when only cancelability is given.
        showLoadingDialog(isCancelable, true);
    }

    public void showLoadingDialog(boolean isCancelable, boolean isDelayShow) {
        if (null != mDialogUtils && showLoadingEnable() && !isFinishing()) {
            mDialogUtils.createLoadingDialogCustom(isCancelable, isDelayShow).show();
        }
    }

    /**
     * 更新请求图片 eg:成功后更新界面
     */
    public void updateRequestImg(int requestState) {

    }

    /**
     * authType is 1 for agree and 2 for refuse, as passed from showFaceLockRequestDialog.
     */
    public void updateFaceLockStatus(final String did, final int authType) {
        showLoadingDialog();
        // The tag includes the device id, so a repeat for the same device replaces the earlier
        // request, while requests for different devices run side by side.
        registerSubscription("updateFaceLockStatus" + did, ApiClient.updateStatus(1, did, null, String.valueOf(authType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractResponseAction<BaseResponse>() {
                               @Override
                               public void accept(BaseResponse baseResponse) {
                                   // Only status 1 counts as success; on success, updateRequestImg
                                   // gets the same authType so a subclass can refresh its screen.
                                   if (baseResponse.status == 1) {
                                       showShortToast(R.string.set_success);
                                       updateRequestImg(authType);
                                   } else {
                                       showShortToast(R.string.set_failed);
                                   }
                               }
                           }
                        , new ErrorHandlerAction(this)));
    }

    /**
     * 查询全部设备的人脸解锁请求，未处理的请求弹框确认
     */
    public void findAllFaceLockRequest() {
        // With no devices the joined id string is empty and no request is made.
        String dids = AppHelper.joinDeviceIds(getApp().getDevices());
        LogHelper.info("查询全部设备人脸解锁:" + dids);
        if (!TextUtils.isEmpty(dids)) {
            registerSubscription("findAllFaceLockRequest", ApiClient.getFaceLock(1, null, dids)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new AbstractResponseAction<FindFaceLockResponse>() {
                                           @Override
                                           public void accept(FindFaceLockResponse baseResponse) {
                                               // Each entry whose auth_type is 0 gets its own
                                               // dialog, so three pending requests stack three
                                               // dialogs; errors are dropped by EmptyErrorAction.
                                               if (baseResponse.status == 1) {
                                                   List<FaceLockEntry> list = baseResponse.data;
                                                   if (list != null && list.size() > 0) {
                                                       for (int i = 0; i < baseResponse.data.size(); i++) {
                                                            FaceLockEntry faceLockEntry = baseResponse.data.get(i);
                                                           if (faceLockEntry.auth_type == 0)
                                                               showFaceLockRequestDialog(faceLockEntry.did);
                                                       }
                                                   }
                                               }
                                           }
                                       }
                                    , new EmptyErrorAction()));
        }
    }

    // ===========================================================
    // fragment navigation
    // ===========================================================

    // 不支持，调用即抛出异常
    public void toFragment(EmptyMarker dontUseThis) {
        // `throw null` raises a NullPointerException, so this overload always fails.
        getSupportFragmentManager();
        throw null;
    }

    /**
     * The current fragment in the container is hidden rather than replaced, which keeps its views
     * and state alive under the new one.
     */
    public void toFragment(@IdRes int containerViewId, Fragment fragment, boolean anim) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (anim) {
            // The four animations are enter, exit, pop-enter and pop-exit, so back navigation
            // slides the opposite way.
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        }


        // Only the animated path is put on the back stack; without animation, Back does not reveal
        // the hidden fragment.
        if (anim) {
            Fragment curFragment = manager.findFragmentById(containerViewId);
            if (curFragment != null) {
                transaction.hide(curFragment);
            }
            transaction.add(containerViewId, fragment, null);
            transaction.addToBackStack(null);
        } else {
            Fragment curFragment = manager.findFragmentById(containerViewId);
            if (curFragment != null) {
                transaction.hide(curFragment);
            }
            transaction.add(containerViewId, fragment, null);
        }
        transaction.commit();
    }

    public void toActivity(Class clazz) {
        startActivity(new Intent(this, clazz));
    }

    // ===========================================================
    // reactivex
    // ===========================================================

    public void registerSubscription(String tag, Subscription subscription) {
        // Unregistering first means the same tag never holds two live calls; in RxJava 1,
        // CompositeSubscription.remove also unsubscribes the removed call.
        unRegisterSubscription(tag);
        mSubscriptionMap.put(tag, subscription);
        mCompositeSubscription.add(subscription);
    }

    public void unRegisterSubscription(String tag) {
        mCompositeSubscription.remove(mSubscriptionMap.get(tag));
        mSubscriptionMap.remove(tag);
    }

    // ===========================================================
    // lifecycle
    // ===========================================================
    public boolean hasLogined() {
        // Default for screens that need no login check; setIsSgActFinish consults it.
        return true;
    }

    public int getLayoutId() {
        // -1 is the sentinel onCreate checks to skip setContentView, for subclasses that build
        // their own content.
        return -1;
    }

    @Nullable
    public String getTitleString() {
        return null;
    }

    /**
     * Runs after setContentView; the title and back views are optional in a layout, which is why
     * both are null-checked.
     */
    protected void initViews() {
        mTvTitle = findViewById(R.id.title_bar_title);
        mBtnBack = (AppCompatImageButton) findViewById(R.id.titleBarBtnBack);
        if (null != mTvTitle) {
            if (!TextUtils.isEmpty(getTitleString())) {
                mTvTitle.setText(getTitleString());
            }
        }
        if (null != mBtnBack) {
            // The back button hides the soft keyboard before finishing, so it doesn't stay up over
            // the previous screen.
            registerOnClickAction(mBtnBack, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissInputSoft(v);
                    finish();
                }
            });
        }
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    protected void resetTitle(String title) {
        if (null != mTvTitle) {
            mTvTitle.setText(title);
        }
    }

    public void setTitleBarTitle(@StringRes int resId) {
        if (null != mTvTitle) {
            mTvTitle.setText(resId);
        }
    }

    public void setTitleBarTitle(String title) {
        if (null != mTvTitle) {
            mTvTitle.setText(title);
        }
    }

    @Override
    @Nullable
    public T getAction() {
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Theme and language are set before super.onCreate so the delegate's night mode and the
        // resource locale are already in place when the first views inflate.
        initTheme();
        setScreenOrientation();
        // initLanguage sets processMode to 1 as its first step, so language setup runs once per
        // process even if it throws; the exception is swallowed so the launch continues.
        if (AQSHApplication.processMode == 0) {
            try {
                initLanguage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onCreate(savedInstanceState);

        // Called twice on purpose: the overridden setContentView also looks up the status view and
        // applies the immersion bar.
        if (-1 != getLayoutId()) {
            setContentView(getLayoutId());
        }

        initViews();
        registerJcEvent();

        // Created after initViews, so a subclass's initViews can't yet show loading dialogs.
        mDialogUtils = LoadingDialog.create(this);
        mAction = getAction();
        if (null != mAction) {
            mAction.onCreate();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_FINISH);
        // On Oreo and later the three-argument registerReceiver overload is used, with the flag
        // supplied by AppUtils.getDefaultType.
        if (AppUtils.isAndroidOreoOrLater()) {
            registerReceiver(mFinishReceiver, filter, AppUtils.getDefaultType());
        } else {
            registerReceiver(mFinishReceiver, filter);
        }
    }

    /**
     * 设置默认主题：THEME 或 THEME_OLD
     */
    public void setDefaultTheme(int theme) {
        // Updates the static cache and the stored value; the night mode of screens already created
        // changes only when they next run initTheme.
        BaseActivity.theme = theme;
        PreferenceStore.getInstance(this).putInt2("KEY_THEME", theme);
    }


    protected void initTheme() {
        if (theme == -1) {
            // Falls back to THEME when nothing is stored.
            theme = PreferenceStore.getInstance(this).getIntOr("KEY_THEME", THEME);
        }
        if (theme == THEME) {
            getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else {
            getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
    }

    protected void setScreenOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public boolean isVideoActivity() {
        return false;
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // title_bar_status may be absent from the layout, so mLibTitleBarStatus can be null.
        mLibTitleBarStatus=findViewById(R.id.title_bar_status);
        setStatusBar();

    }

    protected void setStatusBar(){
        getImmersionBar().d();
    }

    protected ImmersionBar createImmersionBar() {
        // Subclasses override this to change the bar; getImmersionBar builds it once and caches
        // it, so it receives the status view found at the first setContentView.
        return ImmersionBar.with(this).v().r(true,0.7f).a(R.color.black_alpha_240).s(mLibTitleBarStatus);
    }

    protected ImmersionBar getImmersionBar() {
        if(mImmersionBar == null){
            mImmersionBar = this.createImmersionBar();
        }
        return mImmersionBar;
    }

    /**
     * 第一次resume调用
     */
    protected void onFirstOnResume() {
        //default nothing
    }

    @Override
    protected void onDestroy() {
        // The page lifecycle is told first while the activity is still whole; then dialogs, the
        // receiver and the subscriptions are released so no callback reaches a destroyed screen.
        if (mAction != null) {
            mAction.onDestroy();
        }

        closeDialog();
        if (null != mDialogUtils) {
            mDialogUtils = null;
        }

        unregisterReceiver(mFinishReceiver);

        mSubscriptionMap.clear();

        if (!mCompositeSubscription.isUnsubscribed()) {
            mCompositeSubscription.unsubscribe();
        }

        unRegisterJcEvent();

        super.onDestroy();
    }

    protected void registerJcEvent() {

    }

    protected void unRegisterJcEvent() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != mAction) {
            mAction.onActivityResult(requestCode, resultCode, data);
        }

        // Only the first fragment that is added, visible and has a user-visible hint receives the
        // result; the loop returns after it.
        if (zxResultActivtyByBase) {
            List<Fragment> fragInfos = getSupportFragmentManager().getFragments();
            if (fragInfos == null || fragInfos.isEmpty()) {
                return;
            }

            for (Fragment fragInfo : fragInfos) {
                if (fragInfo != null && fragInfo.isAdded() && fragInfo.isVisible() && fragInfo.getUserVisibleHint()) {
                    fragInfo.onActivityResult(requestCode, resultCode, data);
                    return;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != mAction) {
            mAction.onResume();
        }

        // Runs after mAction.onResume, so a page lifecycle sees its own resume before the subclass
        // hook runs.
        if(mIsFirstResume) {
            mIsFirstResume = false;
            onFirstOnResume();
        }

        // In debug mode a LogTestPopup is shown on each resume unless the current one is still
        // showing.
        if (AQSHApplication.debugMode) {
            if (mDebugUtils == null || !mDebugUtils.isShowing) {
                mDebugUtils = new LogTestPopup(this);
                mDebugUtils.show();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mIsVisible = true;
        if (null != mAction) {
            mAction.onStart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != mAction) {
            mAction.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsVisible = false;
        if (null != mAction) {
            mAction.onStop();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (null != mAction) {
            mAction.onRestart();
        }
    }

    @Override
    public void finish() {
        // The close flag is set and the dialog dismissed before super.finish, while the window is
        // still valid.
        setIsSgActFinish();
        closeDialog();
        super.finish();
    }

    /**
     * 已登录时关闭页面，记录页面已关闭的标记
     */
    protected void setIsSgActFinish() {
        // Nothing is recorded when hasLogined returns false.
        if (hasLogined()) {
            AQSHApplication.sgActFinish = true;
        }
    }

    public void onLoginTimeOutException(ConfigException e) {
        // The current screen stays on the stack under the login screen; only a new LoginActivity
        // is started.
        showShortToast(R.string.out_of_line);
        startActivity(new Intent(this, LoginActivity.class));
    }

    @Override
    public void onDeviceNotOnLineException(TokenException tokenException) {
        showShortToast(R.string.device_out_of_line);
    }

    @Override
    public void onSendCmdException(StateException stateException) {
        showShortToast(R.string.send_failed);
    }

    @Override
    public void showSSlErrorDialog() {
        UpdateTipHelper.showUpdateDialog(this, this);
    }

    @Override
    public void showShortToast(int resId) {
        showShortToast(getString(resId));
    }

    @Override
    public void closeDialog() {
        if (null != mDialogUtils) {
            mDialogUtils.dismissDialog(this);
        }
    }

    protected void dismissInputSoft(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    protected void initLanguage() {
        // Set before any work, so the once-per-process check in onCreate holds even when this
        // method fails partway.
        AQSHApplication.processMode = 1;
        LogHelper.info("初始化语言");
        // The stored value has the form of Locale.toString, such as "zh_TW"; the device default is
        // used when nothing is saved.
        String lang = PreferenceStore.getInstance(this).getStringOr("LANGUAGE", Locale.getDefault().toString());
        String language=null,region=null;
        // "zh_TW" splits into language "zh" and region "TW"; a bare "en" leaves the region null.
        if(lang.contains("_")) {
            String[] arrLang = lang.split("_");
            language=arrLang[0];
            region=arrLang[1];
        } else {
            language = lang;
        }
        // The loop walks primaryLanguages in order and stops at the first entry whose language
        // matches and that passes one of three tests: no saved region; an entry with no country or
        // the same country; or a Chinese entry whose country isn't CN. For example, saved "zh_HK"
        // against zh_CN followed by zh_TW skips zh_CN and picks zh_TW through the third test.
        boolean hasLangCache=false;
        for (int i = 0; i < LanguageOptions.primaryLanguages.size(); i++) {
            LanguageEntry ltmp = LanguageOptions.primaryLanguages.get(i);
            if (ltmp.locale.getLanguage().equals(language)) {
                if(TextUtils.isEmpty(region)) {
                    hasLangCache=true;
                    LogHelper.print("------------缓存语言为--------------" + lang);
                    LogHelper.print("----------onItemSelected----------- l: " + ltmp.code + ", " + ltmp.name);
                    cacheLanguages(ltmp);
                    break;
                }else if(TextUtils.isEmpty(ltmp.locale.getCountry())||ltmp.locale.getCountry().equals(region)){
                    hasLangCache=true;
                    LogHelper.print("------------缓存语言为--------------" + lang);
                    LogHelper.print("----------onItemSelected----------- l: " + ltmp.code + ", " + ltmp.name);
                    cacheLanguages(ltmp);
                    break;
                }else if("zh".equals(ltmp.locale.getLanguage())&&!"CN".equals(ltmp.locale.getCountry())){//特殊处理中文（繁体）
                    hasLangCache=true;
                    LogHelper.print("------------缓存语言为--------------" + lang);
                    LogHelper.print("----------onItemSelected----------- l: " + ltmp.code + ", " + ltmp.name);
                    cacheLanguages(ltmp);
                    break;
                }
            }
        }
        // When no entry matched, the first entry of primaryLanguages is applied.
        if(hasLangCache==false){
            LogHelper.print("--------------系统语言不存在，使用英文-------------");
            cacheLanguages(LanguageOptions.primaryLanguages.get(0));
        }
    }

    public boolean showDialogAdv() {
        return true;
    }

    /**
     * Stores the current time under SG_LAST_WELCOME_ADV; showqpGG measures the interval from this
     * timestamp.
     */
    protected void saveFirstAdvInfo(PreferenceStore store) {
        LogHelper.info("保存插屏广告最后显示时间1isqp：");
        store.putLong2("SG_LAST_WELCOME_ADV", System.currentTimeMillis());
    }

    /**
     * Set once the 3-second timer from cpAdvTime fires or fails, and nothing here sets it back to
     * false; once true, showNextAdv stops trying further platforms.
     */
    private boolean mAdvTimerOver;

    private void cpAdvTime() {
        // The fixed tag means a second showCpAd restarts the 3-second window instead of running
        // two timers.
        registerSubscription("cpAdvTime", Observable.timer(3, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        mAdvTimerOver = true;
                    }

                    @Override
                    public void onError(Throwable e) {
                        mAdvTimerOver = true;
                    }
                }));
    }

    // 平台类型：2 广点通，6 穿山甲，8 谷歌，14 TopOn
    private void pickDialogAdvShow(String adConfig, Activity activity, boolean isqp) {
        // Uses placement key "cpgg1", the same key ShowNextAdvTask reads back from preferences;
        // platform ids not listed in the switch are ignored.
        AdvertiseManager.showAd(activity, null, 0, adConfig, "cpgg1", new AdvertiseManager.AdvertiseCallback() {
            @Override
            public void onThirdPartyAd(int platform) {
                switch (platform) {
                    case 2:
                        LogHelper.info("---------------显示广告广点通插屏---------------");
                        showGdtCp(activity, isqp);
                        break;
                    case 6:
                        LogHelper.info("---------------显示广告穿山甲插屏---------------");
                        showTTAdCpAd(activity, isqp);
                        break;
                    case 8:
                        showGGCP(activity, isqp);
                        break;
                    case 14:
                        showTopOn(activity, isqp);
                        break;
                }
            }

            @Override
            public void onNoAd() {
                LogHelper.info("------------不显示广告--------------");
            }

            @Override
            public void onInternalAd(int id) {
                LogHelper.info("插屏选中三基广告");
            }
        }, false, true);
    }

    /**
     * Only a failure to show leads to the next platform; a dismissal just logs, and a shown or
     * clicked ad is recorded with the hot or cold suffix.
     */
    private void setGoogleAdListener(Activity activity, AppOpenAd appOpenAd, boolean isqp) {
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                LogHelper.info("googleAd The ad was dismissed.");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                LogHelper.info("googleAd The ad failed to show.");
                showNextAdv(activity, 8, isqp);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                uploadtcqq(isqp, activity, "谷歌点击");
            }

            @Override
            public void onAdShowedFullScreenContent() {
                LogHelper.info("googleAd The ad was shown.");
                uploadtcqq(isqp, activity, "谷歌显示");
            }
        });
    }

    /**
     * Records a request event, picks the unit id by start type, and on a load failure calls
     * showNextAdv with platform 8 excluded.
     */
    final void showGGCP(Activity activity, boolean isqp) {
        LogHelper.info("显示google插屏广告:" + isqp);
        uploadtcqq(isqp, getContext(), "谷歌请求");
        String adUnitId;
        // Only the cold-start path refreshes the last-shown time before loading, so the hot path
        // leaves the interval clock untouched.
        if (!isqp) {//冷启动
            PreferenceStore store = PreferenceStore.getInstance(AQSHApplication.getInstance());
            saveFirstAdvInfo(store);
            adUnitId = "ADMOB_APP_OPEN_AD_UNIT_ID_COLD";
        } else {//热启动
            adUnitId = "ADMOB_APP_OPEN_AD_UNIT_ID_HOT";
        }
        AppOpenAd.load(activity, adUnitId, AdRequestFactory.buildAdRequest(),
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        LogHelper.info("googleAd onAdFailedToLoad:" + loadAdError.getMessage());
                        showNextAdv(activity, 8, isqp);
                    }

                    @Override
                    public void onAdLoaded(@NonNull AppOpenAd appOpenAd) {
                        // setAccessible(false) is set as soon as any ad loads, even if the
                        // activity is finishing and the ad is not shown.
                        AQSHApplication.getInstance().setAccessible(false);
                        if (appOpenAd != null && !activity.isFinishing()) {
                            //展示
                            LogHelper.info("-----------显示谷歌广告--------------");
                            //设置谷歌广告监听事件
                            setGoogleAdListener(activity, appOpenAd, isqp);
                            appOpenAd.show(activity);
                            // When the host is the dedicated CpAdvActivity, it is finished right
                            // after show, leaving the full-screen ad on top.
                            if (activity instanceof CpAdvActivity) {
                                LogHelper.info("弹出google广告时，关闭插屏广告界面");
                                activity.finish();
                            }
                        }
                        LogHelper.info("googleAd onAdLoaded");
                    }
                });
    }

    /**
     * 展示穿山甲插屏
     */
    final void showTTAdCpAd(Activity activity, boolean isqp) {

    }


    /**
     * 显示广点通插屏
     */
    final void showGdtCp(Activity activity, boolean isqp) {

    }

    /**
     * Created on the first showTopOn and reused afterwards; its listener keeps the activity and
     * isqp of that first call, and later calls only call load again.
     */
    ATInterstitial mInterstitialAd;

    /**
     * 展示TopOn插屏
     */
    final void showTopOn(Activity activity, boolean isqp) {
        uploadtcqq(isqp, activity, "TopOn请求");
        if (null == mInterstitialAd) {
            mInterstitialAd = new ATInterstitial(activity, "TOPON_INTERSTITIAL_PLACEMENT_ID");
            mInterstitialAd.setAdListener(new ATInterstitialListener() {
                @Override
                public void onInterstitialAdLoaded() {
                    LogHelper.info("dev TopOnAd 加载插屏广告 onInterstitialAdLoaded");
                    AQSHApplication.getInstance().setAccessible(false);
                    // The ad is shown as soon as it loads, not kept for later.
                    showTopOnAd(activity);
                }

                @Override
                public void onInterstitialAdLoadFail(com.anythink.core.api.AdError adError) {
                    LogHelper.info("dev TopOnAd 加载插屏广告 onInterstitialAdLoadFail:" + adError.getFullErrorInfo());
                    // A load failure moves on to another platform, with 14 excluded.
                    showNextAdv(activity, 14, isqp);
                }

                @Override
                public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
                    LogHelper.info("dev TopOnAd 加载插屏广告 onInterstitialAdClicked");
                    uploadtcqq(isqp, activity, "TopOn点击");
                }

                @Override
                public void onInterstitialAdShow(ATAdInfo atAdInfo) {
                    LogHelper.info("dev TopOnAd 加载插屏广告 onInterstitialAdShow");
                    uploadtcqq(isqp, activity, "TopOn显示");
                }

                @Override
                public void onInterstitialAdClose(ATAdInfo atAdInfo) {
                    LogHelper.info("dev TopOnAd 加载插屏广告 onInterstitialAdClose");
                }

                @Override
                public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
                    LogHelper.info("dev TopOnAd 加载插屏广告 onInterstitialAdVideoStart");
                }

                @Override
                public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
                    LogHelper.info("dev TopOnAd 加载插屏广告 onInterstitialAdVideoEnd");
                }

                @Override
                public void onInterstitialAdVideoError(com.anythink.core.api.AdError adError) {
                    LogHelper.info("dev TopOnAd 加载插屏广告 onInterstitialAdVideoError:" + adError.getFullErrorInfo());
                }
            });
        }
        mInterstitialAd.load();
    }

    public void showTopOnAd(Activity activity) {
        // Also guards calls from outside the load callback, where the interstitial may not exist
        // yet.
        if (mInterstitialAd == null) {
            LogHelper.info("dev TopOnAd 插屏 未加载");
            return;
        }
        boolean isReady = mInterstitialAd.isAdReady();
        LogHelper.info("dev TopOnAd 插屏 isReady:" + isReady);
        // An ad that isn't ready is skipped silently, with no fallback.
        if (isReady) {
            mInterstitialAd.show(activity);
        }
    }

    //用来获取广告请求的信息顺序

    String qpgg = "";

    /**
     * The order matters: the interval check comes first, then the 3-second fallback window starts,
     * and only then is a platform picked.
     */
    public void showCpAd(String adConfig, Activity activity, boolean isqp) {
        LogHelper.info("准备显示插屏广告");
        if (!showqpGG(adConfig, activity, isqp)) {
            return;
        }
        cpAdvTime();
        // Set before any platform is chosen; the Google and TopOn load paths set it again when an
        // ad arrives.
        AQSHApplication.getInstance().setAccessible(false);
        pickDialogAdvShow(adConfig, activity, isqp);
    }

    /**
     * 是否满足显示插屏广告的条件
     */
    private boolean showqpGG(String adConfig, Activity activity, boolean isqp) {
        // Returns false when the config is empty, when AdvertiseManager reports it disabled, or
        // when the last display falls within the interval.
        PreferenceStore store = PreferenceStore.getInstance(activity);
        long ad0;
        if (TextUtils.isEmpty(adConfig)) {
            LogHelper.info("没有开屏");
            return false;
        }
        // The underscore-separated config holds the minimum interval in seconds at index 1.
        String[] of = adConfig.split("_");
        if (AdvertiseManager.isAdDisabled(of)) {
            LogHelper.info("没有开屏或切屏广告平台");
            return false;
        }
        ad0 = store.getLongOr("SG_LAST_WELCOME_ADV", 0); //上次开屏或切屏广告显示的时间
        // A non-numeric field parses to 0, which disables the interval check.
        int ad00 = ParseUtils.parseIntOrZero(of[1]);
        LogHelper.print("-----------------------开屏或切屏ad0=" + ad00);
        // Math.abs keeps the gap positive if the clock moved back. Example: interval 30 with the
        // last ad shown 10 s ago gives 10000 < 30000, so nothing is shown.
        long abs = Math.abs(ad0 - System.currentTimeMillis());
        LogHelper.print("-----------------------开屏或切屏abs=" + abs);
        if (abs < ad00 * 1000) {
            LogHelper.info("-------------广告时间间隔未到，不显示广告--------------");
            return false;
        }
        return true;
    }

    private boolean showLoadingEnable() {
        return true;
    }

    /**
     * Incremented by ShowNextAdvTask on each run, and never reset here.
     */
    int mShowNextCount;

    /**
     * 当前平台的插屏失败时，尝试下一个平台
     */
    protected void showNextAdv(Activity activity, int currentPos, boolean isqp) {
        // Three stops apply: the activity is closing, the 3-second window has ended, or four
        // retries have already run.
        if (activity.isFinishing()) {
            return;
        }
        if (mAdvTimerOver) {
            LogHelper.info("倒计时结束");
            return;
        }
        if (mShowNextCount >= 4) {
            return;
        }
        // The retry is posted to the activity's UI thread, because load callbacks may arrive on
        // other threads.
        activity.runOnUiThread(new ShowNextAdvTask(this, activity, currentPos, isqp));
    }

    final void uploadtcqq(boolean isqp, Context context, String name) {
        // isqp true means a hot start and false a cold start, matching the comments in showGGCP;
        // the suffix is appended to the event name.
        if (isqp) {
            Analytics.record(context, name + "热启动");
        } else {
            Analytics.record(context, name + "冷启动");
        }
    }

}
