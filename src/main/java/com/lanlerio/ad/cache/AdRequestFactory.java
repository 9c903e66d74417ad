/*
 * Builds an AdRequest from a builder with nothing set, for ad loads.
 */
package com.lanlerio.ad.cache;

import com.google.android.gms.ads.AdRequest;

/**
 * AdRequest 工厂
 *
 */

public class AdRequestFactory {
    public static AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }
}
