/*
 * Caches one AdView per position key for a limited time, in three maps kept in step by the same
 * key. cacheAd destroys any view already stored under the key, then records the new view, its
 * lifetime and the current time. getCachedAd returns the view only while its age in whole seconds
 * is below that lifetime; otherwise it removes all three entries and returns null.
 */
package com.lanlerio.ad.cache;

import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告缓存，保存一些结果，避免之后重新加载
 *
 */

public class AdCache {
    private Map<String, AdView> adViews = new HashMap<>();
    private Map<String, Long> createTimes = new HashMap<>();
    private Map<String, Long> lifetimes = new HashMap<>();

    public void cacheAd(AdView adView, String pos, long lifetime) {
        if (adViews.containsKey(pos)) {
            AdView obj = adViews.remove(pos);
            if (obj != null) {
                obj.destroy();
            }
        }

        adViews.put(pos, adView);
        lifetimes.put(pos, lifetime);
        createTimes.put(pos, System.currentTimeMillis());
    }

    // 获取缓存的广告，可能过期，需要判断一下
    public AdView getCachedAd(String pos) {
        if (adViews.containsKey(pos)) {
            long lifetime = lifetimes.get(pos);
            long createTime = createTimes.get(pos);
            // Lifetime is in seconds and the age is truncated: with lifetime 60, an ad cached
            // 59,999 ms ago has age 59 and is returned, while at 60,000 ms it is evicted.
            if ((System.currentTimeMillis() - createTime) / 1000 < lifetime) {
                return adViews.get(pos);
            }
            adViews.remove(pos);
            createTimes.remove(pos);
            lifetimes.remove(pos);
        }
        return null;
    }


}
