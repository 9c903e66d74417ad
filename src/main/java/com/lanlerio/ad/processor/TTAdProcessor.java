package com.lanlerio.ad.processor;

/**
 * Pangle (穿山甲) interstitial processor. BaseActivity keeps a field of this type, but its Pangle
 * interstitial (showTTAdCpAd) shows nothing, so nothing is asked of it.
 */
public class TTAdProcessor {

}
