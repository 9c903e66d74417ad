/*
 * Shows the app-store settings screen with switches for auto upgrade and Wi-Fi install, and a
 * radio button for LTE downloads. The title-bar button becomes a visible save button. The
 * SwitchPanelView getters hand the controls to AppSettingsPresenter, which calls reset and save to
 * show or hide the LTE row.
 */
package com.lanlerio.aqsh.appstore.activities;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.appstore.presenter.AppSettingsPresenter;
import com.lanlerio.aqsh.rtos.view.SwitchPanelView;
import com.lanlerio.aqsh.rtos.view.ToastView;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.dawoodwatches.R;

@Router("appStoreSetting")
public class AppStoreSettingActivity extends BaseActivity<ToastView> implements SwitchPanelView {
    private Switch autoUpgradeSwitch, wifiInstallSwitch;
    private RadioButton lteRadio;
    private RelativeLayout lteLayout;

    private Button saveButton;

    @Override
    protected void initViews() {
        super.initViews();

        autoUpgradeSwitch = (Switch) findViewById(R.id.act_app_store_setting_sw_auto_upgrade);
        saveButton = (Button) findViewById(R.id.title_right_btn);
        lteLayout = (RelativeLayout) findViewById(R.id.act_app_store_setting_rl_allow_download_by_lte);
        lteRadio = (RadioButton) findViewById(R.id.act_app_store_setting_rb_allow_download_by_lte);
        wifiInstallSwitch = (Switch) findViewById(R.id.act_app_store_setting_sw_auth_install_by_wifi);
        if (saveButton != null) {
            saveButton.setVisibility(View.VISIBLE);
            saveButton.setText(R.string.app_store_txt_save);
        }

        // Tapping anywhere on the LTE row flips the radio, so the whole row acts as the toggle.
        if (lteLayout != null && lteRadio != null) {
            lteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lteRadio.setChecked(!lteRadio.isChecked());
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_app_store_setting;
    }

    @Override
    public String getTitleString() {
        return getString(R.string.act_app_store_setting_title);
    }

    @Override
    public ToastView getAction() {
        return new AppSettingsPresenter(this);
    }

    /**
     * The save button is the title bar's shared right button. It is null if the layout lacks it.
     */
    @Override
    public Button getActionButton() {
        return saveButton;
    }

    @Override
    public Switch getAutoSwitch() {
        return autoUpgradeSwitch;
    }

    @Override
    public Switch getPrimarySwitch() {
        return wifiInstallSwitch;
    }

    @Override
    public RadioButton getRadioOption() {
        return lteRadio;
    }

    /**
     * The LTE row is visible only while the auto-upgrade switch is checked. When the row exists,
     * autoUpgradeSwitch is read without its own null check.
     */
    @Override
    public void reset() {
        if (lteLayout != null) {
            if (autoUpgradeSwitch.isChecked()) {
                lteLayout.setVisibility(View.VISIBLE);
            } else {
                lteLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the LTE row whatever the switch states are.
     */
    @Override
    public void save() {
        if (lteLayout != null) {
            lteLayout.setVisibility(View.VISIBLE);
        }
    }
}
