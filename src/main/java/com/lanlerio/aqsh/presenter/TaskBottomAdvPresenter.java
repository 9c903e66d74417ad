/*
 * Runs the bottom ad slot of a task fragment. On view creation it takes one of three paths: a
 * locally stored banner image when free-open mode is on, a two-second delayed ad request when the
 * user is not auto-logged-in, or the no-ad fallback otherwise. The request path loads an ad list
 * and passes it to AdvertiseManager.showAd. Its callback then shows an in-house image ad, a Google
 * AdView or a TopOn banner in the shared container, or falls back. retryCount is shared by
 * requestAds and showNextAd and caps repeated selection. switchAdView decides whether the image or
 * the container is visible, and the image ad kept in advertise is what a tap opens.
 */
package com.lanlerio.aqsh.presenter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.lanlerio.ad.cache.AdRequestFactory;
import com.lanlerio.aqsh.advertise.AdvertiseManager;
import com.lanlerio.aqsh.data.entity.Advertise2;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.events.AdvertiseEvent;
import com.lanlerio.aqsh.fragment.TaskBottomAdvFragment;
import com.lanlerio.aqsh.image.ui.ImageLoader;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.utils.AdClickHelper;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.aqsh.utils.DeviceUtils;
import com.lanlerio.aqsh.utils.ImageDownloader;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.aqsh.utils.glide.GlideRoundTransform;
import com.lanlerio.aqsh.utils.image.GlideImageLoader;
import com.lanlerio.util.AppUtils;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;
import com.lanlerio.dawoodwatches.R;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.rx.action.AbstractResponseAction;
import app.rx.action.EmptyErrorAction;
import app.api.ApiClient;
import lib.common.stats.Analytics;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Serves as the click listener for the ad image and the member view; onCreateView registers them
 * only on the free-open and not-auto-login paths.
 */
public class TaskBottomAdvPresenter extends BaseAction<TaskBottomAdvFragment> implements View.OnClickListener {

    /**
     * Created lazily on the first showTopOnBanner call, then kept and added back to the container
     * on later calls.
     */
    ATBannerView topOnBannerView;
    /**
     * Set by showThirdPartyAd; onClick opens it only when it is non-null and has a non-empty
     * ad_url.
     */
    private Advertise2 advertise;
    /**
     * Counts selection retries across requestAds and showNextAd; once it reaches 4, showNextAd
     * gives up with showNoAd.
     */
    private int retryCount;
    private boolean noAdShown;
    /**
     * Set only on the free-open path; it makes a tap on the ad image open a browser URL built from
     * the device id instead of advertise.
     */
    private boolean isRuAdv;

    public TaskBottomAdvPresenter(TaskBottomAdvFragment fragment) {
        super(fragment);
    }

    /**
     * Reads the preference stored under the same name that is passed as the slot key to showAd, so
     * both calls refer to one stored entry.
     */
    private String loadCachedAdKey() {
        return PreferenceStore.getInstance(mView.getContext()).getString("sybnone1");
    }

    /**
     * First selection pass. onInternalAd marks the chosen ad with ad_pos 1, records a request and
     * shows it as an image. onThirdPartyAd maps type codes: 2 goes to showNextAd, 6 only records
     * an event, 8 loads a Google ad, 14 loads the TopOn banner.
     */
    private void requestAds(final List<Advertise2> ads, String cachedKey) {
        AdvertiseManager.showAd(mView.getContext(), ads, 1, cachedKey, "sybnone1",
                new AdvertiseManager.AdvertiseCallback() {
                    @Override
                    public void onInternalAd(int adIndex) {
                        showDebugToast("三基请求");
                        Advertise2 advertise2 = ads.get(adIndex);
                        advertise2.ad_pos = 1;
                        AdClickHelper.collectAdRequest(advertise2);
                        LogHelper.info("---------------选择广告为： " + advertise2.id);
                        showThirdPartyAd(advertise2);
                    }

                    @Override
                    public void onThirdPartyAd(int type) {
                        LogHelper.info("------------添加第三方广告------------");
                        switch (type) {
                            case 2:
                                showNextAd(ads);
                                break;
                            case 6:
                                showDebugToast("穿山甲请求");
                                break;
                            case 8:
                                showDebugToast("谷歌请求");
                                showGoogleAd();
                                break;
                            case 14:
                                showDebugToast("TopOn请求");
                                showTopOnBanner();
                                break;
                            default:
                                LogHelper.info("统计：海秦");
                                // Any other type code gets one full retry through requestAds, then
                                // goes to showNextAd. For example, with retryCount 0, an unknown
                                // type makes it 1 and reruns requestAds with the same list and
                                // key. A second unknown type makes it 2 and calls showNextAd,
                                // which sees 2 < 4 and raises it to 3.
                                retryCount++;
                                if (retryCount == 1) {
                                    LogHelper.info("统计广告下个");
                                    requestAds(ads, cachedKey);
                                } else {
                                    showNextAd(ads);
                                }
                                break;
                        }
                    }

                    @Override
                    public void onNoAd() {
                        LogHelper.info("------------不显示广告--------------");
                        showNoAd();
                    }
                }, false, true);
    }

    /**
     * Resets state, runs the hide hook, then schedules fetchAds on the main thread after 2
     * seconds. The timer is registered under the name "getShowAdv".
     */
    private void requestShowAdv() {
        LogHelper.info("TaskBottomAdv 请求广告");
        noAdShown = false;
        resetAdState();
        onAdsHidden();
        registerSubscription("getShowAdv",
                Observable.timer(2, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new AbstractResponseAction<Long>() {
                            @Override
                            public void accept(Long aLong) {
                                LogHelper.info("2秒倒计时结束，显示广告");
                                fetchAds();
                            }
                        }, new EmptyErrorAction()));
    }

    /**
     * Fallback display: switchAdView(0) shows only the image view. At fragment position 1 the
     * image is hidden too; elsewhere it shows the bundled placeholder drawable. The member view is
     * hidden in both cases.
     */
    private void showNoAd() {
        noAdShown = true;
        LogHelper.info("没有广告显示");

        switchAdView(0);
        if (mView.getPosition() == 1) {
            mView.getAdImage().setVisibility(View.GONE);
        } else {
            mView.getAdImage().setImageResource(R.drawable.home_adv_01);
        }
        mView.getMemberView().setVisibility(View.GONE);
    }

    /**
     * Retry pass with a hard stop. Unlike requestAds, unknown type codes always come back here, so
     * the retryCount cap is what ends the recursion. For example, entering with 2 raises it to 3,
     * the next entry raises it to 4, and the entry after that returns through showNoAd.
     */
    private void showNextAd(List<Advertise2> ads) {
        if (retryCount >= 4){
            showNoAd();
            return;
        }
        retryCount++;
        LogHelper.info("显示广告下个");

        // The cached key is read again on every retry rather than reused from the first pass.
        String cachedKey = loadCachedAdKey();
        AdvertiseManager.showAd(mView.getContext(), ads, 1, cachedKey, "sybnone1",
                new AdvertiseManager.AdvertiseCallback() {
                    @Override
                    public void onInternalAd(int adIndex) {
                        // On this path the chosen ad is shown without setting ad_pos or recording
                        // a request.
                        Advertise2 advertise2 = ads.get(adIndex);
                        LogHelper.info("---------------选择广告为： " + advertise2.id);
                        showThirdPartyAd(advertise2);
                    }

                    @Override
                    public void onThirdPartyAd(int type) {
                        LogHelper.info("------------添加第三方广告------------");
                        switch (type) {
                            case 2:
                                showNextAd(ads);
                                break;
                            case 6:
                                break;
                            case 8:
                                showGoogleAd();
                                break;
                            case 14:
                                showTopOnBanner();
                                break;
                            default:
                                showNextAd(ads);
                                break;
                        }
                    }

                    @Override
                    public void onNoAd() {
                        LogHelper.info("------------不显示广告--------------");
                        showNoAd();
                    }
                }, true, false);
    }

    /**
     * A load failure falls back to showNoAd, and a successful load makes the member view visible.
     * Clicks and opens only log and record analytics events.
     */
    private void setGoogleAdListener(AdView adView,int type) {
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                LogHelper.info("googleAd------------onAdClicked----------");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                LogHelper.info("googleAd------------onAdFailedToLoad----------" + loadAdError.getMessage());
                showNoAd();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                LogHelper.info("googleAd------------onAdLoaded----------");
                showDebugToast("谷歌显示");
                ((TaskBottomAdvFragment) mView).getMemberView().setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                LogHelper.info("googleAd------------onAdOpened----------");
                showDebugToast("谷歌点击");
            }
        });
    }

    /**
     * Builds a new AdView on every call with full width and automatic height, and starts loading
     * it before it is attached. It then removes an old AdView and attaches the new one with
     * MATCH_PARENT size.
     */
    private void showGoogleAd() {
        switchAdView(1);
        ViewGroup container = mView.getGdtAdContainer();
        View view = container.getChildAt(0);
        int type = 1;

        LogHelper.info("googleAd--》生成新的谷歌广告");
        AdView adView = new AdView(mView.getContext());
        adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, AdSize.AUTO_HEIGHT));
        adView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
        setGoogleAdListener(adView,type);
        adView.loadAd(AdRequestFactory.buildAdRequest());

        // Only the container's first child is checked. If that child is an AdView it is removed;
        // any other children stay beside the new view.
        if (view != null && view instanceof AdView) {
            container.removeView(view);
            container.removeView(adView);
            LogHelper.info("销毁上个广告View");
        }
        // The view is newly created, so this only detaches it if it somehow already has a parent,
        // since addView needs a view without one.
        if (adView.getParent() != null) {
            ViewGroup viewGroup = ((ViewGroup) adView.getParent());
            if (viewGroup != null) {
                viewGroup.removeView(adView);
            }
        }
        adView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(adView);
    }

    /**
     * Index 0 is the ad image and 1 is the ad container, and whichever index matches is shown
     * while the other is hidden. For example, switchAdView(1) shows the container and hides the
     * image. A value outside 0 and 1 hides both.
     */
    private void switchAdView(int adType) {
        View[] viewArr = {
                mView.getAdImage(),
                mView.getGdtAdContainer(),
        };
        for (int i = 0; i < viewArr.length; i++) {
            if (adType == i) {
                viewArr[i].setVisibility(View.VISIBLE);
            } else {
                viewArr[i].setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // In free-open mode the URL comes from the current device id and opens in a browser,
            // then a reset event is sent. Otherwise the click does nothing until showThirdPartyAd
            // has stored an ad with a URL.
            case R.id.iv_adv: {
                if (isRuAdv) {
                    String url = StringHelper.buildRfreeUrl(mView.getApp().getCurrentDevice().did, mView.getContext());
                    LogHelper.info("Alice 拼接俄罗斯广告链接地址url = " + url);
                    DeviceUtils.openBrowser(mView.getContext(), url);
                    AdvertiseEvent.sendAdvertiseReset();
                } else {
                    if (advertise != null && !TextUtils.isEmpty(advertise.ad_url)) {
                        AdClickHelper.handleAdClick(mView.getContext(), advertise);
                        showDebugToast("三基点击");
                    }
                }
                break;
            }

            // The member view opens the member-purchase route through the fragment.
            case R.id.tv_open_member: {
                mView.open("SecurityGuard://buyMember");
                break;
            }
        }
    }

    /**
     * Shows the tip banner when the isLiXianShown check returns false. It then loads ads for range
     * (1, 1) on an io thread and hands the list to requestAds on the main thread. Errors go to
     * EmptyErrorAction.
     */
    public void fetchAds() {
        if (!AppUtils.isLiXianShown(mView.getContext())) {
            mView.showTipBanner();
        }
        // 展示广告
        AdvertiseManager.loadAdsInRange(1, 1).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractResponseAction<List<Advertise2>>() {
                    @Override
                    public void accept(final List<Advertise2> ads) {
                        String cachedKey = loadCachedAdKey();
                        requestAds(ads, cachedKey);
                    }
                }, new EmptyErrorAction());
    }

    /**
     * Empty hook called by requestShowAdv before the timer starts; it is protected so a subclass
     * can override it.
     */
    protected void onAdsHidden() {
    }

    /**
     * The free-open check comes first, so it wins over the login state. Only the non-auto-login
     * path requests ads; auto-login goes straight to the fallback.
     */
    @Override
    public void onCreateView() {
        super.onCreateView();
        if (AppHelper.isFreeOpenEnabled(mView.getContext())) {
            isRuAdv = true;
            mView.getAdImage().setOnClickListener(this);
            mView.getMemberView().setVisibility(View.GONE);
            showRuAd();
            subscribeRuAdvUpdate();
        } else if (!AppUtils.isAutoLogin(mView.getContext())) {
            mView.getAdImage().setOnClickListener(this);
            mView.getMemberView().setOnClickListener(this);
            requestShowAdv();
        } else {
            showNoAd();
        }
    }

    /**
     * Looks for a file named after the last URL segment in the capture directory and shows it if
     * present. If the file is absent it shows the bundled banner drawable. Nothing is downloaded
     * here. The other three containers are hidden so that only the image remains.
     */
    private void showRuAd() {
        mView.getAdImage().setScaleType(ImageView.ScaleType.CENTER_CROP);
        String ruAdvBannerUrl = AppHelper.getBannerUrl(mView.getContext());
        LogHelper.info("Alice 俄罗斯广告图片链接地址 ruAdvBannerUrl = " + ruAdvBannerUrl);

        String fileName = StringHelper.getLastSegment(ruAdvBannerUrl);
        String saveDir = ImageDownloader.getCaptureFilePath(mView.getContext(), fileName);
        File downloadedFile = new File(saveDir);

        if (downloadedFile.exists()) {
            ImageLoader.getInstance()
                    .newBuilder(mView.getContext())
                    .load(saveDir)
                    .placeholder(R.drawable.adgroup_banner)
                    .error(R.drawable.adgroup_banner)
                    .into(mView.getAdImage());
        } else {
            mView.getAdImage().setImageResource(R.drawable.adgroup_banner);
        }
        mView.getAdImage().setVisibility(View.VISIBLE);
        mView.getRuianBannerContainer().setVisibility(View.GONE);
        mView.getGdtAdContainer().setVisibility(View.GONE);
        mView.getLzBannerContainer().setVisibility(View.GONE);
    }

    /**
     * Records an analytics event named by the given text; nothing is shown on screen.
     */
    private void showDebugToast(String context){
        Analytics.onEvent(mView.getContext(),context);
    }

    /**
     * Stores adv for later taps and records a show. The image is loaded from the local path when
     * one is set, otherwise from ad_img_url with disk caching, rounded corners of 4 and an error
     * placeholder.
     */
    private void showThirdPartyAd(final Advertise2 adv) {
        advertise = adv;
        LogHelper.info("adv.local="+adv.local + "adv.ad_img_url="+adv.ad_img_url);
        showDebugToast("三基显示");
        AdClickHelper.collectAdShow(adv);

        if (!TextUtils.isEmpty(adv.local)) {
            LogHelper.info("adv.local="+adv.local);
            GlideImageLoader.loadImage(mView.getContext(), adv.local,mView.getAdImage(),
                    new GlideRoundTransform(mView.getContext(), 4), -1, -1);
        } else {
            ImageLoader.getInstance()
                    .newBuilder(mView.getContext())
                    .load(adv.ad_img_url)
                    .diskCache(true)
                    .thumbnail(adv.ad_img_url)
                    .animate(false)
                    .placeholder(R.drawable.icon_error_rectangle)
                    .error(R.drawable.icon_error_rectangle)
                    .roundedCorners(4)
                    .into(mView.getAdImage());
        }
        mView.getAdImage().setVisibility((View.VISIBLE));
        mView.getRuianBannerContainer().setVisibility(View.GONE);
        mView.getGdtAdContainer().setVisibility(View.GONE);
        mView.getLzBannerContainer().setVisibility(View.GONE);
    }

    private void resetAdState() {
    }

    /**
     * Each true emission reloads the free-open banner through showRuAd, so a newly ready image
     * replaces the placeholder; false emissions are ignored.
     */
    private void subscribeRuAdvUpdate() {
        registerSubscription("queryRuAdv",
                AdvertiseManager.isLocalAdReady(mView.getContext())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<Boolean>() {
                            @Override
                            public void onNext(Boolean ruAdvShow) {
                                super.onNext(ruAdvShow);
                                if (ruAdvShow) {
                                    LogHelper.info("俄罗斯广告更新");
                                    showRuAd();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                            }
                        }));
    }

    /**
     * 添加TopOn展示广告
     */
    private void showTopOnBanner() {
        // Shows the container, lazily creates the banner and attaches it again, sets a fresh
        // listener and starts a load on every call.
        LogHelper.info("显示TopOnAd 横幅");
        switchAdView(1);
        ViewGroup container = mView.getGdtAdContainer();
        // The container is emptied first. A view already created is kept in the field and
        // added back here.
        container.removeAllViews();
        // Placement id and screen-width, wrap-content layout params are set only when the view is
        // first created; later calls reuse them.
        if (topOnBannerView == null){
            topOnBannerView = new ATBannerView(mView.getContext());

            topOnBannerView.setPlacementId("YOUR_TOPON_PLACEMENT_ID");
            int width = mView.getContext().getResources().getDisplayMetrics().widthPixels;
            FrameLayout.LayoutParams container_params = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            topOnBannerView.setLayoutParams(container_params);

        }
        container.addView(topOnBannerView);
        // A new listener replaces the previous one each time this method runs.
        topOnBannerView.setBannerAdListener(new ATBannerListener() {
            @Override
            public void onBannerLoaded() {
                //Called when a banner is loaded.
                LogHelper.info("bob TopOnAd 横幅 onBannerLoaded");
            }

            @Override
            public void onBannerFailed(AdError errorCode) {
                LogHelper.info("bob TopOnAd 横幅 onBannerFailed:" + errorCode.getFullErrorInfo());
                //Called when a banner fails to load.
            }

            @Override
            public void onBannerClicked(ATAdInfo entity) {
                LogHelper.info("bob TopOnAd 横幅 onBannerClicked:");
                showDebugToast("TopOn点击");
                //Called when a banner is clicked.
            }

            @Override
            public void onBannerShow(ATAdInfo entity) {
                LogHelper.info("bob TopOnAd 横幅 onBannerShow:");
                showDebugToast("TopOn显示");
                //Called when a banner is shown.
            }

            @Override
            public void onBannerClose(ATAdInfo entity) {
                LogHelper.info("bob TopOnAd 横幅 onBannerClose");
                // On close the view is detached from its parent but the field keeps it, so the
                // next call can add it back.
                if(topOnBannerView != null && topOnBannerView.getParent() != null) {
                    ((ViewGroup) topOnBannerView.getParent()).removeView(topOnBannerView);
                }
                //Called when a banner is closed and destroyed.

            }

            @Override
            public void onBannerAutoRefreshed(ATAdInfo entity) {
                LogHelper.info("bob TopOnAd 横幅 onBannerAutoRefreshed:");
                //Called when a banner is auto refreshed.
            }

            @Override
            public void onBannerAutoRefreshFail(AdError errorCode) {
                LogHelper.info("bob TopOnAd 横幅 onBannerAutoRefreshFail:" + errorCode.getFullErrorInfo());
                //Called when a request of banner auto refresh fails.
            }
        });
        topOnBannerView.loadAd();
    }

}
