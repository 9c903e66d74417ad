/*
 * Writes a fixed set of WebView options to the settings object it is given and keeps no state of
 * its own, so it can be called once for each WebView.
 */
package com.lanlerio.aqsh.utils.webview;

import android.webkit.WebSettings;

/**
 * The settings the app's web pages share: JavaScript and DOM storage on, pages fitted to the
 * screen width, pinch zoom without the zoom buttons, UTF-8 text.
 */
public class WebSettingsHelper {

    public static void configure(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Compatibility mode lets a secure page load some insecure subresources, such as images,
        // instead of blocking all of them.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
}
