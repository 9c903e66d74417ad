// Stand-in for Google Mobile Ads: an ad request (the app builds it with default settings only).
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
