// Stand-in for the AnyThink (TopOn) ad SDK: an interstitial placement. It loads no ad: every load
// reports "no fill" through onInterstitialAdLoadFail, asynchronously on the main looper as the SDK
// does, the ad is never ready and there are no cached ads, so show() has nothing to show.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;

import java.util.ArrayList;
import java.util.List;

public class ATInterstitial {
    private final String placementId;
    private ATInterstitialListener listener;

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the SDK, this never fetches an ad; it only posts onInterstitialAdLoadFail to the
     * listener set when the post runs.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialAdLoadFail(new AdError("4001", "No fill for placement " + placementId));
                }
            }
        });
    }

    public boolean isAdReady() {
        return false;
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(false);
    }

    public List<ATAdInfo> checkValidAdCaches() {
        return new ArrayList<>();
    }

    /**
     * Empty here, unlike the SDK.
     */
    public void show(Activity activity) {
    }
}
