// Stand-in for the AnyThink (TopOn) ad SDK: how a splash ad was closed. Never handed out, since
// the stand-in shows no splash ad.
package com.anythink.splashad.api;

public class ATSplashAdExtraInfo {
    private final int dismissType;

    public ATSplashAdExtraInfo(int dismissType) {
        this.dismissType = dismissType;
    }

    public int getDismissType() {
        return dismissType;
    }
}
