/*
 * Shows an advertisement's web page in a WebView created in code and placed into the layout's
 * container. The Advertise2 record arrives as a Parcelable under PARAM, and its title seeds the
 * title bar; the page's own title later replaces it. getUrl decides whether user and device
 * identifiers are appended to the address. The first finished page load reports an ad impression
 * once, and the back key walks the page history before leaving. onDestroy detaches and destroys
 * the WebView before the activity itself is torn down.
 */
package com.lanlerio.aqsh.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lanlerio.aqsh.data.entity.Advertise2;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.utils.AdClickHelper;
import com.lanlerio.aqsh.utils.DeviceUtils;
import com.lanlerio.aqsh.utils.webview.AlipayWebViewClient;
import com.lanlerio.aqsh.utils.webview.WebSettingsHelper;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.log.LogHelper;

public class AdvertisementWebViewActivity extends BaseActivity {

    FrameLayout container;

    private Advertise2 advertise;
    private WebView webView;
    private TextView titleView;

    public FrameLayout getContainer() {
        return container;
    }

    @Override
    protected void initViews() {
        super.initViews();

        container = (FrameLayout)findViewById(R.id.container);
    }

    public String getUrl() {
        // Only ad types 2 or 3 with m_flag 1 get extra query parameters, and the separator depends
        // on whether the URL already has a query. For example, p?a=1 becomes
        // p?a=1&uid=<uid>&imei=<imei>, and p becomes p?uid=<uid>&imei=<imei>. The values are
        // appended without URL encoding.
        if ((advertise.ad_type == 2 || advertise.ad_type == 3) && advertise.m_flag == 1) {
            return new StringBuilder()
                    .append(advertise.ad_url)
                    .append(advertise.ad_url.contains("?") ? "&uid=" : "?uid=")
                    .append(getApp().getCurrentUser().uniqueid)
                    .append("&imei=")
                    .append(DeviceUtils.getImei(this))
                    .toString();
        } else {
            return advertise.ad_url;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the extra is present; a missing one leaves advertise null and the next line
        // throws.
        advertise = (Advertise2)getIntent().getParcelableExtra("PARAM");
        setTitleBarTitle(advertise.title);

        titleView = (TextView) findViewById(R.id.title_bar_title);

        // Built in code with match-parent size and added to the container, so onDestroy can remove
        // and destroy this exact instance.
        webView = new WebView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        webView.clearCache(true);

        getContainer().addView(webView);

        WebSettings mws = webView.getSettings();
        mws.setUseWideViewPort(true);
        mws.setLoadWithOverviewMode(true);

        webView.setWebViewClient(new AlipayWebViewClient(this) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                LogHelper.info("------------广告页面加载完成--------------");
                // firstLoad makes the impression report fire only for the first completed page
                // load, not for later navigations or reloads.
                if (firstLoad) {
                    AdClickHelper.collectAdShow(advertise);
                    firstLoad = false;
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Empty titles are ignored so the ad title taken from the extra stays visible.
                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }
            }
        });

        // Applied after the two viewport options above, so any overlapping setting from the helper
        // wins, and before loadUrl so it affects the first load.
        WebSettingsHelper.configure(mws);
        webView.loadUrl(getUrl());
    }

    @Override
    public void onDestroy() {
        webView.getSettings().setBuiltInZoomControls(true);

        // Detached from its parent before destroy(), since a WebView still attached to a window
        // should not be destroyed.
        getContainer().removeView(webView);

        webView.removeAllViews();
        webView.destroy();

        // Any exception from clearing the window's views is only logged, so super.onDestroy still
        // runs.
        try {
            ((ViewGroup) getWindow().getDecorView()).removeAllViews();
        } catch (Exception e) {
            LogHelper.print(e);
        }

        super.onDestroy();

        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first navigates inside the page history; only when there is none does the activity
        // handle the key normally.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_webview;
    }

    /**
     * Shared with the anonymous WebViewClient above and stays true until the first onPageFinished.
     */
    private boolean firstLoad = true;
}
