/*
 * Shows one RTOS store entry and lets the user change its status or install and uninstall it
 * through an AppStatusPresenter. onCreate takes the entry from the intent extra "PARAM", and
 * initViews fills the icon, name, description, switch and install button from it. Clicks send
 * status requests through mAction. The presenter answers through onOptionSelected and
 * onOptionToggled, which write the new values back into storeEntry and redraw the switch and
 * button. The install button is disabled while an install request is pending, and only
 * onOptionToggled enables it again.
 */
package com.lanlerio.aqsh.appstore.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.appstore.presenter.AppStatusPresenter;
import com.lanlerio.aqsh.rtos.view.OptionView;
import com.lanlerio.aqsh.data.entity.RtosStoreEntry;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.common.dialog.SgAlertDialog;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.aqsh.utils.image.GlideImageLoader;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.library.ui.widget.TextView;

@Router("rtosstore_detail")
public class RtosStoreDetailActivity extends BaseActivity<AppStatusPresenter> implements OptionView, View.OnClickListener {

    /**
     * Mutable copy of the shown entry: status and isinstall are overwritten in place by the
     * callbacks, so each later click reads the latest values.
     */
    private RtosStoreEntry storeEntry;
    private com.lanlerio.library.ui.widget.TextView installButton;
    /**
     * Mirrors storeEntry.status and is checked only when the status is 0.
     */
    private SwitchCompat switchCompat;

    /**
     * Builds the presenter with this activity as its view; the calls through mAction below go to a
     * presenter of this type.
     */
    @Override
    public AppStatusPresenter getAction() {
        return new AppStatusPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_rtos_store_detail;
    }

    /**
     * Stores isInstall in the entry before styling the button, because onClick branches on
     * storeEntry.isinstall. Only 0 counts as not installed (install text on green); any other
     * value, such as 1 or -1, shows the uninstall text on red. The same color is passed for all
     * four background arguments.
     */
    private void updateInstallState(int isInstall) {
        storeEntry.isinstall = isInstall;
        if (isInstall == 0) {
            installButton.setText(R.string.act_app_store_txt_install);

            int color = Color.parseColor("#31C647");
            installButton.setBackgroundColors(color, color, color, color);
        } else {
            installButton.setText(R.string.app_store_txt_uninstall);
            int color = Color.parseColor("#FF5F48");
            installButton.setBackgroundColors(color, color, color, color);
        }
    }

    /**
     * Nothing is sent unless the user confirms; on confirm, queryAppStatus is sent for this
     * app_uid with the given status. The install button passes 0 here.
     */
    private void showUninstallDialog(final int status) {
        SgAlertDialog sgAlertDialog = SgAlertDialog.newInstanceNewBase(getString(R.string.rtos_uninstall_tip));
        sgAlertDialog.setCancelText(R.string.rtos_store_uninstall_cancle);
        sgAlertDialog.setEnsureText(R.string.app_store_txt_uninstall);
        sgAlertDialog.setBoldTitle(true);
        sgAlertDialog.setSureClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAction.queryAppStatus(storeEntry.app_uid, status);
            }
        });
        sgAlertDialog.show(getActivity().getSupportFragmentManager(), "");
    }

    /**
     * Also called once from initViews to sync the switch. For example, index 0 stores status 0 and
     * checks the switch, and index 1 stores 1 and unchecks it.
     */
    @Override
    public void onOptionSelected(int currentSelectedIndex) {
        storeEntry.status = currentSelectedIndex;
        switchCompat.setChecked(currentSelectedIndex == 0);
    }

    /**
     * Re-enables the button that the install click disabled. The label is redrawn only when isHide
     * is true; otherwise the button keeps its current text, such as the downloading text.
     */
    @Override
    public void onOptionToggled(int status, boolean isHide) {
        installButton.setEnabled(true);
        if (isHide) {
            updateInstallState(status);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        ImageView ivRtos = (ImageView) findViewById(R.id.iv_rtos);
        android.widget.TextView tvName = (android.widget.TextView) findViewById(R.id.tv_name_rtos);
        android.widget.TextView tvDesc = (android.widget.TextView) findViewById(R.id.tv_rtos_desc);
        // Reads storeEntry fields, so the entry must already be assigned when this runs; onCreate
        // does that before calling super.
        tvDesc.setText(storeEntry.descr);
        tvName.setText(storeEntry.name_cn);
        GlideImageLoader.loadImageWithDefaults(getContext(), storeEntry.l_icon_url, ivRtos);

        switchCompat = findViewById(R.id.switch_compat);
        onOptionSelected(storeEntry.status);

        installButton = findViewById(R.id.tv_install);
        updateInstallState(storeEntry.isinstall);

        findViewById(R.id.tv_rtos_list).setOnClickListener(this);
        installButton.setOnClickListener(this);

        // The install row is shown only when the current device passes isRtEnabled; otherwise it
        // keeps the visibility set in the layout.
        if (DeviceStatusUtils.isRtEnabled(getApp().getCurrentDevice())) {
            findViewById(R.id.ll_install).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_rtos_list:
                // Flips the requested status: a stored 1 sends 0, and any other stored value (0,
                // 2, …) sends 1.
                boolean status = storeEntry.status != 1;
                if (mAction != null) {
                    mAction.updateAppStatus(storeEntry.app_uid, status ? 1 : 0);
                }
                break;
            case R.id.tv_install:
                // Not installed: show the downloading text, disable the button until
                // onOptionToggled answers, and request status 1. Installed: ask for confirmation
                // first, which then requests status 0.
                if (storeEntry.isinstall == 0) {
                    installButton.setText(R.string.rtos_store_is_downloading);
                    installButton.setEnabled(false);
                    mAction.queryAppStatus(storeEntry.app_uid, 1);
                } else {
                    // 显示卸载提示
                    showUninstallDialog(0);
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Assigned before super.onCreate so the entry is already set for any view setup that runs
        // during creation.
        storeEntry = (RtosStoreEntry) getIntent().getSerializableExtra("PARAM");
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getTitleString() {
        return "";
    }
}
