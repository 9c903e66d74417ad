/*
 * Recognises the full-screen activities of several ad SDKs and lays a skip / remove-ads view over
 * the top-right of their window. showSkipAd inflates the view, wires its two buttons, may start a
 * countdown and attaches it to the decor root. Each click either sends a member event, when
 * AQSHApplication reports it is accessible, or finishes the ad activity. The countdown ticks every
 * 100 ms on the main thread and ends by throwing from the tick handler; the error callback then
 * dismisses the popup and finishes the ad activity. adView and countdownSubscription are shared by
 * showSkipAd, startCountdown and hideAndStopCountdown.
 */
package com.lanlerio.aqsh.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.anythink.basead.ui.BaseATActivity;
import com.anythink.basead.ui.RewardExitConfirmDialogActivity;
import com.anythink.core.basead.ui.web.WebLandPageActivity;
import com.anythink.expressad.activity.ATBaseActivity;
import com.applovin.adview.AppLovinFullscreenActivity;
import com.bytedance.sdk.openadsdk.activity.TTBaseActivity;
import com.bytedance.sdk.openadsdk.activity.TTBaseVideoActivity;
import com.github.mzule.activityrouter.router.Routers;
import com.google.android.gms.ads.AdActivity;
import com.mbridge.msdk.activity.MBBaseActivity;
import com.mbridge.msdk.reward.player.MBRewardVideoActivity;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.exception.ErrorCodeException;
import com.lanlerio.aqsh.events.MemberEvent;
import com.lanlerio.aqsh.popup.CommonPopup;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.AppUtils;
import com.lanlerio.util.log.LogHelper;
import com.lanlerio.util.PreferenceStore;
import com.unity3d.services.ads.adunit.AdUnitActivity;
import com.unity3d.services.ads.adunit.IAdUnitActivity;

import java.util.concurrent.TimeUnit;

import app.rx.action.AbstractResponseAction;
import app.rx.action.EmptyErrorAction;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class AdSkipOverlay implements CommonPopup.OnShownListener{
    private Activity activity;
    private CommonPopup popup;

    public AdSkipOverlay(Activity ownerActivity) {
        this.activity = ownerActivity;
    }
    /**
     * Combines the per-SDK instanceof checks with short-circuit OR, so checking stops at the first
     * match. It returns true when the activity extends any listed ad SDK base class.
     */
    public static boolean isAdActivity(Activity activity) {
        boolean y = false;
        y = y || isGoogleAdActivity(activity);
        y = y || isTtActivity(activity);
        y = y || isAdUnitActivity(activity);
        y = y || isYandexAdActivity(activity);
        y = y || isAppLovinActivity(activity);
        y = y || isMbActivity(activity);
        y = y || isAtActivity(activity);
        return y;
    }

    private static boolean isGoogleAdActivity(Activity activity) {
        return activity instanceof AdActivity;
    }
    private static boolean isTtActivity(Activity activity) {
        return activity instanceof TTBaseVideoActivity || activity instanceof TTBaseActivity;
    }
    private static boolean isAdUnitActivity(Activity activity) {
        return activity instanceof AdUnitActivity || activity instanceof IAdUnitActivity;
    }
    private static boolean isAppLovinActivity(Activity activity) {
        return activity instanceof AppLovinFullscreenActivity;
    }

    private static boolean isAtActivity(Activity activity) {
        return activity instanceof BaseATActivity || activity instanceof WebLandPageActivity
                || activity instanceof RewardExitConfirmDialogActivity || activity instanceof ATBaseActivity;
    }

    private static boolean isMbActivity(Activity activity) {
        return activity instanceof MBRewardVideoActivity || activity instanceof MBBaseActivity;
    }

    private static boolean isYandexAdActivity(Activity activity) {
        return activity instanceof com.yandex.mobile.ads.common.AdActivity;
    }
    public void showSkipAd() {
        // Inflated with a null parent, so the layout params used are the ones given to addView
        // below.
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_member_remove_adv, null);
        view.findViewById(R.id.tv_member_price).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogHelper.info("点击去广告");
                // When accessible, it records the member click and sends the member view event.
                // Otherwise it first closes the ad activity, then either opens the buy-member
                // route (only when tencentAdsEnabled) or just records the click.
                if (AQSHApplication.getInstance().isAccessible()) {
                    AppSettings.getInstance().setClickMember(true);
                    MemberEvent.sendMemberView(view);
                } else {
                    finishAdActivity();
                    if (AdConfig.tencentAdsEnabled) {
                        Intent intent = Routers.resolve(activity, "SecurityGuard://buyMember");
                        activity.startActivity(intent);
                    } else {
                        AppSettings.getInstance().setClickMember(true);
                    }
                }

            }
        });
        View v = view.findViewById(R.id.skip);
        // Kept in a field so that hideAndStopCountdown can hide this skip button later.
        adView = v;
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AQSHApplication.getInstance().isAccessible()) {
                    MemberEvent.sendMemberView(view);
                } else {
                    finishAdActivity();
                }
            }
        });
        // The auto-close countdown runs only when AppUtils reports tracking enabled; without it
        // the overlay stays until it is clicked.
        if (AppUtils.isTrackingEnabled(activity)) {
            startCountdown(v);
        }
        // -2 is WRAP_CONTENT for both width and height.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2);
        // The cast assumes the decor root is a FrameLayout, which holds for standard activity
        // windows; the view is added on top of the ad's own content.
        FrameLayout vRoot = (FrameLayout) activity.getWindow().getDecorView().getRootView();
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        // The Google AdActivity gets 52dp right and 16dp top margins; every other ad activity gets
        // 32dp and 36dp.
        if (activity instanceof AdActivity) {
            lp.rightMargin = ScreenUtils.dpToPx(activity, 52);
            lp.topMargin = ScreenUtils.dpToPx(activity, 16);
        } else {
            lp.rightMargin = ScreenUtils.dpToPx(activity, 32);
            lp.topMargin = ScreenUtils.dpToPx(activity, 36);
        }
        vRoot.addView(view, lp);
    }

    /**
     * Acts only on recognised ad activities, so a normal activity passed to the constructor is
     * never finished here. Any exception from finishAndRemoveTask is printed and swallowed.
     */
    private void finishAdActivity() {
        if (isAdActivity(activity)) {
            try {
                activity.finishAndRemoveTask();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onShown(View view, int x, int y) {

    }

    /**
     * Public static flag; nothing in this class reads or writes it.
     */
    public static boolean adRemoveEnabled = false;
    private View adView;
    /**
     * Starts at 0, so the first countdown tick always falls into the reset branch below.
     */
    private long lastShownTime;
    private Subscription countdownSubscription;
    /**
     * With hideView false, it only cancels a running countdown; the view is hidden only when asked
     * and only once showSkipAd has stored it.
     */
    public void hideAndStopCountdown(boolean hideView) {
        if (hideView && adView != null) {
            adView.setVisibility(View.INVISIBLE);
        }
        if (countdownSubscription != null && !countdownSubscription.isUnsubscribed()) {
            countdownSubscription.unsubscribe();
        }
    }


    protected void startCountdown(final View adView) {
        // Cancels any earlier countdown first, so repeated calls never leave two intervals
        // running.
        hideAndStopCountdown(false);
        countdownSubscription = Observable.interval(0, 100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractResponseAction<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        long realLastTime;
                        long currentTime = System.currentTimeMillis();
                        // The countdown length in seconds comes from the "appadshow" preference
                        // (default 5); zero or negative values fall back to 5.
                        int countdown = PreferenceStore.getInstance(activity).getIntOr("appadshow", 5);
                        long COUNTDOWN_MILLIS = countdown > 0 ? countdown : 5;

                        // Remaining seconds is the length minus whole seconds elapsed. On the
                        // first tick lastShownTime is 0, so the value is far below -length and the
                        // reset branch runs: lastShownTime becomes now minus length (treated as
                        // milliseconds, 5 ms for length 5) and the remaining time is the full
                        // length. A clock moved backwards also triggers the reset.
                        realLastTime = COUNTDOWN_MILLIS - (currentTime - lastShownTime) / 1000;
                        if (Math.abs(realLastTime) > COUNTDOWN_MILLIS) {
                            lastShownTime = currentTime - COUNTDOWN_MILLIS;
                            realLastTime = COUNTDOWN_MILLIS;
                        } else {
                            realLastTime = COUNTDOWN_MILLIS - (currentTime - lastShownTime) / 1000;
                        }

                        // 倒计时结束后抛出异常，由错误回调关闭广告
                        if (realLastTime <= -1) {
                            // Throwing ends the Rx subscription, so no further ticks arrive after
                            // the error callback runs.
                            throw new ErrorCodeException("----------停止刷新---------");
                        }

                    }
                }, new EmptyErrorAction() {
                    @Override
                    public void call(Throwable throwable) {
                        // Runs once, on the error the tick handler raised, and also on any other
                        // error in the interval chain.
                        dismissPopup();
                        finishAdActivity();
                    }
                });
    }


    /**
     * Dismisses only when a popup has been set and is currently showing.
     */
    public void dismissPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }
}
