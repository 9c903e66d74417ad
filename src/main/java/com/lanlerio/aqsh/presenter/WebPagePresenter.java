/*
 * Hosts one web page inside the screen's container: on create it builds a WebView filling that
 * container, configures it and loads the URL the view supplies. One exact URL gets the shared
 * settings from the helper, and every other URL gets the inline settings below. Links clicked on
 * the page open in the same WebView. The back key steps through that WebView's history. On destroy
 * the WebView is detached and destroyed, so onCreate must run before either of the other methods.
 */
package com.lanlerio.aqsh.presenter;

import android.os.Build;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.utils.webview.WebSettingsHelper;
import com.lanlerio.aqsh.view2.WebPageView;
import com.lanlerio.util.log.LogHelper;

public class WebPagePresenter extends BaseAction<WebPageView> {

    private WebView webView;

    public WebPagePresenter(WebPageView view) {
        super(view);
    }

    /**
     * Returns true only when the back key was used to go one page back, and false lets the caller
     * handle back itself, for example by closing the screen.
     */
    public boolean onBackKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }

        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        webView = new WebView(mView.getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        // Passing true clears the disk cache as well, so cached data from earlier pages is not
        // reused.
        webView.clearCache(true);
        mView.getContainer().addView(webView);

        WebSettings settings = webView.getSettings();
        // Only an exact string match chooses the helper configuration, so the same address with a
        // trailing slash would get the inline settings.
        if ("https://beian.miit.gov.cn".equals(mView.getUrl())) {
            LogHelper.info("加载webView 时使用通用设置");
            WebSettingsHelper.configure(settings);
        } else {
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setUserAgentString("User-Agent");
        }

        // Loading each requested URL here and returning true keeps navigation inside this WebView
        // instead of passing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.loadUrl(request.getUrl().toString());
                }
                // Returns true whether or not the version check passes, so the WebView never
                // performs this navigation on its own.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

        });

        webView.loadUrl(mView.getUrl());
    }

    @Override
    public void onDestroy() {
        // The WebView is removed from its parent before it is destroyed, so the destroyed view is
        // no longer in the layout.
        mView.getContainer().removeView(webView);
        webView.removeAllViews();
        webView.destroy();
        super.onDestroy();
        System.gc();
    }
}
