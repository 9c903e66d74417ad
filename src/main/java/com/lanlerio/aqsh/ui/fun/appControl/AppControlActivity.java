/*
 * Shows the current device's apps with a switch each, and lets the user open a time slot settings
 * page. The presenter loads the list when it is created and pushes it into showAppControlData,
 * which refills the adapter's backing list and the cached time slots. Flipping a switch updates
 * the row locally and asks the presenter to save, and the presenter reports back through
 * onSaveResult. The time slots go to the settings page as a parcelable extra under "PARAM" with
 * request code 101, and they come back the same way.
 */
package com.lanlerio.aqsh.ui.fun.appControl;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mzule.activityrouter.annotation.Router;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.common.dialog.SgAlertDialog;
import com.lanlerio.aqsh.utils.ScreenUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.AppControlResponse;
import com.lanlerio.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

@Router("app_control")
public class AppControlActivity extends BaseActivity<AppControlAction> implements AppControlView, View.OnClickListener {

    RecyclerView recyclerView;
    BaseQuickAdapter adapter; // 应用管控列表
    /**
     * Loaded from preferences in initViews and cleared after the hint dialog has been shown once
     * for this device.
     */
    boolean shouldShowTimeSettingHint = false;

    /**
     * This list is handed to the adapter, so it has to be changed in place for
     * notifyDataSetChanged to show new rows.
     */
    private List<AppControlResponse.AppEntity> apps = new ArrayList<>();
    /**
     * Holds the time slots last received from the server or returned by the settings page. An
     * empty list is what lets the hint dialog appear.
     */
    private List<AppControlResponse.TimeEntity> timeList = new ArrayList<>();

    /**
     * Confirming opens the settings page with the same extra and request code as the header
     * button, so onActivityResult handles both routes alike.
     */
    void showTimeSettingDialog() {
        SgAlertDialog dialog = SgAlertDialog.newInstanceNewBase(getString(R.string.app_control_dialog_msg));
        dialog.setTitle(getString(R.string.app_control_dialog_title));
        dialog.setEnsureText(R.string.app_control_dialog_ensure);
        dialog.setCancelText(R.string.app_control_dialog_cancel);
        dialog.setSureClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = Routers.resolve(AppControlActivity.this, "SecurityGuard://app_control_setting");
                intent.putParcelableArrayListExtra("PARAM", (ArrayList) timeList);
                startActivityForResult(intent, 101);
            }
        });
        dialog.show(getSupportFragmentManager(), null);
    }

    /**
     * The presenter passes true only after a disable (open == 2) was saved, and passes false after
     * any failed save.
     */
    @Override
    public void onSaveResult(boolean success) {
        if (success) {
            // The hint appears at most once per device. The flag is cleared and persisted under
            // the device did plus a fixed suffix, so later saves skip it even when no slots exist.
            if (shouldShowTimeSettingHint && timeList.isEmpty()) {
                showTimeSettingDialog();
                shouldShowTimeSettingHint = false;
                PreferenceStore pf = PreferenceStore.getInstance(this);
                pf.putBoolean2(getApp().getCurrentDevice().did + "show_app_control_time_setting", shouldShowTimeSettingHint);
            }
        } else {
            // The switch already changed item.app_disable before the request, so reloading from
            // the server puts the row back in line with the saved state.
            mAction.loadAppList();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_app_control;
    }

    @Override
    public String getTitleString() {
        return getString(R.string.fun_app_control);
    }

    @Override
    protected void initViews() {
        super.initViews();

        recyclerView = findViewById(R.id.rv_app);
        recyclerView.addItemDecoration(new VerticalDecoration(ScreenUtils.dp2px(this, 12f)));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter reads apps directly. An app_disable of 2 shows as disabled and checked, and
        // any other value shows as enabled.
        adapter = new BaseQuickAdapter<AppControlResponse.AppEntity, BaseViewHolder>(R.layout.item_app_control, apps) {
            @Override
            protected void convert(final BaseViewHolder helper, final AppControlResponse.AppEntity item) {
                // The listener is attached before this row's switch state is bound, so binding and
                // recycled rows also fire it.
                helper.setOnCheckedChangeListener(R.id.switch_compat, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only real touches pass this check, which keeps programmatic checked
                        // changes from sending a save.
                        if (buttonView.isPressed()) {
                            // The entity is updated before the request so that a rebind shows the
                            // new state. Checked maps to 2 and unchecked maps to 1.
                            item.app_disable = isChecked ? 2 : 1;
                            mAction.saveAppOpen(item.app_uid, isChecked ? 2 : 1);
                            helper.w(R.id.tv_status, isChecked ? R.string.app_control_disable : R.string.app_control_enable);
                        }
                    }
                });
                helper.setText(R.id.tv_app_name, item.app_name)
                        .o(R.id.switch_compat, item.app_disable == 2)
                        .w(R.id.tv_status, item.app_disable == 2 ? R.string.app_control_disable : R.string.app_control_enable);
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);

        // The right header button opens the time slot settings page directly, without the hint.
        TextView right = findViewById(R.id.tv_right);
        right.setText(R.string.app_control_setting);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = Routers.resolve(AppControlActivity.this, "SecurityGuard://app_control_setting");
                intent.putParcelableArrayListExtra("PARAM", (ArrayList) timeList);
                startActivityForResult(intent, 101);
            }
        });

        // Defaults to true, so a device with no stored flag gets the hint on its first successful
        // disable.
        PreferenceStore pf = PreferenceStore.getInstance(this);
        shouldShowTimeSettingHint = pf.getBooleanOr(getApp().getCurrentDevice().did + "show_app_control_time_setting", true);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled settings page leaves timeList unchanged.
        if (requestCode == 101 && resultCode == RESULT_OK) {

            // The edited list from the settings page replaces the cached slots, so the next launch
            // starts from it.
            timeList = data.getParcelableArrayListExtra("PARAM");
        }
    }

    @Override
    public AppControlAction getAction() {
        // Creating the presenter also starts loading the app list, because its constructor calls
        // loadAppList.
        return new AppControlPresenter(this);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Called on the main thread after a successful load. Both lists are refilled in place instead
     * of being replaced.
     */
    @Override
    public void showAppControlData(AppControlResponse.DataEntity data) {
        apps.clear();
        apps.addAll(data.applist);
        timeList.clear();
        timeList.addAll(data.timelist);
        adapter.notifyDataSetChanged();
    }
}
