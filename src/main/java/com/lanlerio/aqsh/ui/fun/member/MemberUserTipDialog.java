/*
 * Dialog that shows one bundled HTML agreement or terms page, chosen by the integer type given to
 * createWithType. The type is kept in the fragment arguments and read back in onCreate, so a
 * recreated dialog shows the same page. onViewCreated sets the title and builds a WebView into the
 * container. The window is made transparent and sized to the screen width minus 32 dp, and both
 * buttons dismiss the dialog.
 */
package com.lanlerio.aqsh.ui.fun.member;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lanlerio.aqsh.ui.common.fragment.BaseDialogFragment;
import com.lanlerio.aqsh.utils.ScreenUtils;
import com.lanlerio.dawoodwatches.R;

public class MemberUserTipDialog extends BaseDialogFragment {

    /**
     * Page selector: 1 and 4 give renewal terms, 2 and 5 give member interests, and any other
     * value gives the privacy page.
     */
    private int type;

    /**
     * Stores type both in the field and in the arguments. Only the arguments survive when the
     * system recreates the fragment through its empty constructor.
     */
    public static MemberUserTipDialog createWithType(int type) {
        MemberUserTipDialog dialog = new MemberUserTipDialog();
        dialog.type = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Restores type from the arguments, falling back to the current field value when the
            // key is missing.
            type = getArguments().getInt("type", type);
        }
        setContentView(View.inflate(getContext(), R.layout.dialog_member_user_tip, null));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        if (window != null) {
            // A fully transparent background, so the window adds no background of its own around
            // the layout.
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Width is the screen width minus 32 dp; at density 3, 1080 px minus 96 px gives
                // 984 px. Height keeps its current value.
                window.setLayout(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 32), window.getAttributes().height);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
        FrameLayout contentFrameLayout = (FrameLayout) view.findViewById(R.id.fl_container);
        // The WebView is created in code and added to fl_container once its page has started
        // loading.
        WebView webView = new WebView(getContext());
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        String loadUrl;
        // Types 1 and 4 share the renewal title but load different pages; types 2 and 5 do the
        // same for the interests title.
        if(type == 1) {//续费会员服务
            dialogTitle.setText(R.string.member_renewal_agreement2);
            loadUrl = "file:///android_asset/content/memberXF.html";
        }else if (type == 2) {
            dialogTitle.setText(R.string.member_member_interests);
            loadUrl = "file:///android_asset/content/memberTK.html";
        } else if (type == 4) {// 续费会员服务:定位充值
            dialogTitle.setText(R.string.member_renewal_agreement2);
            loadUrl = "file:///android_asset/content/position_charge_XF.html";
        } else if (type == 5) {
            dialogTitle.setText(R.string.position_charge_member_member_interests);
            loadUrl = "file:///android_asset/content/position_charge_TK.html";
        } else {// 隐私协议
            dialogTitle.setText(R.string.member_privacy_agreement);
            loadUrl = "file:///android_asset/content/memberYS.html";
        }
        WebSettings webSettings = webView.getSettings();
        // A wide viewport with overview mode lays the page out to the view's width, and the text
        // is forced to the largest size.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setTextSize(WebSettings.TextSize.LARGEST);//设置默认字体大小
        webView.getSettings().setSupportZoom(true);  // 支持缩放
        webView.getSettings().setDisplayZoomControls(false); // 不显示webview缩放按钮
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        webView.getSettings().setBuiltInZoomControls(true); // 设置是否支持多点触摸
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setHorizontalScrollBarEnabled(false); //水平不显示滚动条
        webView.setVerticalScrollBarEnabled(false); //垂直不显示滚动条
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(loadUrl);
        contentFrameLayout.addView(webView);

        View.OnClickListener exitClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        // The OK button and the close button both just dismiss the dialog.
        view.findViewById(R.id.btn_ok).setOnClickListener(exitClick);
        view.findViewById(R.id.close).setOnClickListener(exitClick);
    }
}
