/*
 * Test screen that loads and shows three kinds of ad through the ad SDK: a splash ad drawn into a
 * container, an interstitial, and a banner added to a layout container. Each ad object is created
 * on its first request, along with its listeners, and is reused by later calls, which only reload
 * it. The splash and interstitial ads show themselves from their load callbacks: the splash
 * through showSplashIfReady, guarded by splashShown, and the interstitial through showAd(null).
 * onCreate must run first, since it finds splashContainer, which the splash callbacks show, clear
 * and hide.
 */
package com.lanlerio.aqsh.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdSourceStatusListener;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashExListener;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.log.LogHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestTopOnAd extends AppCompatActivity {

    /**
     * Null until the first loadAd call, and isAdReady and showAd return early while it is null;
     * after that the same instance is reloaded on each loadAd.
     */
    ATInterstitial interstitialAd;
    /**
     * Created once in loadSplashAd. showSplashIfReady reads it without a null check, so it may be
     * called only after loadSplashAd has created it.
     */
    ATSplashAd splashAd;
    ATBannerView bannerView;
    /**
     * Made visible just before the splash is shown, then emptied and set to GONE when loading
     * fails or the ad is dismissed.
     */
    FrameLayout splashContainer;
    /**
     * Reset to false by every loadSplashAd and set to true on the first show, so one load displays
     * the splash at most once even if showSplashIfReady runs again.
     */
    private boolean splashShown;

    //加载开屏广告，加载完成后由 showSplashIfReady 显示
    public void loadSplashAd() {
        LogHelper.info("dev TopOnAd 初始化开屏广告");
        // Clears the flag from an earlier load so that this load's onAdLoaded is allowed to show
        // the ad.
        splashShown = false;
        // The SDK object and both listeners are built only on the first call; later calls skip
        // this block and go straight to setting extras and loading.
        if (splashAd == null) {
            splashAd = new ATSplashAd(this, "YOUR_SPLASH_PLACEMENT_ID", new ATSplashExListener() {
                @Override
                public void onAdLoaded(boolean b) {
                    LogHelper.info("dev TopOnAd 开屏 onAdLoaded---------isTimeout:"+b);
                    // The load callback shows the ad at once, so loading and showing are one step
                    // for the caller; the timeout flag is only logged and toasted.
                    showSplashIfReady();
                    Toast.makeText(getApplicationContext(), "onAdLoaded,isTimeout:" + b, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNoAdError(AdError adError) {
                    LogHelper.info("dev TopOnAd 开屏 onNoAdError---------:"+adError.getFullErrorInfo());
                    Toast.makeText(getApplicationContext(), "onNoAdError: " + adError.getFullErrorInfo(), Toast.LENGTH_SHORT).show();
                    // On failure the container is emptied and hidden so it does not stay visible
                    // over the activity's own content.
                    if (splashContainer != null) {
                        //removeAllViews
                        splashContainer.removeAllViews();
                        splashContainer.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAdShow(ATAdInfo atAdInfo) {
                    LogHelper.info("dev TopOnAd 开屏 onAdShow:\n" + atAdInfo.toString());
                    Toast.makeText(getApplicationContext(), "onAdShow", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onAdClick(ATAdInfo atAdInfo) {
                    LogHelper.info("dev TopOnAd 开屏 onAdClick:\n" + atAdInfo.toString());
                    Toast.makeText(getApplicationContext(), "onAdClick", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onAdDismiss(ATAdInfo atAdInfo, ATSplashAdExtraInfo atSplashAdExtraInfo) {
                    LogHelper.info("dev TopOnAd 开屏 onAdDismiss type:" + atSplashAdExtraInfo.getDismissType() + "\n" + atAdInfo.toString());
                    Toast.makeText(getApplicationContext(), "onAdDismiss", Toast.LENGTH_SHORT).show();
                    // Dismissal tears down the container the same way as a failed load, returning
                    // the screen to the activity's layout.
                    if (splashContainer != null) {
                        //removeAllViews
                        splashContainer.removeAllViews();
                        splashContainer.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onDeeplinkCallback(ATAdInfo atAdInfo, boolean b) {
                    LogHelper.info("dev TopOnAd 开屏 onDeeplinkCallback:" + atAdInfo.toString() + "--status:" + b);
                }

                @Override
                public void onDownloadConfirm(Context context, ATAdInfo atAdInfo, ATNetworkConfirmInfo atNetworkConfirmInfo) {
                    LogHelper.info("dev TopOnAd 开屏 onDownloadConfirm");
                }

                @Override
                public void onAdLoadTimeout() {
                    LogHelper.info("dev TopOnAd 开屏 onAdLoadTimeout---------");
                    Toast.makeText(getApplicationContext(), "onAdLoadTimeout", Toast.LENGTH_SHORT).show();
                }
            }, 5000, "");

            // This listener only logs each ad source's bidding and loading attempts, fills and
            // failures; it has no part in deciding whether the splash is shown.
            splashAd.setAdSourceStatusListener(new ATAdSourceStatusListener() {
                @Override
                public void onAdSourceBiddingAttempt(ATAdInfo atAdInfo) {
                    LogHelper.info("dev TopOnAd 开屏 onAdSourceBiddingAttempt: " + atAdInfo.toString());
                }

                @Override
                public void onAdSourceBiddingFilled(ATAdInfo atAdInfo) {
                    LogHelper.info("dev TopOnAd 开屏 onAdSourceBiddingFilled: " + atAdInfo.toString());
                }

                @Override
                public void onAdSourceBiddingFail(ATAdInfo atAdInfo, AdError adError) {
                    LogHelper.info("dev TopOnAd 开屏 onAdSourceBiddingFail Info: " + atAdInfo.toString());
                    LogHelper.info("dev TopOnAd 开屏 onAdSourceBiddingFail error: " + adError.getFullErrorInfo());
                }

                @Override
                public void onAdSourceAttempt(ATAdInfo atAdInfo) {
                    LogHelper.info("dev TopOnAd 开屏 onAdSourceAttempt: " + atAdInfo.toString());
                }

                @Override
                public void onAdSourceLoadFilled(ATAdInfo atAdInfo) {
                    LogHelper.info("dev TopOnAd 开屏 onAdSourceLoadFilled: " + atAdInfo.toString());

                }

                @Override
                public void onAdSourceLoadFail(ATAdInfo atAdInfo, AdError adError) {
                    LogHelper.info("dev TopOnAd 开屏 onAdSourceLoadFail Info: " + atAdInfo.toString());
                    LogHelper.info("dev TopOnAd 开屏 onAdSourceLoadFail error: " + adError.getFullErrorInfo());
                }
            });
        }

        // The screen size is read again on each load, so the extras match the display at that
        // moment; on a 1080 by 2340 portrait screen it passes key_width 1080 and key_height 2340.
        Map<String, Object> localMap = new HashMap<String, Object>();
        localMap.put("key_width", getResources().getDisplayMetrics().widthPixels);
        localMap.put("key_height", getResources().getDisplayMetrics().heightPixels);
        splashAd.setLocalExtra(localMap);

        // Loading is asynchronous, and the outcome arrives later through onAdLoaded, onNoAdError
        // or onAdLoadTimeout.
        splashAd.loadAd();
    }

    //开屏广告，需要预加载后，异步加载开屏 loadSplashAd 完成时调用该方法
    public void showSplashIfReady() {
        // If no ad is ready the method only shows a toast, and splashShown stays unchanged, so a
        // later ready call can still show.
        boolean isReady = splashAd.isAdReady();
        LogHelper.info("dev TopOnAd 开屏 isReady:" + isReady + ",haveShowToponKp" + splashShown);
        if (isReady) {
            // splashShown is set before the show call, so a second call for the same load only
            // logs.
            if (splashShown == false) {
                splashShown = true;
                if (splashContainer != null) {
                    // The container is made visible before show so that the ad is drawn into a
                    // visible view.
                    splashContainer.setVisibility(View.VISIBLE);
                }
                splashAd.show(TestTopOnAd.this, splashContainer);
            } else {
                LogHelper.info("dev TopOnAd 开屏 广告已经显示");
            }

        } else {
            Toast.makeText(getApplicationContext(), "splash no cache.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only reports: it logs whether the interstitial is ready, how many cached ads are still valid
     * and each cache entry, but loads and shows nothing.
     */
    public void isAdReady(View view) {
        if (interstitialAd == null) {
            LogHelper.info("dev TopOnAd 插屏 未加载");
            return;
        }
        Log.i("TestTopOnAd", "interstitial ad ready status:" + interstitialAd.checkAdStatus().isReady());
        List<ATAdInfo> validCaches = interstitialAd.checkValidAdCaches();
        // A null cache list is logged as size 0 and the loop below is skipped.
        Log.i("TestTopOnAd", "Valid Cahce size:" + (validCaches != null ? validCaches.size() : 0));
        if (validCaches != null) {
            for (ATAdInfo adInfo : validCaches) {
                Log.i("TestTopOnAd", "\nCahce detail:" + adInfo.toString());
            }
        }


    }

    //插屏预加载
    public void loadAd(View view) {
        LogHelper.info("dev TopOnAd 加载插屏广告");
        // The interstitial and its listener are built once, and later calls only trigger another
        // load.
        if (interstitialAd == null) {
            //插屏广告
            interstitialAd = new ATInterstitial(this, "YOUR_INTERSTITIAL_PLACEMENT_ID");
            interstitialAd.setAdListener(new ATInterstitialListener() {

                //加载完成
                @Override
                public void onInterstitialAdLoaded() {
                    LogHelper.info("dev TopOnAd 加载插屏广告 onInterstitialAdLoaded");
                    // showAd ignores its View argument, so null is passed and the ad is shown as
                    // soon as it finishes loading.
                    showAd(null);
                }


                //加载失败
                @Override
                public void onInterstitialAdLoadFail(AdError adError) {
                    LogHelper.info("dev TopOnAd 加载插屏广告 onInterstitialAdLoadFail:" + adError.getFullErrorInfo());
                }

                //插屏广告被点击时触发
                @Override
                public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
                    LogHelper.info("dev TopOnAd 加载插屏广告 onInterstitialAdClicked");
                }

                //插屏广告展示时触发
                @Override
                public void onInterstitialAdShow(ATAdInfo atAdInfo) {
                    LogHelper.info("dev TopOnAd 加载插屏广告 onInterstitialAdShow");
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
                public void onInterstitialAdVideoError(AdError adError) {
                    LogHelper.info("dev TopOnAd 加载插屏广告 onInterstitialAdVideoError:" + adError.getFullErrorInfo());
                }
            });
        }
        // Runs on every call, including the first, and the result comes back through the listener
        // above.
        interstitialAd.load();
    }

    //加载完成=》显示插屏广告
    public void showAd(View view) {
        if (interstitialAd == null) {
            LogHelper.info("dev TopOnAd 插屏 未加载");
            return;
        }
        // When not ready nothing is shown and nothing is logged beyond the ready state, so a call
        // before loading finishes does nothing.
        boolean isReady = interstitialAd.isAdReady();
        LogHelper.info("dev TopOnAd 插屏 isReady:" + isReady);
        if (isReady) {
            interstitialAd.show(TestTopOnAd.this);
        }
    }

    public void loadBannerAd(View view) {
        // Created only once, and added to adview_container whenever it is not attached. Its width
        // is fixed at the screen width in pixels at that moment, and its height wraps the content.
        if (bannerView == null) {
            bannerView = new ATBannerView(this);
            bannerView.setPlacementId("YOUR_BANNER_PLACEMENT_ID");
            int width = getResources().getDisplayMetrics().widthPixels;
            bannerView.setLayoutParams(new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        if (bannerView.getParent() == null) {
            FrameLayout content = findViewById(R.id.adview_container);
            content.addView(bannerView);
        }
        //begin to load ad
        bannerView.loadAd();
        // A new listener object replaces the previous one on each call. Its close handler detaches
        // the view, and the attach check above then adds it back on the next call.
        bannerView.setBannerAdListener(new ATBannerListener() {
            @Override
            public void onBannerLoaded() {
                LogHelper.info("dev TopOnAd 横幅 onBannerLoaded");
            }

            @Override
            public void onBannerFailed(AdError adError) {
                LogHelper.info("dev TopOnAd 横幅 onBannerFailed:" + adError.getFullErrorInfo());
            }

            @Override
            public void onBannerClicked(ATAdInfo atAdInfo) {
                LogHelper.info("dev TopOnAd 横幅 onBannerClicked:");
            }

            @Override
            public void onBannerShow(ATAdInfo atAdInfo) {
                LogHelper.info("dev TopOnAd 横幅 onBannerShow:");
            }

            @Override
            public void onBannerClose(ATAdInfo atAdInfo) {
                LogHelper.info("dev TopOnAd 横幅 onBannerClose");
                // Closing only removes the banner from its parent and keeps bannerView, so the
                // same object is reused and re-attached by the next loadBannerAd.
                if (bannerView != null) {
                    if (bannerView.getParent() != null) {
                        ViewGroup viewGroup = (ViewGroup) bannerView.getParent();
                        viewGroup.removeView(bannerView);
                    }
                }
            }

            @Override
            public void onBannerAutoRefreshed(ATAdInfo atAdInfo) {
                LogHelper.info("dev TopOnAd 横幅 onBannerAutoRefreshed:");
            }

            @Override
            public void onBannerAutoRefreshFail(AdError adError) {
                LogHelper.info("dev TopOnAd 横幅 onBannerAutoRefreshFail:" + adError.getFullErrorInfo());
            }
        });


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_top_on_ad);
        // The splash callbacks and showSplashIfReady depend on this lookup, and they check for
        // null in case the layout has no view with this id.
        splashContainer = findViewById(R.id.splash_ad_container);
    }

    public void showSplash(View view) {
        // Starts a fresh splash load each time, which also re-arms splashShown, so every call can
        // display one splash.
        loadSplashAd();
    }
}
