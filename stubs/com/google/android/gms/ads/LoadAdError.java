// Stand-in for Google Mobile Ads: the error a failed load reports. The stand-in loads no ad, so
// every load ends with one of these ("no fill").
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public static final int ERROR_CODE_NO_FILL = 3;

    /**
     * The SDK's constructor also takes a cause and ResponseInfo.
     */
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
