/*
 * Fills a banner pager with one page for each ad platform enabled in preferences, and fills each
 * page from a chain of ad sources. Enabled platforms are read once at construction into
 * platformIndexes, which maps each page to a platform key; c() counts the pages and l() builds
 * each one. For each page, l() resets the retry count and calls requestAd, whose callbacks route
 * to an own ad from the ads list, a Google AdView, or showDefaultAd. showDefaultAd and showNextAd
 * call each other, raising the page's retry count until it reaches 4, after which a bundled image
 * is shown. The report methods log request, show and click analytics for each slot.
 */
package com.lanlerio.aqsh.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.github.mzule.activityrouter.router.Routers;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.lanlerio.ad.cache.AdCache;
import com.lanlerio.ad.cache.AdRequestFactory;
import com.lanlerio.aqsh.advertise.AdvertiseManager;
import com.lanlerio.aqsh.callback2.IntCallback;
import com.lanlerio.aqsh.data.entity.Advertise2;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.events.AdvertiseEvent;
import com.lanlerio.aqsh.image.ui.ImageLoader;
import com.lanlerio.aqsh.utils.AdClickHelper;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.aqsh.utils.DeviceUtils;
import com.lanlerio.aqsh.utils.ImageDownloader;
import com.lanlerio.aqsh.utils.image.GlideImageLoader;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.AppUtils;
import com.lanlerio.util.log.LogHelper;
import com.lanlerio.util.PreferenceStore;
import lib.common.stats.Analytics;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdBannerAdapter extends com.shizhefei.view.indicator.c.b {
    private List<Advertise2> ads;
    private Context context;
    private Device device;
    /**
     * Bundled fallback banners. Their count, 5, is also the modulus that folds page positions into
     * slot numbers for analytics and default images.
     */
    private final int[] defaultAdImages = {R.drawable.home_adv_01, R.drawable.home_adv_02, R.drawable.home_adv_03, R.drawable.home_adv_04, R.drawable.home_adv_05};
    /**
     * Google ad unit for each page, indexed directly by page position.
     */
    private final String[] adUnitIds = {"ca-app-pub-0000000000000000/1111111111", "ca-app-pub-0000000000000000/2222222222", "ca-app-pub-0000000000000000/1111111111", "ca-app-pub-0000000000000000/1111111111", "ca-app-pub-0000000000000000/1111111111"};
    /**
     * Attempts made for each page. l() resets an entry to 0, and showDefaultAd stops retrying once
     * it reaches 4; the entry must exist before it is read, because unboxing a missing value
     * throws.
     */
    private Map<Integer, Integer> retryCounts = new HashMap();
    /**
     * Holds one AdView per page, keyed by the page position as a string, so showGoogleAd can reuse
     * it.
     */
    private AdCache adViewCache = new AdCache();
    /**
     * Preference keys checked at construction; their order fixes the platform index stored in
     * platformIndexes.
     */
    private String[] adPlatformKeys = {"sybnone", "sybntwo", "sybnthree"};
    /**
     * Maps a page position to an index in the platform key order. It is filled only for platforms
     * whose config passes the check in loadPlatformConfig.
     */
    private Map<Integer, Integer> platformIndexes = new HashMap();
    /**
     * Number of enabled platforms, from 0 to 3; while loading it is also the next free page
     * position.
     */
    private int itemCount;
    /**
     * Receives the page position when a bundled or own-ad image is clicked.
     */
    private IntCallback clickListener;
    /**
     * When set, page 0 shows the locally downloaded banner instead of requesting ads.
     */
    private boolean offlineMode = false;
    private boolean bannerEnabled = false;
    private Map<String, String> adStringCache = new HashMap();
    private boolean xiaomiDelay;
    private Map<Integer, View> adViewMap = new HashMap();
    /**
     * Read once from isAutoLogin in the constructor; when true, every page goes straight to
     * showDefaultAd.
     */
    private boolean adsBlocked;
    private Map<String, String> adParamCache = new HashMap();

    /**
     * Views of one inflated home_adv_item page; l() stores the holder as the page's tag.
     */
    private class AdViewHolder {
        ImageView bannerImage;
        ImageView tipImage;
        ViewGroup adContainer;
        TextView memberButton;
        FrameLayout bannerContainer;
        View itemView;
        LinearLayout adLogGroup;
    }

    public AdBannerAdapter(Context context, List<Advertise2> ads, Device device, IntCallback clickListener) {
        this.ads = ads;
        this.context = context;
        this.device = device;
        this.clickListener = clickListener;
        PreferenceStore.getInstance(context);
        this.adsBlocked = AppUtils.isAutoLogin(context);
        // Runs in the constructor so itemCount and platformIndexes are set before the pager first
        // asks for the page count.
        loadPlatformConfig(context);
    }

    /**
     * Splits each platform key's config on underscores and gives the next page to that platform
     * when the fourth field is non-empty and not "0". For example, sybnone "a_b_c_1", sybntwo
     * "a_b_c_0" and sybnthree "a_b_c_2" map pages 0 and 1 to indices 0 and 2, and itemCount ends
     * at 2. Empty or short configs are skipped.
     */
    private void loadPlatformConfig(Context context) {
        PreferenceStore ps = PreferenceStore.getInstance(context);
        for (int i = 0; i < this.adPlatformKeys.length; i++) {
            String config = ps.getString(this.adPlatformKeys[i]);
            if (!TextUtils.isEmpty(config)) {
                String[] s = config.split("_");
                if (s.length > 3 && !TextUtils.isEmpty(s[3]) && !"0".equals(s[3])) {
                    this.platformIndexes.put(this.itemCount++, i);
                }
            }
        }
    }

    /**
     * Asks AdvertiseManager which source should fill the page, passing a 1-based slot, and acts on
     * the callback. Source codes 2, 6 and 8 are reported as request types 2, 6 and 7. Any other
     * third-party code repeats the same request once and then falls back to showDefaultAd.
     */
    private void requestAd(final List<Advertise2> advertises, final int position, String config, String placementId, final AdViewHolder holder) {
        AdvertiseManager.showAd(this.context, advertises, position + 1, config, placementId, new AdvertiseManager.AdvertiseCallback() {

            @Override
            public void onThirdPartyAd(int adSource) {
                if (adSource == 2) {
                    AdBannerAdapter.this.reportRequest(position, 2);
                    AdBannerAdapter.this.showTencentAd(holder, position);
                    return;
                }
                if (adSource == 6) {
                    AdBannerAdapter.this.reportRequest(position, 6);
                    AdBannerAdapter.this.showPangleAd(holder, position);
                } else if (adSource == 8) {
                    // Google requests are reported as type 7, the same code reportShow and
                    // reportClick use for Google.
                    AdBannerAdapter.this.reportRequest(position, 7);
                    AdBannerAdapter.this.showGoogleAd(holder, position, config);
                } else {
                    LogHelper.info("统计：海秦");
                    int retryTimes = AdBannerAdapter.this.retryCounts.get(position);
                    // unknown source: retry the request once before falling back
                    if (retryTimes == 0) {
                        LogHelper.info("统计广告下个" + position);
                        // Raising the count to 1 before the recursive call makes a second unknown
                        // result skip this branch.
                        AdBannerAdapter.this.retryCounts.put(position, retryTimes + 1);
                        AdBannerAdapter.this.requestAd(advertises, position, config, placementId, holder);
                        return;
                    }
                    // showDefaultAd sees a count of 1 here and continues the chain through
                    // showNextAd unless auto-login is on.
                    AdBannerAdapter.this.showDefaultAd(holder, position);
                }
            }

            @Override
            public void onInternalAd(int adSource) {
                // Own ad chosen: records a request for a bare Advertise2 that carries only the
                // 1-based slot, then draws the ad from the ads list.
                AdBannerAdapter.this.reportRequest(position, 1);
                Advertise2 advertise = new Advertise2();
                advertise.ad_pos = position + 1;
                AdClickHelper.collectAdRequest(advertise);
                AdBannerAdapter.this.showThirdPartyAd(holder, position);
            }

            @Override
            public void onNoAd() {
                LogHelper.info("------------不显示广告--------------");
                // Goes through showDefaultAd, so the platform retry chain may still try other
                // sources.
                AdBannerAdapter.this.showDefaultAd(holder, position);
            }
        });
    }

    /**
     * Wires a Google AdView's load results back to the page. setAdListener replaces any listener
     * attached when a cached view was shown on an earlier page.
     */
    private void attachAdListener(AdView adView, final int position, final AdViewHolder holder) {
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                LogHelper.info("googleAd------------onAdClicked----------");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                LogHelper.info("googleAd------------onAdFailedToLoad----------" + adError.getMessage());
                // A failed load continues the fallback chain instead of leaving the container
                // empty.
                AdBannerAdapter.this.showDefaultAd(holder, position);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                LogHelper.info("googleAd------------onAdLoaded----------");
                AdBannerAdapter.this.reportShow(position, 7);
                Analytics.logEvent(AdBannerAdapter.this.context, "谷歌显示");
                AdBannerAdapter.this.showMemberButton(holder);
                // The tip image appears only after a successful load.
                holder.tipImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                LogHelper.info("googleAd------------onAdOpened----------");
                AdBannerAdapter.this.reportClick(position, 7);
            }
        });
    }

    /**
     * Logs a click event for slot position % 5, named by type code 1, 7, 6 or 2; other codes log
     * nothing. For example, page 7 with type 7 logs slot 2.
     */
    public void reportClick(int position, int type) {
        int p = this.defaultAdImages.length;
        int pos = position % p;
        if(type == 1) {
            Analytics.logPositionEvent(this.context, "三基点击", pos);
        }else if(type == 7) {
            Analytics.logPositionEvent(this.context, "谷歌点击", pos);
        } else if (type == 6) {
            Analytics.logPositionEvent(this.context, "穿山甲点击", pos);
        } else if (type == 2) {
            Analytics.logPositionEvent(this.context, "腾讯点击", pos);
        }
    }

    /**
     * Uses the same slot folding and type codes as reportClick, for ads that were shown.
     */
    public void reportShow(int position, int type) {
        int p = this.defaultAdImages.length;
        int pos = position % p;
        if(type == 1) {
            Analytics.logPositionEvent(this.context, "三基显示", pos);
        } else if (type == 7) {
            Analytics.logPositionEvent(this.context, "谷歌显示", pos);
        } else if (type == 6) {
            Analytics.logPositionEvent(this.context, "穿山甲显示", pos);
        } else if (type == 2) {
            Analytics.logPositionEvent(this.context, "腾讯显示", pos);
        }
    }

    /**
     * Uses the same slot folding and type codes as reportClick, for ad requests.
     */
    public void reportRequest(int position, int type) {
        int p = this.defaultAdImages.length;
        int pos = position % p;
        if(type == 1) {
            Analytics.logPositionEvent(this.context, "三基请求", pos);
        }else if(type == 7) {
            Analytics.logPositionEvent(this.context, "谷歌请求", pos);
        } else if (type == 6) {
            Analytics.logPositionEvent(this.context, "穿山甲请求", pos);
        } else if (type == 2) {
            Analytics.logPositionEvent(this.context, "腾讯请求", pos);
        }
    }

    /**
     * When set, showGoogleAd shows the bundled image instead of loading a Google ad.
     */
    public void setXiaomiDelay(boolean delay) {
        this.xiaomiDelay = delay;
    }

    /**
     * Puts a Google banner in the ad container, reusing the page's cached AdView when one exists.
     */
    private void showGoogleAd(AdViewHolder holder, int position, String config) {
        if (this.xiaomiDelay) {
            LogHelper.info("小米手机延迟2秒开始显示谷歌广告");
            // Setting the count to 4 makes showDefaultAd skip the retry chain and show the bundled
            // image directly.
            this.retryCounts.put(position, 4);
            showDefaultAd(holder, position);
            return;
        }
        LogHelper.info("显示谷歌广告");
        showChildView(holder, 1);
        // The config's second underscore field must parse as a long; it is handed to the cache
        // together with the view.
        String[] strings = config.split("_");
        View childView = holder.adContainer.getChildAt(0);
        AdView adView = this.adViewCache.getCachedAd(String.valueOf(position));
        if (adView == null) {
            LogHelper.info("googleAd--》生成新的谷歌广告");
            adView = new AdView(this.context);
            // -1 and -2 are the library's full-width and auto-height size values.
            adView.setAdSize(new AdSize(-1, -2));
            adView.setAdUnitId(this.adUnitIds[position]);
            this.adViewCache.cacheAd(adView, String.valueOf(position), Long.parseLong(strings[1]));
        } else {
            LogHelper.info("googleAd--》使用缓存的广告信息");
        }
        // The listener is attached again on each call, so its callbacks update the page and holder
        // passed in this time.
        attachAdListener(adView, position, holder);
        adView.loadAd(AdRequestFactory.buildAdRequest());
        // Removes an AdView left in this container from an earlier call before the new one is
        // added.
        if (!(childView == null || !(childView instanceof AdView))) {
            holder.adContainer.removeView(childView);
            holder.adContainer.removeView(adView);
            LogHelper.info("销毁上个广告View");
        }
        // A cached view may still belong to another page's container, and addView throws for a
        // view that already has a parent.
        if (adView.getParent() != null && ((ViewGroup) adView.getParent()) != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        holder.adContainer.addView(adView);
    }

    /**
     * Makes exactly one of the banner image, ad container and banner container visible, chosen by
     * index 0, 1 or 2. The parameter is a view index, not a page.
     */
    private void showChildView(AdViewHolder holder, int position) {
        View[] views = {holder.bannerImage, holder.adContainer, holder.bannerContainer};
        for (int i = 0; i < 3; i++) {
            View view = views[i];
            if (position == i) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    private void showTencentAd(AdViewHolder holder, int position) {
    }

    private void showPangleAd(AdViewHolder holder, int position) {
    }

    public void setOfflineMode(boolean offlineMode2) {
        this.offlineMode = offlineMode2;
    }

    public void setBannerEnabled(boolean enable) {
        this.bannerEnabled = enable;
    }

    /**
     * Increments the retry count and requests an ad again from the next platform. The platform key
     * is taken from this page's entry in platformIndexes.
     */
    private void showNextAd(final int position, final AdViewHolder holder, final int retryTimes) {
        int i = retryTimes + 1;
        this.retryCounts.put(position, i);
        // nextTime is the count after this attempt; the callbacks below compare against it.
        final int nextTime = i;
        LogHelper.info("显示广告下个" + position);
        PreferenceStore ps = PreferenceStore.getInstance(this.context);
        int index = -1;
        if (this.platformIndexes.containsKey(position)) {
            index = this.platformIndexes.get(position);
        }
        String configKey = "";
        String config = "";
        // Pages missing from platformIndexes keep index -1. Java's % keeps the sign, so -1 % 5 is
        // -1, no branch matches, and the config and key stay empty.
        int position2 = index % this.defaultAdImages.length;
        if (position2 == 0) {
            config = ps.getString("sybnone");
            configKey = "sybnone";
        } else if (position2 == 1) {
            config = ps.getString("sybntwo");
            configKey = "sybntwo";
        } else if (position2 == 2) {
            config = ps.getString("sybnthree");
            configKey = "sybnthree";
        } else if (position2 == 3) {
            config = ps.getString("sybnfour");
            configKey = "sybnfour";
        } else if (position2 == 4) {
            config = ps.getString("sybnfive");
            configKey = "sybnfive";
        }
        final String finalConfig = config;
        // The two trailing flags go to AdvertiseManager unchanged; this path reports no request
        // analytics.
        AdvertiseManager.showAd(this.context, this.ads, position + 1, config, configKey, new AdvertiseManager.AdvertiseCallback() {

            @Override
            public void onThirdPartyAd(int adSource) {
                if (adSource == 2) {
                    AdBannerAdapter.this.showTencentAd(holder, position);
                } else if (adSource == 6) {
                    AdBannerAdapter.this.showPangleAd(holder, position);
                } else if (adSource != 8) {
                    // Any other third-party code goes back through showDefaultAd, which tries
                    // again while the count is below 4.
                    AdBannerAdapter.this.showDefaultAd(holder, position);
                } else {
                    LogHelper.info("google填充：" + nextTime);
                    // On the first retry a Google result is passed over for one more showNextAd,
                    // so Google loads only from the second retry on.
                    if (nextTime == 1) {
                        AdBannerAdapter.this.showNextAd(position, holder, nextTime);
                    } else {
                        AdBannerAdapter.this.showGoogleAd(holder, position, finalConfig);
                    }
                }
            }

            @Override
            public void onInternalAd(int adSource) {
                AdBannerAdapter.this.showThirdPartyAd(holder, position);
            }

            @Override
            public void onNoAd() {
                LogHelper.info("------------不显示广告--------------");
                AdBannerAdapter.this.showDefaultAd(holder, position);
            }
        }, true, false);
    }

    /**
     * Reports one page when no platform is enabled, so the banner still has a page to show.
     */
    @Override
    public int c() {
        int i = this.itemCount;
        if (i == 0) {
            return 1;
        }
        return i;
    }

    /**
     * Destroys the object handed back for a removed page when it is a Google AdView.
     */
    @Override
    protected void g(ViewGroup container, int position, Object object) {
        super.g(container, position, object);
        LogHelper.info("-------------destroyItem--------------");
        if (object instanceof AdView) {
            LogHelper.info("-------------清理谷歌广告--------------");
            ((AdView) object).destroy();
        }
    }

    /**
     * Builds one page: inflates the layout, starts on the banner image, then either loads the
     * offline banner for page 0 or starts the ad request chain.
     */
    @Override
    public View l(final int position, View convertView, ViewGroup container) {
        View itemLayout = LayoutInflater.from(this.context).inflate(R.layout.home_adv_item, container, false);
        AdViewHolder holder = new AdViewHolder();
        holder.itemView = itemLayout.findViewById(R.id.adv_item);
        holder.bannerImage = (ImageView) itemLayout.findViewById(R.id.iv_banner_adv);
        holder.tipImage = (ImageView) itemLayout.findViewById(R.id.iv_tip_banner_adv);
        holder.adContainer = (ViewGroup) itemLayout.findViewById(R.id.viewgroup_gdtadv);
        holder.bannerContainer = (FrameLayout) itemLayout.findViewById(R.id.ruian_banner_container);
        holder.memberButton = (TextView) itemLayout.findViewById(R.id.tv_open_member);
        holder.adLogGroup = (LinearLayout) itemLayout.findViewById(R.id.group_adlog);
        itemLayout.setTag(holder);
        holder.adLogGroup.setVisibility(View.GONE);
        showChildView(holder, 0);
        String config = "";
        PreferenceStore ps = PreferenceStore.getInstance(this.context);
        // Only page 0 in offline mode takes the local banner branch; every other page goes through
        // the ad chain.
        if (position != 0 || !this.offlineMode) {
            holder.bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);
            if (this.adsBlocked) {
                LogHelper.info("------------不允许显示广告-------------" + position);
                showDefaultAd(holder, position);
            } else {
                // Pages missing from platformIndexes fall back to platform index 0.
                int index = 0;
                if (this.platformIndexes.containsKey(position)) {
                    index = this.platformIndexes.get(position);
                }
                // Defaults to sybntwo because the index-1 branch leaves the key unchanged.
                String pkey = "sybntwo";
                int tmpIndex = index % this.defaultAdImages.length;
                if (tmpIndex == 0) {
                    config = ps.getString("sybnone");
                    pkey = "sybnone";
                } else if (tmpIndex == 1) {
                    config = ps.getString("sybntwo");
                } else if (tmpIndex == 2) {
                    config = ps.getString("sybnthree");
                    pkey = "sybnthree";
                } else if (tmpIndex == 3) {
                    config = ps.getString("sybnfour");
                    pkey = "sybnfour";
                } else if (tmpIndex == 4) {
                    config = ps.getString("sybnfive");
                    pkey = "sybnfive";
                } else {
                    pkey = "";
                }
                // Set before requestAd because its callbacks and showDefaultAd read this entry.
                this.retryCounts.put(position, 0);
                // Passes at most one ad: the entry at this page in the ads list, if it exists and
                // is not null.
                List<Advertise2> ads2 = new ArrayList<>();
                if (position < this.ads.size()) {
                    Advertise2 adv = this.ads.get(position);
                    if (adv != null) {
                        ads2.add(adv);
                    }
                }
                requestAd(ads2, position, config, pkey, holder);
            }
        } else {
            holder.bannerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.memberButton.setVisibility(View.GONE);
            holder.tipImage.setVisibility(View.GONE);
            holder.adContainer.setVisibility(View.GONE);
            // The file name is the last segment of the banner URL, looked up where a download
            // would have saved it; without that file the bundled banner is used.
            String ruAdvBannerUrl = AppHelper.getBannerUrl(this.context);
            LogHelper.debug("HuaMing 俄罗斯广告图片链接地址 ruAdvBannerUrl = " + ruAdvBannerUrl);
            String ruAdvBannerFileName = StringHelper.getLastSegment(ruAdvBannerUrl);
            String ruAdvBannerFileLocatePath = ImageDownloader.getCaptureFilePath(this.context, ruAdvBannerFileName);
            if (new File(ruAdvBannerFileLocatePath).exists()) {
                ImageLoader.getInstance().newBuilder(this.context).load(ruAdvBannerFileLocatePath).error(R.drawable.adgroup_banner).fallback(R.drawable.adgroup_banner).into(holder.bannerImage);
            } else {
                holder.bannerImage.setImageResource(R.drawable.adgroup_banner);
            }
            Analytics.logPositionEvent(this.context, "俄罗斯广告显示", position);
            Analytics.logEvent(this.context, "俄罗斯广告显示");
            // A click opens the browser at a URL built from the device id and sends an advertise
            // reset event.
            holder.bannerImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String rfreeUrl = StringHelper.buildRfreeUrl(AdBannerAdapter.this.device.did, AdBannerAdapter.this.context);
                    LogHelper.debug("HuaMing 拼接俄罗斯广告链接地址url = " + rfreeUrl);
                    DeviceUtils.openBrowser(AdBannerAdapter.this.context, rfreeUrl);
                    AdvertiseEvent.sendAdvertiseReset();
                }
            });
        }
        // The page adds itself to the container before it is returned.
        container.addView(itemLayout);
        return itemLayout;
    }

    /**
     * Reuses the given indicator view and inflates a new one only when none is passed.
     */
    @Override
    public View m(int position, View convertView, ViewGroup container) {
        if (convertView == null) {
            return LayoutInflater.from(this.context).inflate(R.layout.indicator, container, false);
        }
        return convertView;
    }

    /**
     * Shows the banner image, then either moves on to the next platform or loads the bundled
     * image. If every source falls back, a page starting at 0 passes through counts 1, 2, 3 and 4
     * in showNextAd before the image appears.
     */
    private void showDefaultAd(final AdViewHolder holder, final int position) {
        showChildView(holder, 0);
        holder.bannerImage.setClickable(true);
        // try the next configured platform until the retry limit is reached
        if (!AppUtils.isAutoLogin(this.context) && this.retryCounts.get(position).intValue() < 4) {
            showNextAd(position, holder, this.retryCounts.get(position).intValue());
            return;
        }
        LogHelper.info("----------------显示默认广告-------------- " + position);
        int[] iArr = this.defaultAdImages;
        // For example, page 6 gets the second bundled image, since 6 % 5 is 1.
        int imagedId = iArr[position % iArr.length];
        ImageLoader.getInstance().newBuilder(this.context).placeholder(imagedId).diskCache(false).centerCrop(true).error(imagedId).fallback(imagedId).into(holder.bannerImage);
        // A click on the bundled image passes the page to clickListener, if one was given.
        holder.bannerImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AdBannerAdapter.this.clickListener != null) {
                    AdBannerAdapter.this.clickListener.onResult(position);
                }
            }
        });
        holder.memberButton.setVisibility(View.GONE);
        holder.tipImage.setVisibility(View.GONE);
        holder.adContainer.setVisibility(View.GONE);
    }

    /**
     * Shows the own ad at this page from the ads list, falling back to showDefaultAd when the list
     * is null, too short, or holds null at that index.
     */
    private void showThirdPartyAd(AdViewHolder holder, final int position) {
        List<Advertise2> list = this.ads;
        if (list == null || list.size() <= position) {
            showDefaultAd(holder, position);
            return;
        }
        final Advertise2 adElement = this.ads.get(position);
        if (adElement != null) {
            holder.bannerImage.setVisibility(View.VISIBLE);
            holder.adContainer.setVisibility(View.GONE);
            holder.tipImage.setVisibility(View.VISIBLE);
            holder.memberButton.setVisibility(View.VISIBLE);
            reportShow(position, 1);
            Analytics.logEvent(this.context, "三基显示");
            AdClickHelper.collectAdShow(adElement);
            // Uses the locally saved image, and the remote URL only when local is empty.
            String imgPath = TextUtils.isEmpty(adElement.local) ? adElement.ad_img_url : adElement.local;
            LogHelper.info("adv.local=" + imgPath);
            Context context2 = this.context;
            ImageView imageView = holder.bannerImage;
            int[] iArr = this.defaultAdImages;
            // The page's bundled image serves as both the placeholder and the error image.
            GlideImageLoader.loadImage(context2, imgPath, imageView, null, iArr[position], iArr[position]);
            holder.bannerImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (AdBannerAdapter.this.clickListener != null) {
                        AdBannerAdapter.this.clickListener.onResult(position);
                    }
                }
            });
            showMemberButton(holder);
        } else {
            showDefaultAd(holder, position);
        }
    }

    /**
     * Acts only when isLiXianShown is true: it shows the member button, which opens the buyMember
     * route. Otherwise the button keeps its current visibility.
     */
    private void showMemberButton(AdViewHolder holder) {
        if (AppUtils.isLiXianShown(this.context)) {
            holder.memberButton.setVisibility(View.VISIBLE);
            holder.memberButton.setText(R.string.member_remove_adv);
            holder.memberButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = Routers.resolve(AdBannerAdapter.this.context, "SecurityGuard://buyMember");
                    AdBannerAdapter.this.context.startActivity(intent);
                }
            });
        }
    }
}
