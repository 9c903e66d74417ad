/*
 * Screen that shows a web page inside a container, loading the page from the URL intent extra
 * through a WebPagePresenter. It takes its title from the TITLE extra and lets the presenter
 * handle key presses before the default handling.
 */
package com.lanlerio.aqsh.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.presenter.WebPagePresenter;
import com.lanlerio.aqsh.view2.WebPageView;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.dawoodwatches.R;

@Router(value = "webView")
public class WebViewActivity extends BaseActivity<WebPagePresenter> implements WebPageView {
    FrameLayout container;

    @Override
    public FrameLayout getContainer() {
        return container;
    }

    @Override
    public String getUrl() {
        // Returns null when the launching intent has no URL extra, and the presenter receives that
        // value unchanged.
        return getIntent().getStringExtra("URL");
    }

    @Override
    public WebPagePresenter getAction() {
        return new WebPagePresenter(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        container = findViewById(R.id.container);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_webview;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("TITLE");
        // Without a TITLE extra the title bar keeps whatever title the base activity set.
        if (title != null) {
            setTitleBarTitle(title);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The presenter gets the key event first, and a true result consumes it; otherwise the
        // default activity handling runs.
        if (mAction.onBackKey(keyCode, event))
            return true;
        else
            return super.onKeyDown(keyCode, event);
    }
}
