// Stand-in for Google Mobile Ads: a banner size in dp; FULL_WIDTH and AUTO_HEIGHT are the -1/-2
// markers the SDK uses.
package com.google.android.gms.ads;

public class AdSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    /**
     * No getters or preset sizes such as BANNER, unlike the SDK.
     */
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
