// Stand-in for Google Mobile Ads: full-screen ad callbacks (all optional). Never called, since the
// stand-in loads no full-screen ad.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    /**
     * The SDK's callback also has onAdImpression, which is missing here.
     */
    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
