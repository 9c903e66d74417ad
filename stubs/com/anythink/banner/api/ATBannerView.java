// Stand-in for the AnyThink (TopOn) ad SDK: the banner view. A real (empty) FrameLayout that loads
// no ad: every load reports "no fill" through onBannerFailed, asynchronously on the main looper as
// the SDK does, to the listener set at that moment (the app may set it just after loadAd()).
package com.anythink.banner.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.anythink.core.api.AdError;

public class ATBannerView extends FrameLayout {
    private String placementId;
    private ATBannerListener listener;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the SDK, this requests no ad; it only posts onBannerFailed to the listener set when
     * the post runs.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onBannerFailed(new AdError("4001", "No fill for placement " + placementId));
                }
            }
        });
    }
}
