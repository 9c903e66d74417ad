/*
 * Shows a bundled HTML agreement page from the app assets in a WebView that is built in code and
 * added to the layout's container. All link navigation stays inside that same WebView. When the
 * activity ends, the view is detached and destroyed.
 */
package com.lanlerio.aqsh.ui.fun.register;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.utils.webview.AlipayWebViewClient;
import com.lanlerio.aqsh.utils.webview.WebSettingsHelper;
import com.lanlerio.dawoodwatches.R;

@Router("protocol")
public class ProtocolActivity extends BaseActivity {
    private WebView webView;
    private FrameLayout container;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarTitle(R.string.install_protocol);
        container = findViewById(R.id.container);
        // Built with the application context and inserted into the container by hand, so onDestroy
        // has to remove and destroy it itself.
        webView = new WebView(this.getContext().getApplicationContext());
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(param);
        webView.clearCache(true);
        container.addView(webView);
        WebSettings webSettings = webView.getSettings();

        webView.setWebViewClient(new AlipayWebViewClient(this) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every URL is loaded in this WebView and true is returned, so tapped links never
                // leave the activity.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        WebSettingsHelper.configure(webSettings);
        // The page comes from the APK's assets folder, not the network.
        webView.loadUrl("file:///android_asset/content/" + "memberYS.html");
    }

    @Override
    public void onDestroy() {
        // Detached from the container before destroy, so the destroyed view does not stay in the
        // layout.
        container.removeView(webView);
        webView.removeAllViews();
        webView.destroy();
        super.onDestroy();
        System.gc();
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_webview;
    }
}
