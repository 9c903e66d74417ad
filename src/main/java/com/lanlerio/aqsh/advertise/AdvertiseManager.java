/*
 * Decides which advertisement, if any, an ad position should show, and keeps the local
 * advertisement cache in step with the server. showAd parses an underscore-separated configuration
 * key and applies the registration-hours and daily-cap gates. It then rotates through the platform
 * tokens with chooseAdIndex and, for the token resolveAdPos maps to 1, through that position's
 * cached ads with nextSgIndex, reporting the outcome through AdvertiseCallback. All cursors and
 * counters live in PreferenceStore under keys built from advertiseKey2 or adPos, so they persist
 * between calls. loadAdvertise replaces the LocalAdvertiseQuery table from the server,
 * isLocalAdReady prepares the banner image file and loadAdsInRange reads cached ads by position.
 */
package com.lanlerio.aqsh.advertise;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.exception.ErrorCodeException;
import com.lanlerio.aqsh.data.entity.Advertise2;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.events.AdvertiseActionEvent;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.aqsh.utils.ImageDownloader;
import com.lanlerio.aqsh.utils.ParseUtils;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.securitysdk.response.FindAdInfoNewResponse;
import com.lanlerio.util.AppUtils;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;

import app.api.ApiClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * <p/>
 * 管理广告加载
 * 显示广告。
 */
public class AdvertiseManager {

    /**
     * Every showAd call that does not throw ends in exactly one of these methods. onThirdPartyAd
     * gets the platform index chosen by chooseAdIndex (for example 8 or 14), and onInternalAd gets
     * the position of the chosen item within the cached ads of that ad position.
     */
    public interface AdvertiseCallback {
        // 显示第三方广告
        void onThirdPartyAd(int advertise);

        // 无广告
        void onNoAd();

        // 显示自营广告
        void onInternalAd(int index);
    }

    /**
     * @param ads 本地缓存的广告列表
     * @param adPos 广告位
     * @param advertiseKey 广告位－分组对应的key
     * @param callback 广告结果回调
     */
    public static void showAd(Context context, @Nullable List<Advertise2> ads, int adPos, String advertiseKey, String advertiseKey2, @NonNull AdvertiseCallback callback) {
        // Uses the plain layout, with platform tokens from index 4, and the shared
        // ADV_CHOOSE_INDEX cursor.
        showAd(context, ads, adPos, advertiseKey, advertiseKey2, callback, false, false);
    }

    /**
     * 显示广告，每次显示时，重置下一次轮询的 index
     */
    public static void showAdResetNext(Context context, @Nullable List<Advertise2> ads, int adPos, String advertiseKey, String advertiseKey2, @NonNull AdvertiseCallback callback, boolean specialFillAd) {
        // Setting the cursor to -1 makes its next advance in chooseAdIndex land on 0, the first
        // platform token; only calls with specialFillAd true read that cursor.
        PreferenceStore.getInstance(context).putInt2(advertiseKey2 + "ADV_CHOOSE_INDEX_NEXT", -1);
        showAd(context, ads, adPos, advertiseKey, advertiseKey2, callback, specialFillAd, false);
    }


    /**
     * Same as showAd but with isNewUser true, which reads the registration-hours threshold from
     * index 3 and shifts the switch to index 4 and the tokens to index 5.
     */
    public static void showAdWithRegCheck(Context context, @Nullable List<Advertise2> ads, int adPos, String advertiseKey, String advertiseKey2, @NonNull AdvertiseCallback callback, boolean specialFillAd) {
        showAd(context, ads, adPos, advertiseKey, advertiseKey2, callback, specialFillAd, true);
    }

    /**
     * advertiseKey is "_"-separated: [0] type for fill mode, [2] daily cap, [3] switch, [4..]
     * platform tokens. Example: "2_0_3_1_zygg_gggg" gives a cap of 3, switch 1 and platforms zygg
     * and gggg. With specialFillAd the platform is taken from the _NEXT cursor, which a caller
     * moving on to the next platform sets first; isNewUser is the registration-check layout of
     * showAdWithRegCheck.
     */
    public static void showAd(Context context, @Nullable List<Advertise2> ads, int adPos, String advertiseKey, String advertiseKey2, @NonNull AdvertiseCallback callback, boolean specialFillAd, boolean isNewUser) {
        // Runs before any check, so even a call that ends in onNoAd performs it.
        AppHelper.initTopOnIfNeeded();
        boolean hasDedicatedAd = false;
        //广告位配置，key字符串
        String advList = advertiseKey;
        // An empty or null key means the position is not configured, so no ad is shown.
        if (TextUtils.isEmpty(advList)) {
            callback.onNoAd();
            return;
        }
        String[] params = advList.split("_");
        int start_index_of_platform;
        // In the registration-check layout index 3 holds the hours threshold, which pushes the
        // switch and the platform tokens one place right.
        if (isNewUser) {
            start_index_of_platform = 5;
        } else {
            start_index_of_platform = 4;
        }

        // A position whose advertiseKey2 contains one of these banner markers shows only internal
        // ads whenever any ads are cached, skipping the switch check below; the key still needs at
        // least start_index_of_platform fields, so params[0] to params[3] read later exist.
        if (!specialFillAd && ads != null && ads.size() > 0 && (advertiseKey2.contains("sybn") || advertiseKey2.contains("yejbn") || advertiseKey2.contains("qzbn") || advertiseKey2.contains("taskcenterbn"))) {
            if (params.length >= start_index_of_platform) {
                hasDedicatedAd = true;
            } else {
                LogHelper.info(advertiseKey2 + "配置格式出错:" + advertiseKey);
                callback.onNoAd();
                return;
            }
        }

        //没有广告平台
        int platform_index = start_index_of_platform - 1;
        // Without a dedicated ad the key needs at least one platform token and a positive switch.
        // For "2_0_3_1" there is no field after index 3, so onNoAd; "2_0_3_0_zygg" has a token but
        // switch 0, so also onNoAd.
        if (!hasDedicatedAd && (params.length <= start_index_of_platform || ParseUtils.parseIntOrZero(params[platform_index]) <= 0)) {
            LogHelper.info(advertiseKey2 + "没有广告平台:" + advertiseKey);
            callback.onNoAd();
            return;
        }

        if (isNewUser) {
            int reg_hours_need_show_ad_1_gb = ParseUtils.parseIntOrZero(params[3]);
            User currentUser = AQSHApplication.getInstance().getCurrentUser();
            // Users registered fewer hours than the threshold in params[3] get no ad.
            if (reg_hours_need_show_ad_1_gb > currentUser.reg_hours) {
                LogHelper.info("注册时间小于新用户注册免广告时间：" + reg_hours_need_show_ad_1_gb + ",user.reg_hours:" + currentUser.reg_hours);
                callback.onNoAd();
                return;
            }
        }

        PreferenceStore store = PreferenceStore.getInstance(context);
        // The daily cap applies only where isMainPosition holds; params[2] is the cap, and 0 or a
        // non-number disables it.
        if (isMainPosition(adPos)) {
            //每天最多显示广告的次数
            int daliyAdsCount = ParseUtils.parseIntOrZero(params[2]);
            if (daliyAdsCount > 0) {
                long lastAdvShowDate = store.getLongOr(advertiseKey2 + "LAST_ADV_SHOW_DATE", 0);//上次显示广告的时间
                boolean isToday = DateUtils.isToday(lastAdvShowDate);
                int ADV_SHOW_COUNT = 0;//已经显示广告的次数
                // A stored date from an earlier day resets the counter to 0 and stamps the current
                // time, so the first check of each day starts the count; the counter itself only
                // grows when an ad is actually chosen below.
                if (isToday) {
                    ADV_SHOW_COUNT = store.getIntOr(advertiseKey2 + "ADV_SHOW_COUNT", 0);
                } else {
                    store.putInt2(advertiseKey2 + "ADV_SHOW_COUNT", 0);
                    store.putLong2(advertiseKey2 + "LAST_ADV_SHOW_DATE", System.currentTimeMillis());
                }

                // Example: cap 3 and a stored count of 3 today skips the ad.
                if (ADV_SHOW_COUNT >= daliyAdsCount) {
                    LogHelper.info("-----------当天广告最多显示次数已达到，跳过显示广告----------");
                    callback.onNoAd();
                    return;
                }
            }
        }

        // Only cached ads whose ad_pos matches this position count as internal stock; a null ads
        // list leaves adsWithSamePos null, which nextSgIndex treats as empty.
        List<Advertise2> adsWithSamePos = null;
        if (ads != null) {
            adsWithSamePos = new ArrayList<>(ads.size());
            for (int i = 0; ads != null && i < ads.size(); i++) {
                Advertise2 advertise = ads.get(i);
                if (advertise != null && advertise.ad_pos == adPos) {
                    adsWithSamePos.add(advertise);
                }
            }
        }

        // Same value as start_index_of_platform: 4, or 5 in the registration-check layout.
        int platform_index_int = 4;
        if (isNewUser) {
            platform_index_int = 5;
        }
        // The index shown last time is what chooseAdIndex falls back to when a token is not
        // recognised; it is -1 when nothing was shown yet.
        int lastAdvShowIndex = store.getIntOr("ADV_SHOW_INDEX_" + advertiseKey2, -1);
        int platforms_length = 0;//广告平台个数
        String[] venders;
        // A dedicated ad replaces the configured tokens with the single token resolveAdPos maps to
        // 1. Otherwise the check above guarantees at least one token, so venders is never empty
        // and chooseAdIndex can index it.
        if (hasDedicatedAd) {
            platforms_length = 1;
        } else {
            platforms_length = params.length - platform_index_int;
        }
        venders = new String[platforms_length];
        if (hasDedicatedAd) {
            venders[0] = "zygg";
            LogHelper.info("banner有自营广告:" + advertiseKey2);
        } else {
            for (int i = 0; i < platforms_length; i++) {
                venders[i] = params[i + platform_index_int];
            }
        }
        // params[0] decides, through AppUtils.isType2, whether the first choice uses fill mode.
        int adPosition = ParseUtils.parseIntOrZero(params[0]);
        // 第一次获取本次应该显示的 广告索引。
        int show_index = chooseAdIndex(store, lastAdvShowIndex, true, venders, advertiseKey2, specialFillAd, adPosition);
        // With several platforms each try asks nextSgIndex whether the chosen platform has stock
        // and, if not, advances to the next platform, for at most platforms_length tries. Example
        // with tokens zygg and gggg, a cursor of -1 outside fill mode and no cached ads here: the
        // first choice resolves to 1, nextSgIndex returns -1, the next choice resolves to 8,
        // nextSgIndex returns 0, and onThirdPartyAd(8) follows.
        if (platforms_length > 1) {// 多平台轮询
            boolean show = false;
            int next_show_index = 0;
            for (int i = 0; i < platforms_length && show_index >= 0; i++) {
                next_show_index = nextSgIndex(store, adsWithSamePos, adPos, show_index);
                if (next_show_index >= 0) {
                    show = true;
                    break;
                } else {// 当前平台没有可用广告，取下一个平台
                    show_index = chooseAdIndex(store, show_index, false, venders, advertiseKey2, specialFillAd, adPosition);
                }
            }
            // Persisting show_index makes it the fallback for the next call, and the daily counter
            // is bumped only here, after a choice succeeds.
            if (show) {
                // 成功找到需要显示的广告，缓存!!!
                store.putInt2("ADV_SHOW_INDEX_" + advertiseKey2, show_index);
                if (isMainPosition(adPos)) {
                    int adShowCount = store.getInt(advertiseKey2 + "ADV_SHOW_COUNT");
                    adShowCount++;
                    store.putInt2(advertiseKey2 + "ADV_SHOW_COUNT", adShowCount);
                }

                if (show_index == 1) {
                    LogHelper.info("-----------显示三基广告----------");
                    // The material cursor advances only when internal ads are really shown, so a
                    // platform skipped for lack of stock keeps its position.
                    store.putInt2("ADV_SG_SHOW_INDEX_" + adPos, next_show_index);
                    callback.onInternalAd(next_show_index);
                } else {
                    LogHelper.info("-----------显示第三方广告----------" + show_index);
                    callback.onThirdPartyAd(show_index);
                }
            } else {
                // 轮询不到库存广告，无广告
                callback.onNoAd();
            }
        } else {// 固定显示某一个广告
            // With one platform there is no fallback: the single token either has stock or the
            // call ends in onNoAd. The stored index and the daily counter are updated the same way
            // in both branches.
            int next_show_index = nextSgIndex(store, adsWithSamePos, adPos, show_index);
            if (next_show_index >= 0) {
                store.putInt2("ADV_SHOW_INDEX_" + advertiseKey2, show_index);
                if (show_index == 1) {
                    if (isMainPosition(adPos)) {
                        int adShowCount = store.getInt(advertiseKey2 + "ADV_SHOW_COUNT");
                        adShowCount++;
                        store.putInt2(advertiseKey2 + "ADV_SHOW_COUNT", adShowCount);
                    }
                    LogHelper.info("-----------显示三基广告----------");
                    store.putInt2("ADV_SG_SHOW_INDEX_" + adPos, next_show_index);
                    callback.onInternalAd(next_show_index);
                } else {
                    if (isMainPosition(adPos)) {
                        int adShowCount = store.getInt(advertiseKey2 + "ADV_SHOW_COUNT");
                        adShowCount++;
                        store.putInt2(advertiseKey2 + "ADV_SHOW_COUNT", adShowCount);
                    }

                    LogHelper.info("-----------显示第三方广告----------" + show_index);
                    callback.onThirdPartyAd(show_index);
                }
            } else {
                callback.onNoAd();
            }
        }
    }

    /**
     * 是否是需要统计每日显示次数的广告位
     */
    private static boolean isMainPosition(int adPos) {
        // Returns true only for position 0, so the daily cap and show counter touch only that
        // position.
        if (adPos == 0 || adPos == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取新的索引下的，要哪一个平台的广告。
     *
     * @param advertises 本地广告列表
     * @param index      要获取的索引
     */
    private static int nextSgIndex(PreferenceStore store, @Nullable List<Advertise2> advertises, int adPos, int index) {
        // Only index 1 needs local stock; it returns the next item to show among this position's
        // cached ads, or -1 when there are none. Any other platform index returns 0, meaning the
        // platform is always considered available.
        if (index == 1) {
            // 获取本条广告的 下一素材
            int size = advertises == null ? 0 : advertises.size();
            if (size == 0) {
                return -1;
            } else {
                // The cursor is read but not written here; showAd saves it only after showing.
                // Example: 3 ads and a stored cursor of 2 gives 3, which wraps to 0; no stored
                // cursor (-1) gives 0.
                int sg_index = store.getIntOr("ADV_SG_SHOW_INDEX_" + adPos, -1);
                sg_index++;
                if (sg_index >= size) {
                    sg_index = 0;
                }
                sg_index = sg_index % size;
                return sg_index;
            }
        } else {
            return 0;
        }
    }

    /**
     * 按配置轮询确定本次要显示的广告平台索引
     *
     * @param lastChooseIndex 平台标识无法识别时返回的索引
     * @param every_use       为 true 时可走填充模式
     * @param preStr          广告平台标识列表
     * @param advertiseKey2   缓存 key 前缀
     * @param needNext        为 true 时使用 advertiseKey2 + "ADV_CHOOSE_INDEX_NEXT" 缓存，否则使用 advertiseKey2 + "ADV_CHOOSE_INDEX"
     * @param advertType      广告配置第一位，用于判断是否走填充模式
     */
    private static int chooseAdIndex(PreferenceStore store, int lastChooseIndex, boolean every_use, String[] preStr, String advertiseKey2, boolean needNext, int advertType) {
        //这里判断广告填充的逻辑
        if (every_use && AppUtils.isType2(advertType) && !needNext) {
            // Fill mode, only on the first choice of a call and only when the _NEXT cursor is not
            // in use: resolves the first platform token without moving any cursor, so each such
            // call starts from that token, and later tries in showAd use the ADV_CHOOSE_INDEX
            // rotation.
            LogHelper.info("填充模式");
            if (preStr.length >= 1) {

                return resolveAdPos(lastChooseIndex, preStr[0], advertiseKey2);
            }

            return lastChooseIndex;
        } else {
            // Round-robin cursor stored per advertiseKey2, kept separately for the _NEXT and plain
            // variants. With 3 tokens the stored value goes -1 to 0, 0 to 1, 1 to 2 and 2 back to
            // 0; a stored value past the end also wraps to 0.
            int cache = -1;
            if (needNext) {
                cache = store.getIntOr(advertiseKey2 + "ADV_CHOOSE_INDEX_NEXT", -1);

            } else {
                cache = store.getIntOr(advertiseKey2 + "ADV_CHOOSE_INDEX", -1);

            }

            if (cache < preStr.length - 1) {
                cache++;
            } else {
                cache = 0;
            }
            // The cursor is saved before the token is resolved, so an unrecognised token still
            // uses up its turn.
            if (needNext) {
                store.putInt2(advertiseKey2 + "ADV_CHOOSE_INDEX_NEXT", cache);
            } else {
                store.putInt2(advertiseKey2 + "ADV_CHOOSE_INDEX", cache);
            }


            return resolveAdPos(lastChooseIndex, preStr[cache], advertiseKey2);
        }
    }

    /**
     * Copies the local path onto the first new ad with the same image URL; later ads with that URL
     * keep theirs.
     */
    private static void copyLocalPath(Advertise2 advSQL, List<Advertise2> newAdvs) {
        for (int i = 0; i < newAdvs.size(); i++) {
            Advertise2 advInList = newAdvs.get(i);
            if (advSQL.ad_img_url.equals(advInList.ad_img_url)) {
                //设置对应的广告的本地地址
                advInList.local = advSQL.local;
                LogHelper.info("ad.local=" + advSQL.local);
                break;
            }
        }
    }

    /**
     * 将广告平台标识转换为对应的索引，无法识别时返回 pre
     */
    public static int resolveAdPos(int pre, String adv, String advKey) {
        // Maps a platform token to the index showAd and AdvertiseCallback use; only the token
        // mapped to 1 is backed by cached ads, and several tokens share 8. An unknown token
        // returns pre, which in showAd is the previous index, so an unknown first token with no
        // earlier show gives -1 and ends the rotation.
        if ("zygg".equals(adv)) {
            //自营广告
            return 1;
        } else if ("gggg".equals(adv)) {
            return 8;
        } else if ("csjgg".equals(adv)) {
            return 8;
        } else if ("txgg".equals(adv)) {
            return 8;
        } else if ("topongg".equals(adv)) {
            return 14;
        }
        return pre;
    }

    /**
     * Passes the statistics to ApiClient.submitAdvertiseStat unchanged and returns its observable
     * without choosing a scheduler.
     */
    public static Observable<BaseResponse> reportAd(String loginName, String deviceId, Advertise2 advertise, int openType, int dataType, double longitude, double latitude, String errorMessage) {
        return ApiClient.submitAdvertiseStat(loginName, deviceId, advertise, openType, dataType, longitude, latitude, errorMessage);
    }

    /**
     * Disabled unless there are at least 6 fields and params[4], the switch position of the
     * registration-check layout, is a positive number. Example: "2_0_3_1_1_zygg" is enabled,
     * "2_0_3_1_0_zygg" disabled.
     */
    public static boolean isAdDisabled(String[] adParams) {
        return !(adParams.length > 5
                && ParseUtils.parseIntOrZero(adParams[4]) > 0);
    }

    /**
     * Returns the first ad at the position, or null when none matches or ads is null.
     */
    public static Advertise2 findAdByPos(int ad_pos, List<Advertise2> ads) {
        if (null != ads) {
            for (Advertise2 ad : ads) {
                if (ad_pos == ad.ad_pos)
                    return ad;
            }
        }
        return null;
    }

    /**
     * 从服务器加载广告列表并缓存到本地
     */

    public static Observable<List<Advertise2>> loadAdvertise(User user, final String loginKey) {
        // Fetches the ad list on the io scheduler and turns the response into the new local cache.
        // Status 2 clears the cache and emits an empty list, status 1 emits the data with
        // coordinates zeroed, and any other status throws ErrorCodeException, which reaches the
        // subscriber's onError.
        return ApiClient.getAdInfo(396, user.loginname, loginKey)
                .map(new Func1<FindAdInfoNewResponse, List<Advertise2>>() {
                    @Override
                    public List<Advertise2> call(FindAdInfoNewResponse findAdInfoNewResponse) {
                        if (findAdInfoNewResponse.status == 2) {
                            //表示无广告，需要删除当前缓存的广告
                            LogHelper.info("------------无广告，清楚缓存广告-----------");


                            new LocalAdvertiseQuery().deleteAll();
                            return new ArrayList<>();
                        } else if (findAdInfoNewResponse.status != 1) {
                            throw new ErrorCodeException("---------查询广告异常--------");
                        } else {
                            for (int i = 0; i < findAdInfoNewResponse.data.size(); i++) {
                                findAdInfoNewResponse.data.get(i).latitude = 0;
                                findAdInfoNewResponse.data.get(i).longitude = 0;
                            }
                            return findAdInfoNewResponse.data;
                        }

                    }

                })
                .map(new Func1<List<Advertise2>, List<Advertise2>>() {
                    @Override
                    public List<Advertise2> call(List<Advertise2> advertise2s) {
                        // An empty result leaves the old cache untouched. Otherwise local paths of
                        // already-downloaded cached ads are copied onto new ads with the same
                        // image URL before the table is replaced, so those images are not fetched
                        // again; deleting first would lose the paths.
                        if (advertise2s.size() > 0) {
                            LocalAdvertiseQuery advertiseQuery = new LocalAdvertiseQuery();
                            List<Advertise2> localAdvs = advertiseQuery.getLocalAds();


                            LogHelper.info("localAdvs.size=" + localAdvs.size());


                            for (int i = 0; i < localAdvs.size(); i++) {
                                Advertise2 advertise2 = localAdvs.get(i);
                                copyLocalPath(advertise2, advertise2s);
                            }


                            advertiseQuery.deleteAll();//删除旧的广告数据
                            advertiseQuery.saveAll(advertise2s);

                            // Every new ad still without a local path gets an open event through
                            // AdvertiseActionEvent; ads that kept a path are only logged.
                            for (Advertise2 advSQL : advertise2s) {
                                if (TextUtils.isEmpty(advSQL.local)) {
                                    LogHelper.info("----------------广告需要下载:title-------" + advSQL.title + "-----id:" + advSQL.id);
                                    AdvertiseActionEvent.sendAdvertiseOpen(advSQL);
                                } else {
                                    LogHelper.info("-----广告已下载------");
                                }
                            }

                        }
                        return advertise2s;
                    }
                })
                .subscribeOn(Schedulers.io());
    }


    /**
     * 加载本地广告资源的可用性
     *
     * @param c 上下文
     */
    public static Observable<Boolean> isLocalAdReady(Context c) {
        // Observable.just evaluates AppHelper.getBannerUrl at once on the calling thread; only the
        // file checks and downloads below run on the io scheduler. Emits true when a banner image
        // file is in place, and false for an empty URL or file name.
        return Observable.just(AppHelper.getBannerUrl(c))
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String url) {
                        Context context = c;
                        boolean ret = false;
                        if (!TextUtils.isEmpty(url)) {
                            String filename = StringHelper.getLastSegment(url);
                            if (!TextUtils.isEmpty(filename)) {
                                // While the URL is unchanged an existing file is reused, and the
                                // image is downloaded only when the file is not there.
                                if (!AppHelper.isBannerUrlUpdated(context)) {//URL没有更新过
                                    String escape_filename = ImageDownloader.getCaptureFilePath(context, filename);

                                    // 如果没有下载，下载后再加载
                                    File file = new File(escape_filename);
                                    if (file.exists() || ImageDownloader.downloadImage(url, context, filename)) {
                                        ret = true;
                                    }
                                } else {
                                    // 比较远程文件长度与文件名，一致时再下载
                                    long size = ImageDownloader.getRemoteFileLength(url);
                                    if (size == Long.valueOf(filename)) {
                                        ret = true;
                                    }

                                    if (ret) {
                                        //下载
                                        ret = ImageDownloader.downloadImage(url, context, filename);
                                    }
                                }
                            } else {
                                LogHelper.debug("Dev 解析俄罗斯广告图片名为空，不加载广告图片");
                            }

                        }
                        return ret;
                    }
                })
                .subscribeOn(Schedulers.io());
    }


    public static Observable<List<Advertise2>> loadAdsInRange(final int start, final int end) {
        // Reads the whole cached table on the subscriber's thread, since no scheduler is set, and
        // keeps ads whose ad_pos lies in start..end inclusive. A null or empty table is emitted as
        // findAll returned it.
        return Observable.just(start).map(new Func1<Integer, List<Advertise2>>() {
            @Override
            public List<Advertise2> call(Integer aLong) {
                LocalAdvertiseQuery query = new LocalAdvertiseQuery();
                List<Advertise2> ads = query.findAll();
                if (ads == null || ads.isEmpty()) {

                } else {
                    List<Advertise2> advertise2s = new ArrayList<>();
                    for (Advertise2 advertise2 : ads) {
                        if (advertise2.ad_pos >= aLong && advertise2.ad_pos <= end) {
                            advertise2s.add(advertise2);
                        }
                    }
                    return advertise2s;
                }
                return ads;
            }
        });
    }
}
