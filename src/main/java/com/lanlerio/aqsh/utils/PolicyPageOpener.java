/*
 * Opens the in-app web view on either the usage agreement page, when isOpenAgreement is true, or
 * the privacy policy page, by building a webView app URI that carries the page URL and the given
 * title and handing it to the navigator.
 */
package com.lanlerio.aqsh.utils;

import android.content.Context;

import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;

public class PolicyPageOpener {
    public static void openPolicy(ActivityNavigator navigator, boolean isOpenAgreement, String title, Context context) {
        boolean isZhCN = "zh_CN".equals(AppSettings.getInstance().getLanguage());
        String url;
        if (isOpenAgreement) {
            url = "https://www.vendor.example/use-agreement/";
        } else {
            url = "https://www.vendor.example/privacy-policy/";
        }

        navigator.open(AppUriBuilder.create().setPath("webView")
                .addParam("URL", url)
                .addParam("TITLE", title).build());
    }
}
