/*
 * Fills three TextViews in initViews and sends taps on two of them to PolicyPageOpener; its
 * boolean argument tells it which page to open.
 */
package com.lanlerio.aqsh.ui.fun.about;

import android.view.View;
import android.widget.TextView;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.utils.DeviceUtils;
import com.lanlerio.aqsh.utils.PolicyPageOpener;
import com.lanlerio.dawoodwatches.R;

/**
 * About screen (Me › About): the app name and version, and the user agreement and privacy policy
 * pages, opened through PolicyPageOpener as on the login screen.
 */
@Router("account/about")
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void initViews() {
        super.initViews();
        setTitleBarTitle(R.string.about);
        TextView versionView = findViewById(R.id.tv_about_version);
        // The app name and the version from DeviceUtils, separated by one space.
        versionView.setText(getString(R.string.app_name) + " " + DeviceUtils.getAppVersion(getContext()));

        TextView agreementView = findViewById(R.id.tv_about_agreement);
        agreementView.setText(R.string.text_login_loginReadUseProtocol_2);
        agreementView.setOnClickListener(this);

        TextView privacyView = findViewById(R.id.tv_about_privacy);
        privacyView.setText(R.string.text_login_loginReadUseProtocol_4);
        privacyView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_about_agreement) {
            // true opens the user agreement and false the privacy policy; each call passes the
            // same string resource that its row shows.
            PolicyPageOpener.openPolicy(this, true, getString(R.string.text_login_loginReadUseProtocol_2), getContext());
        } else if (v.getId() == R.id.tv_about_privacy) {
            PolicyPageOpener.openPolicy(this, false, getString(R.string.text_login_loginReadUseProtocol_4), getContext());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_about;
    }
}
