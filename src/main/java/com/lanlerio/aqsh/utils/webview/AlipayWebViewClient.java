/*
 * Sends non-web links from a WebView to external apps and keeps the payment gateway page inside
 * the WebView. isAlipayInstalled checks whether any app resolves the alipays: scheme.
 */
package com.lanlerio.aqsh.utils.webview;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AlipayWebViewClient extends WebViewClient {

    private Context context;

    public AlipayWebViewClient(Context context){
        this.context = context;
    }
    /**
     * 判断是否安装了支付宝
     * @return true 为已经安装
     */
    public static boolean isAlipayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            // Non-http schemes such as alipays: go to whichever app resolves them; returning true
            // stops the WebView from loading them.
            if (!url.startsWith("http")) {
                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                context.startActivity(intent);
                return true;
            }

            if (url.startsWith("https://wappaygw.alipay.com/service/rest.htm")
                    || url.startsWith("http://wappaygw.alipay.com/service/rest.htm")) {

                if (!isAlipayInstalled(context)){
                    view.loadUrl(url);
                    return true;
                }
                if (context instanceof  Activity) {
                    view.loadUrl(url);
                    return true;
                }
            }


            // Returning false lets the WebView load the URL itself, including the gateway page
            // when the app is installed and the context is not an Activity.
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            // When launching fails, for example because no app handles the scheme, a non-http URL
            // still counts as handled.
            return !url.startsWith("http");
        }
    }
}
