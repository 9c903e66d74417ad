/*
 * Shows the detail screen for one app-store app. initViews reads the app info, icon list and
 * optional activity info from the intent's "bundleData" bundle, fills the title, icon pager and
 * icon, then calls refreshState. refreshState styles the install button from fee_flag, status and
 * flag, and updateDisableButton decides whether the disable/enable button appears. The
 * AppDetailView getters hand this screen's views to the AppDetailPresenter from getAction, and
 * refreshData re-runs refreshState so the buttons follow the current appInfo fields. finish
 * returns the app id, status and download type to the caller.
 */
package com.lanlerio.aqsh.appstore.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.appstore.adapter.AppIntroductionAdapter;
import com.lanlerio.aqsh.appstore.presenter.AppDetailPresenter;
import com.lanlerio.aqsh.rtos.view.AppDetailView;
import com.lanlerio.aqsh.rtos.view.ProgressView;
import com.lanlerio.aqsh.data.entity.AppActInfoEntry;
import com.lanlerio.aqsh.data.entity.AppInfoModel;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.aqsh.utils.ParseUtils;
import com.lanlerio.aqsh.utils.image.GlideImageLoader;
import com.lanlerio.dawoodwatches.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Registered with the activity router as "appStoreDetail". Callers must put a "bundleData" bundle
 * extra in the intent, because initViews reads from it before any other check.
 */
@Router("appStoreDetail")
public class AppDetailsActivity extends BaseActivity<ProgressView> implements AppDetailView {
    private ImageView iconView;
    private TextView appNameView, appSizeView, appStateView;
    private TextView introView;
    private Button installButton, disableButton;
    private ViewPager viewPager;
    private AppIntroductionAdapter introAdapter;
    private RecyclerView classifyListView;
    private ImageView hotLabelView;
    private ImageView activityLabelView;
    private TextView rightTextView;
    /**
     * Inflated on the first showActInfoDialog call and reused by later calls, so the activity
     * image is loaded only once.
     */
    private View actInfoView;
    /**
     * Created lazily together with actInfoView and kept after dismiss, so reopening shows the same
     * dialog again.
     */
    private Dialog actDialog;

    /**
     * Parcelled app record taken from the intent. When it is null, refreshState does nothing and
     * finish returns no app extras.
     */
    private AppInfoModel appInfo;
    /**
     * Promotion data from the intent. When it is null, both labels are hidden and the dialog
     * cannot be opened.
     */
    private AppActInfoEntry actInfo;

    @Override
    protected void initViews() {
        super.initViews();

        viewPager = findViewById(R.id.act_app_detail_viewpager);
        introAdapter = new AppIntroductionAdapter(getContext());
        viewPager.setAdapter(introAdapter);

        rightTextView = findViewById(R.id.tv_right);

        installButton = (Button) findViewById(R.id.act_app_detail_btn_install);
        appNameView = (TextView) findViewById(R.id.act_app_details_tv_app_name);
        appSizeView = (TextView) findViewById(R.id.act_app_details_tv_app_size);
        appStateView = (TextView) findViewById(R.id.act_app_details_tv_app_state);
        iconView = (ImageView) findViewById(R.id.act_app_details_iv_app_icon);
        introView = (TextView) findViewById(R.id.act_app_details_tv_app_introduction);
        disableButton = (Button) findViewById(R.id.act_app_details_btn_disable);

        TextView title = findViewById(R.id.title_bar_title);
        if (title != null) {
            title.setTextSize(16);
        }

        // The right-hand title text is given the uninstall caption here, but its visibility is
        // changed only through setSelectedTab.
        if (installButton != null) {
            installButton.setTextSize(14);
            rightTextView.setText(R.string.app_store_txt_uninstall);
        }

        Intent intent = getIntent();
        Bundle intentData = intent.getBundleExtra("bundleData");
        // The icon list may be absent. loadIcon returns early on null or empty, while the pager
        // gets the list only when appInfo is present.
        ArrayList<AppInfoModel.Icons> iconList = intentData.getParcelableArrayList("appIconListKey");
        appInfo = intentData.getParcelable("appInfoKey");

        if (appInfo != null) {
            resetTitle(appInfo.name);
            introAdapter.addIcons(iconList);
        }

        loadIcon(iconList);

        // Runs before the label views are looked up. It depends only on installButton and
        // disableButton, which are already assigned above.
        refreshState();

        hotLabelView = (ImageView) findViewById(R.id.act_app_details_iv_label_hot);
        activityLabelView = (ImageView) findViewById(R.id.act_app_details_iv_label_activity);

        actInfo = intentData.getParcelable("appActInfo");
        // With activity info present, the activity label shows act_icon and opens the dialog when
        // tapped, and the hot label gets a fixed drawable.
        if (actInfo != null) {
            GlideImageLoader.loadImageWithPlaceholder(getContext(), actInfo.act_icon, activityLabelView);
            hotLabelView.setImageResource(R.drawable.act_app_store_ic_label_hot);
            activityLabelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showActInfoDialog();
                }
            });

            // Bundle.getBoolean yields false when the key is missing, so the dialog opens on its
            // own only when a caller sets the flag.
            boolean isAutoShow = intentData.getBoolean("autoShowActInfo");
            if (isAutoShow) {
                showActInfoDialog();
            }
        } else {
            activityLabelView.setVisibility(View.GONE);
            hotLabelView.setVisibility(View.GONE);
        }

        // Assigned last, so getListView returns null for anything that asks before initViews has
        // reached this point.
        classifyListView = (RecyclerView) findViewById(R.id.rv_classfy_label);
    }

    /**
     * Both branches end in updateDisableButton. A paid app therefore still gets the disable/enable
     * button when its status qualifies.
     */
    public void refreshState() {
        if (appInfo != null) {
            // Paid apps show the purchase price instead of the install state
            if ("1".equals(appInfo.fee_flag)) {
                showPurchaseState(appInfo.fee);
            } else {
                applyButtonState(appInfo.status, appInfo.flag, appInfo.support_flag);
            }

            updateDisableButton();
        }
    }

    /**
     * Maps status to a button look: 2 installed (and shows the right-hand text), 1 waiting to
     * install, 4 waiting to uninstall, and any other value, such as 0 or 3, install or update. For
     * example, state 2 with flag "2" shows the updated text on a disabled button.
     */
    public void applyButtonState(int state, String appFlag, String supportFlag) {
        switch (state) {
            case 2:
                setSelectedTab(View.VISIBLE);
                showInstalledState(appFlag);
                break;

            case 1:
                showWaitInstallState(appFlag);
                break;

            case 4:
                showWaitUninstallState();
                break;

            default:
                showInstallState(appFlag, supportFlag);
                break;
        }
    }

    /**
     * The button shows only on a current device passing isAdWithoutJg, and only when status is 2,
     * or status 0 or 1 with flag "2". app_disable == 1 selects the disable text and the
     * purchase-style colours; any other value selects the enable text.
     */
    public void updateDisableButton() {
        Device device = getApp().getCurrentDevice();
        boolean shouldShowDisableButton = false;
        // For example, status 1 with flag "1" hides the button, while status 2 shows it whatever
        // the flag is.
        if ((appInfo.status == 1 && "2".equals(appInfo.flag))
                || appInfo.status == 2
                || (appInfo.status == 0 && "2".equals(appInfo.flag))) {
            shouldShowDisableButton = true;
        }
        if (device != null && DeviceStatusUtils.isAdWithoutJg(device) && shouldShowDisableButton) {
            disableButton.setVisibility(View.VISIBLE);
            if (appInfo.app_disable == 1) {
                Drawable bgDrawable = getResources().getDrawable(R.drawable.act_app_detail_bottom_btn_purchase_bg_selector);
                ColorStateList textColorList = getResources().getColorStateList(R.color.act_app_detail_bottom_btn_purchase_txt_selector);
                disableButton.setTextColor(textColorList);
                disableButton.setBackground(bgDrawable);
                disableButton.setText(R.string.app_store_txt_app_disable);
            } else {
                Drawable bgDrawable = getResources().getDrawable(R.drawable.act_app_store_list_btn_install_shape);
                ColorStateList textColorList = getResources().getColorStateList(R.color.app_detail_btn_install_normal);
                disableButton.setTextColor(textColorList);
                disableButton.setBackground(bgDrawable);
                disableButton.setText(R.string.app_store_txt_app_enable);
            }
        } else {
            disableButton.setVisibility(View.GONE);
        }
    }

    /**
     * Centres the dialog and stretches it to the screen width, clearing any x/y offset before
     * showing it.
     */
    private void showDialogFullWidth(Dialog dialog, View view) {
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.x = 0;
        params.y = 0;
        window.setAttributes(params);
        dialog.show();
    }

    /**
     * Reached only from paths where actInfo is non-null, since it reads actInfo.act_img on first
     * use.
     */
    private void showActInfoDialog() {
        if (actInfoView == null) {
            actInfoView = LayoutInflater.from(this).inflate(R.layout.dialog_app_actinfo, null, false);
            ImageView dialogIcon = actInfoView.findViewById(R.id.iv_app_actinfo_img);
            ImageView closeIcon = actInfoView.findViewById(R.id.iv_app_actinfo_close);
            GlideImageLoader.loadImageWithPlaceholder(getContext(), actInfo.act_img, dialogIcon);
            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses, so actDialog and actInfoView stay alive for the next open.
                    if (actDialog != null) {
                        actDialog.dismiss();
                    }
                }
            });
        }

        if (actDialog == null) {
            actDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        }

        showDialogFullWidth(actDialog, actInfoView);
    }

    /**
     * Pending install or update: uses the install selector with white text, shows the wait-update
     * text for flag "2" and the wait-to-install text otherwise. The button is half-transparent yet
     * stays enabled.
     */
    private void showWaitInstallState(String appFlag) {
        if (installButton != null && getResources() != null) {
            Drawable bgDrawable = getResources().getDrawable(R.drawable.act_app_detail_bottom_btn_install_selector);
            installButton.setBackground(bgDrawable);

            installButton.setTextColor(getResources().getColor(R.color.white));
            if ("2".equals(appFlag)) {
                installButton.setText(R.string.app_store_txt_wait_update);
            } else {
                installButton.setText(R.string.act_app_store_txt_wait_to_install);
            }
            // getBackground returns the drawable set just above, so the alpha of 127 of 255 dims
            // only this button's background.
            Drawable drawable = installButton.getBackground();
            drawable.setAlpha(127);
            installButton.setEnabled(true);
        }
    }

    /**
     * Reads fee as hundredths. For example, "1250" parsed to 1250 gives 1250 / 100f = 12.5, which
     * String.valueOf prints as "12.5", and "100" prints as "1.0". An empty or null fee leaves the
     * button text empty.
     */
    private void showPurchaseState(String fee) {
        if (installButton != null && getResources() != null) {
            Drawable bgDrawable = getResources().getDrawable(R.drawable.act_app_detail_bottom_btn_purchase_bg_selector);
            installButton.setBackground(bgDrawable);

            String strFmt = getString(R.string.act_app_store_txt_purchase);
            String strValue = TextUtils.isEmpty(fee) ? "" : String.format(strFmt, String.valueOf(ParseUtils.parseIntOrZero(fee) / 100f));
            installButton.setText(strValue);

            ColorStateList textColorList = getResources().getColorStateList(R.color.act_app_detail_bottom_btn_purchase_txt_selector);
            installButton.setTextColor(textColorList);

            installButton.setEnabled(true);
        }
    }

    /**
     * Not-yet-installed state. Flag "2" switches to the update text and makes the right-hand text
     * visible. supportFlag "0" dims the background to alpha 127, and any other value, including
     * null, keeps full alpha 255.
     */
    private void showInstallState(String appFlag, String supportFlag) {
        if (installButton != null && getResources() != null) {
            Drawable bgDrawable = getResources().getDrawable(R.drawable.act_app_detail_bottom_btn_install_selector);
            installButton.setBackground(bgDrawable);
            if ("2".equals(appFlag)) {
                installButton.setText(R.string.app_store_txt_update);
                setSelectedTab(View.VISIBLE);
            } else {
                installButton.setText(R.string.act_app_store_txt_install);
            }

            installButton.setTextColor(getResources().getColor(R.color.white));
            Drawable drawable = installButton.getBackground();

            // The alpha is set in both branches because the drawable may carry a dimmed alpha from
            // an earlier state.
            if ("0".equals(supportFlag)) {
                drawable.setAlpha(127);
            } else {
                drawable.setAlpha(255);
            }
            installButton.setEnabled(true);
        }
    }

    /**
     * Installed state: the only state that disables the button, with the updated text for flag "2"
     * and the installed text otherwise.
     */
    private void showInstalledState(String appFlag) {
        if (installButton != null && getResources() != null) {
            Drawable bgDrawable = getResources().getDrawable(R.drawable.act_app_detail_bottom_btn_installed_shape);
            installButton.setBackground(bgDrawable);
            installButton.setTextColor(getResources().getColor(R.color.white));
            if ("2".equals(appFlag)) {
                installButton.setText(R.string.app_store_txt_updated);
            } else {
                installButton.setText(R.string.app_store_txt_installed);
            }
            installButton.setEnabled(false);
        }
    }

    /**
     * Pending uninstall: the same dimmed, enabled look as waiting to install, with the
     * wait-uninstall text.
     */
    public void showWaitUninstallState() {
        if (installButton != null && getResources() != null) {
            Drawable bgDrawable = getResources().getDrawable(R.drawable.act_app_detail_bottom_btn_install_selector);
            installButton.setBackground(bgDrawable);
            installButton.setTextColor(getResources().getColor(R.color.white));
            installButton.setText(R.string.app_store_txt_wait_uninstall);
            Drawable drawable = installButton.getBackground();
            drawable.setAlpha(127);
            installButton.setEnabled(true);
        }
    }

    private void loadIcon(ArrayList<AppInfoModel.Icons> icons) {
        if (icons == null || icons.size() <= 0) {
            return;
        }

        // Uses the first icon of type "0", otherwise the last one in the list
        AppInfoModel.Icons currentIcon = null;
        for (Iterator<AppInfoModel.Icons> it = icons.iterator(); it.hasNext(); ) {
            currentIcon = it.next();

            if ("0".equals(currentIcon.icon_type)) {
                break;
            }
        }

        // Skips loading when the icon view is missing from the layout. The two drawables are
        // passed to the loader as fallback images.
        if (currentIcon != null && iconView != null) {
            GlideImageLoader.loadImage(getContext(), currentIcon.icon_url, iconView, null, R.drawable.aio_image_fail_round, R.drawable.act_app_store_system_info);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_app_detalis;
    }

    @Override
    public String getTitleString() {
        return "";
    }

    /**
     * These getters map the view interface's generic names to this screen: cancel is the disable
     * button, confirm is install, and status, title, description and subtitle are state, name,
     * size and introduction.
     */
    @Override
    public Button getCancelButton() {
        return disableButton;
    }

    @Override
    public ProgressView getAction() {
        return new AppDetailPresenter(this);
    }

    @Override
    public TextView getStatusText() {
        return appStateView;
    }

    @Override
    public TextView getTitleText() {
        return appNameView;
    }

    @Override
    public TextView getDescriptionText() {
        return appSizeView;
    }

    @Override
    public TextView getSubtitleText() {
        return introView;
    }

    @Override
    public RecyclerView getListView() {
        return classifyListView;
    }

    @Override
    public Button getConfirmButton() {
        return installButton;
    }

    @Override
    public TextView getCountText() {
        return rightTextView;
    }

    /**
     * The argument goes straight to setVisibility, so callers pass View.VISIBLE, GONE or
     * INVISIBLE, not an index.
     */
    @Override
    public void setSelectedTab(int tabIndex) {
        if (rightTextView != null) {
            rightTextView.setVisibility(tabIndex);
        }
    }

    @Override
    public void refreshData() {
        refreshState();
    }

    @Override
    public AppInfoModel getAppInfo() {
        return appInfo;
    }

    /**
     * Without app info the result carries no app extras. The caller always receives RESULT_OK,
     * with the current status when app info is present.
     */
    @Override
    public void finish() {
        // Overriding finish means any way of closing the screen that goes through finish,
        // including the default back press, returns this result.
        Intent returnIntent = new Intent();
        if (appInfo != null) {
            returnIntent.putExtra("app_id_key", appInfo.app_uid);
            returnIntent.putExtra("app_state_key", appInfo.status);
            returnIntent.putExtra("app_download_type_key", appInfo.dl_type);
        }
        setResult(RESULT_OK, returnIntent);
        super.finish();
    }
}
