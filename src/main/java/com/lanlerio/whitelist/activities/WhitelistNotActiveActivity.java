/*
 * Screen shown while the whitelist is off; it only finds the enable button and exposes it, and its
 * presenter attaches the click handling and calls openActivePage once the server accepts the
 * change.
 */
package com.lanlerio.whitelist.activities;

import android.widget.Button;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.whitelist.contract.WhitelistNotActiveAction;
import com.lanlerio.whitelist.contract.WhitelistNotActiveView;
import com.lanlerio.whitelist.presenter.WhitelistNotActivePresenter;

@Router("device_whitelist_not_active")
public class WhitelistNotActiveActivity extends BaseActivity<WhitelistNotActiveAction> implements WhitelistNotActiveView {

    public Button enableButton;


    @Override
    public Button getEnableButton() {
        return enableButton;
    }

    @Override
    public void openActivePage() {
        // Opens the active screen by route and finishes this one, so back navigation does not
        // return to the outdated state.
        open("SecurityGuard://device_whitelist_active");
        finish();
    }

    @Override
    public WhitelistNotActiveAction getAction() {
        return new WhitelistNotActivePresenter(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitleBarTitle(R.string.home_device_whitelist_name);
        enableButton = (Button) findViewById(R.id.act_whitelist_not_active_btn_enable);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_whitelist_not_active;
    }
}
