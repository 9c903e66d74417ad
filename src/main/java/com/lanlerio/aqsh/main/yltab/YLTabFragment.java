/*
 * Shows a web page in a tab, in a WebView that is built in code and placed in the layout's
 * container when the title bar is set up. A main-frame load error sets loadFailed. The next time
 * the fragment becomes visible it retries once, by going back in history or by reloading url. When
 * type is TYPE_FROM_ONLINE_CENTER, back and refresh icons drive the same WebView and clear the
 * flag. onDestroyView detaches and destroys the WebView.
 */
package com.lanlerio.aqsh.main.yltab;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lanlerio.aqsh.ui.common.core.BaseLazyFragment;
import com.lanlerio.aqsh.utils.webview.AlipayWebViewClient;
import com.lanlerio.aqsh.utils.webview.WebSettingsHelper;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.log.LogHelper;

public class YLTabFragment extends BaseLazyFragment implements View.OnClickListener {

    /**
     * Compared with the type passed to newInstance; any other value leaves the back and refresh
     * icons in their layout state.
     */
    private static final int TYPE_FROM_ONLINE_CENTER=1;//显示返回和刷新按钮

    private WebView webView;
    private FrameLayout container;
    private String url;
    private int type;

    /**
     * Cleared before every retry or button action, so one failure triggers at most one automatic
     * retry on becoming visible.
     */
    private boolean loadFailed;

    /**
     * url is loaded exactly as given in initTitleBar; type only decides whether the back and
     * refresh icons are wired up.
     */
    public static YLTabFragment newInstance(String url,int type){
        YLTabFragment fragment=new YLTabFragment();
        fragment.url=url;
        fragment.type=type;
        return fragment;
    }
    @Override
    protected void initTitleBar(View view) {
        super.initTitleBar(view);
        // The base class may leave titleBackButton null when the layout has no such view.
        if(titleBackButton!=null){
            titleBackButton.setVisibility(View.GONE);
        }
        if(type==TYPE_FROM_ONLINE_CENTER){
            View ivBack=view.findViewById(R.id.iv_back);
            View ivRefresh=view.findViewById(R.id.iv_refresh);
            ivBack.setVisibility(View.VISIBLE);
            ivRefresh.setVisibility(View.VISIBLE);
            ivBack.setOnClickListener(this);
            ivRefresh.setOnClickListener(this);
        }
        container = (FrameLayout) view.findViewById(R.id.container);
        // The WebView is created here, not inflated, which is why onDestroyView must remove it
        // from container before destroying it.
        webView = new WebView(getActivity());
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(ll);
        // clearCache(true) also drops disk files, so each new view of this tab starts without
        // cached content.
        webView.clearCache(true);
        container.addView(webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new AlipayWebViewClient(getActivity()) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogHelper.info("webViewload onPageFinished");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                LogHelper.info("webViewload onReceiveError");
                // This overload also reports errors for sub-resources, so only a main-frame failure
                // marks the page as failed.
                if(request.isForMainFrame()){
                    loadFailed =true;
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){});
        WebSettingsHelper.configure(webSettings);
        LogHelper.info("娱乐url："+url);
        webView.loadUrl(url);
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_yl_tab;
    }

    @Override
    public void dispatchVisible() {
        super.dispatchVisible();
        // The flag is cleared before retrying; if the retry fails in the main frame,
        // onReceivedError sets it again for the next visibility change.
        if(loadFailed &&webView!=null){
            loadFailed =false;
            if(webView.canGoBack()){
                LogHelper.info("回退到上页");
                webView.goBack();
            }else{
                LogHelper.info("重新加载娱乐url："+url);
                webView.loadUrl(url);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored once the activity is finishing.
        if(webView==null||getActivity().isFinishing())return;
        switch (view.getId()){
            case R.id.iv_back:
                loadFailed=false;
                if(webView.canGoBack()){
                    webView.goBack();
                }
                break;
            case R.id.iv_refresh:
                loadFailed=false;
                webView.loadUrl(url);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removal comes before destroy() so that the destroyed WebView is no longer attached to
        // the layout.
        container.removeView(webView);
        webView.removeAllViews();
        webView.destroy();
    }


}
