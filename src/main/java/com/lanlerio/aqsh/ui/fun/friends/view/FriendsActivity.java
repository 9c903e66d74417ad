/*
 * Shows the touch-friends screen as an animated help page: a WebView built at runtime is placed
 * inside the no-data layout and loads a bundled HTML asset, while the friends list stays hidden.
 * onDestroy detaches and destroys that WebView before the activity is torn down.
 */
package com.lanlerio.aqsh.ui.fun.friends.view;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.h.b.friends.presenter.FriendsPresenter;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.utils.ScreenUtils;
import com.lanlerio.dawoodwatches.R;

@Router("device/friends")
public class FriendsActivity extends BaseActivity<FriendsPresenter> {
    ListView listView;
    LinearLayout noDataLayout;
    private WebView webView;

    @Override
    public FriendsPresenter getAction() {
        return new FriendsPresenter(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        listView = (ListView) findViewById(R.id.friends_lv);
        noDataLayout = (LinearLayout) findViewById(R.id.friends_ll_no_data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarTitle(R.string.touch_friends);

        listView = (ListView) findViewById(R.id.friends_lv);
        noDataLayout = (LinearLayout) findViewById(R.id.friends_ll_no_data);
        // Built with the application context and added by hand rather than from the layout, so
        // onDestroy must remove and destroy it itself.
        webView = new WebView(getApplicationContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        noDataLayout.addView(webView);

        WebSettings settings = webView.getSettings();
        // Together with overview mode, this fits the page to the view's width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Integer division truncates first: a 1080-pixel screen gives 1080 / 1000 * 100 = 100,
        // while any width under 1000 gives 0.
        webView.setInitialScale(ScreenUtils.getScreenWidth(this) / 1000 * 100);

        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("file:///android_asset/content/gif_touch_friends.html");

        noDataLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Detaching from the parent before destroy keeps the layout from holding a destroyed
        // WebView.
        noDataLayout.removeView(webView);
        webView.removeAllViews();
        webView.destroy();
        super.onDestroy();
        System.gc();
    }

    public ListView getListView() {
        return listView;
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_friends;
    }
}
