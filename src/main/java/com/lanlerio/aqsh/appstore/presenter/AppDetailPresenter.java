/*
 * Drives an app-store detail screen for the current device. It fills the view's texts from the
 * view's AppInfoModel, then routes button clicks into install, uninstall and enable/disable flows.
 * Each of these commands goes through ApiClient on an io thread and is observed on the main
 * thread. The one loading dialog is shown before each command and dismissed in both the success
 * and error actions. Success handlers change the shared AppInfoModel's status, dl_type or
 * app_disable, then refresh the view. The download-type popup is built on first use and reused
 * after that. onCreate must set up the label adapter before any category labels arrive.
 */
package com.lanlerio.aqsh.appstore.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.lanlerio.aqsh.settings.AppSettings;
import com.lanlerio.aqsh.appstore.adapter.AppStoreClassfyLabelAdapter;
import com.lanlerio.aqsh.rtos.view.AppDetailView;
import com.lanlerio.aqsh.rtos.view.ProgressView;
import com.lanlerio.aqsh.data.entity.AppInfoModel;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.ui.common.dialog.SgAlertDialog;
import com.lanlerio.aqsh.utils.LoadingDialog;
import com.lanlerio.aqsh.utils.ScreenUtils;
import com.lanlerio.aqsh.utils.SpaceItemDecoration;
import com.lanlerio.aqsh.utils.ToastUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.AppDetailResponse;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.util.PreferenceStore;

import app.api.ApiClient;
import app.rx.action.AbstractResponseAction;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Presenter bound to an AppDetailView through the mView field it inherits from BaseAction. Because
 * every response callback runs on the main thread, it can touch views and dialogs directly.
 */
public class AppDetailPresenter extends BaseAction<AppDetailView> implements ProgressView {

    /**
     * Holds at most three category names. The same list instance is handed to the label adapter in
     * onCreate and refilled in place.
     */
    private List<String> labels = new ArrayList<>();
    /**
     * Stays null unless the category switch in onCreate is "1" and app info exists.
     * updateClassifyLabels relies on it only through loadCategoryLabels, which is reached only
     * after it is set.
     */
    private AppStoreClassfyLabelAdapter labelAdapter;
    /**
     * A single dialog shared by uninstall, enable, disable and download commands, so only one
     * command is expected in flight at a time.
     */
    private Dialog loadingDialog;
    /**
     * Built lazily by showDownloadTypePopup and kept for later calls, so its listeners and layout
     * are set up only once.
     */
    private PopupWindow downloadTypePopup;

    public AppDetailPresenter(AppDetailView mView) {
        super(mView);
        // Created once here with the command-sending message and reused for every command instead
        // of being rebuilt per request.
        loadingDialog =  LoadingDialog.create(mView.getContext()).createLoadingDialogFromResource(R.string.app_store_txt_commend_sending);
    }

    /**
     * Reminder with a "do not remind" option. The click listener stores key as true, so
     * showDownloadTypeReminder and showDisableResult skip this dialog on later runs. Dismissing it
     * refreshes the view on every path.
     */
    private void showRemindDialog(String reminder, final String key) {
        SgAlertDialog dialog = SgAlertDialog.newInstance(reminder, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceStore.getInstance(mView.getContext()).putBoolean2(key, true);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mView.refreshData();
            }
        });
        dialog.setCancelText(R.string.app_store_txt_do_not_remind);
        dialog.setEnsureText(R.string.app_store_txt_i_know);
        dialog.setCancelTextColor(R.color.textBlack);
        dialog.setEnsureTextColor(R.color.textBlack);
        dialog.setBoldCancel(true);
        dialog.setBoldEnsure(true);
        dialog.show(mView.getActivity().getSupportFragmentManager(), "");
    }

    /**
     * One-button notice. The ensure button is hidden, and the cancel button carries the
     * acknowledge text.
     */
    private void showInfoDialog(String content) {
        SgAlertDialog dialog = SgAlertDialog.newInstance(content);
        dialog.setEnsureVisible(false);
        dialog.setCancelText(R.string.app_store_txt_i_know);
        dialog.setCancelTextColor(R.color.textBlack);
        dialog.setBoldCancel(true);
        dialog.show(mView.getActivity().getSupportFragmentManager(), "");
    }

    /**
     * Asks before uninstalling. The listener passed to the dialog is what starts uninstallApp with
     * the given model.
     */
    private void showUninstallConfirm(final AppInfoModel appInfo) {
        SgAlertDialog dialog = SgAlertDialog.newInstance(getString(R.string.app_store_txt_uninstall_tip), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uninstallApp(appInfo);
            }
        });
        dialog.setTitle(getString(R.string.app_store_txt_uninstall_title));
        dialog.setCancelText(R.string.app_store_txt_confirm);
        dialog.setEnsureText(R.string.app_store_txt_i_know);
        dialog.setEnsureTextColor(R.color.textBlack);
        dialog.setCancelTextColor(R.color.textBlack);
        dialog.setBoldTitle(true);
        dialog.setBoldEnsure(true);
        dialog.setBoldCancel(true);
        dialog.show(mView.getActivity().getSupportFragmentManager(), "");
    }

    private void showCompleteTip(final AppInfoModel appInfo) {
        // Text depends on the stored download type: "2" gives the LTE completion tip, and any
        // other value, including null, gives the Wi-Fi tip. The listener reopens the download-type
        // popup anchored at the activity's content root so the type can be changed.
        SgAlertDialog dialog = SgAlertDialog.newInstance("2".equals(appInfo.dl_type) ? getString(R.string.app_store_txt_complete_tip_lte) : getString(R.string.app_store_txt_complete_tip_wifi), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDownloadTypePopup(mView.getActivity().findViewById(android.R.id.content));
            }
        });
        dialog.setCancelText(R.string.app_store_txt_change_download_type);
        dialog.setEnsureText(R.string.app_store_txt_i_know);
        dialog.setCancelTextColor(R.color.textBlack);
        dialog.setEnsureTextColor(R.color.textBlack);
        dialog.setBoldCancel(true);
        dialog.setBoldEnsure(true);
        dialog.show(mView.getActivity().getSupportFragmentManager(), "");
    }

    /**
     * Sends the uninstall command for appInfo.app_uid to the current device. On error the loading
     * dialog closes and the send-failed toast appears.
     */
    private void uninstallApp(final AppInfoModel appInfo){
        loadingDialog.show();
        Device device = mView.getApp().getCurrentDevice();
        registerSubscription(ApiClient
                .sendSecureTriple(device.did, device.didId, appInfo.app_uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractResponseAction<BaseResponse>() {

                    @Override
                    public void accept(BaseResponse r) {
                        loadingDialog.dismiss();
                        if (r != null) {
                            // Only status 1 counts as success. A null response and any other
                            // status both show the failure toast.
                            if (r.status == 1) {
                                ToastUtils.obtain().setMessage(getString(R.string.app_store_txt_commend_send_success)).show();
                                // Status 4 makes onInstallClicked show the uninstalling notice,
                                // and buildStatusText shows the installed text with the version.
                                // The view is switched to tab 8 before refreshing.
                                appInfo.status = 4;
                                mView.setSelectedTab(8);
                                mView.refreshData();
                            } else {
                                ToastUtils.obtain().setMessage(getString(R.string.app_store_txt_commend_send_fail)).show();
                            }
                        } else {
                            ToastUtils.obtain().setMessage(getString(R.string.app_store_txt_commend_send_fail)).show();
                        }
                    }
                }, dismissWithToast(R.string.app_store_txt_commend_send_fail))
        );
    }

    /**
     * Copies up to three category names into labels and pushes them to the adapter. Any previous
     * labels are cleared first, so repeated loads don't pile up.
     */
    private void updateClassifyLabels(List<AppInfoModel.ClassfyLabel> categories) {
        labels.clear();
        // Caps the count at three. For example, five categories give the first three names, and
        // two categories give both.
        int number = categories.size() < 3 ? categories.size() : 3;
        for (int i = 0; i < number; i++) {
            labels.add(categories.get(i).name);
        }
        labelAdapter.replaceData(labels);
    }

    /**
     * Resolves resource text through the view's context, so it needs the view to still hold a
     * context.
     */
    private String getString(int rid) {
        return mView.getContext().getString(rid);
    }

    /**
     * The error action of a command: the loading dialog closes and the message is shown.
     */
    private AbstractResponseAction<Throwable> dismissWithToast(final int messageRes) {
        return new AbstractResponseAction<Throwable>() {
            @Override
            protected void accept(Throwable throwable) {
                loadingDialog.dismiss();
                ToastUtils.obtain().setMessage(getString(messageRes)).show();
            }
        };
    }



    /**
     * Called after a successful download command. "1" is the Wi-Fi type and "2" is the LTE type,
     * and each has its own "do not remind" key. When the key is already set, the view refreshes
     * directly, because no dialog dismissal will do it. Any other value neither reminds nor
     * refreshes.
     */
    private void showDownloadTypeReminder(String downloadType) {
        if ("1".equals(downloadType)) {
            if (!PreferenceStore.getInstance(mView.getContext()).getBoolean("ins_complete_dnrma_wifi")) {
                showRemindDialog(getString(R.string.app_store_txt_complete_tip_wifi), "ins_complete_dnrma_wifi");
            } else {
                mView.refreshData();
            }
        } else if ("2".equals(downloadType)) {
            if (!PreferenceStore.getInstance(mView.getContext()).getBoolean("ins_complete_dnrma_lte")) {
                showRemindDialog(getString(R.string.app_store_txt_complete_tip_lte), "ins_complete_dnrma_lte");
            } else {
                mView.refreshData();
            }
        }
    }

    /**
     * Shown after enabling succeeds. The view was already refreshed there, so nothing more happens
     * when the reminder is suppressed.
     */
    private void showDisableResult() {
        if (!PreferenceStore.getInstance(mView.getContext()).getBoolean("disable_app_show_result")) {
            showRemindDialog(getString(R.string.app_store_txt_app_disable_tip), "disable_app_show_result");
        }
    }

    /**
     * Click handler shared by the three popup buttons. The Wi-Fi button maps to type "1" and the
     * LTE button to "2". Cancel falls to the default branch and sends nothing.
     */
    private void onDownloadTypeClicked(View view) {
        final AppInfoModel appInfo = mView.getAppInfo();
        if (view != null && appInfo != null) {
            String downloadType;
            switch (view.getId()) {
                case R.id.act_app_store_download_type_btn_wifi:
                    downloadType = "1";
                    startDownload(appInfo, downloadType);
                    break;
                case R.id.act_app_store_download_type_btn_lte:
                    downloadType = "2";
                    startDownload(appInfo, downloadType);
                    break;
                default:
                    break;
            }
        }
        // The popup is dismissed after any button, even when app info is null, and its dismiss
        // listener restores full window opacity.
        if (downloadTypePopup != null) {
            downloadTypePopup.dismiss();
        }
    }

    /**
     * Entry point of the install button, branching on appInfo.status. Statuses other than 0, 1, 3
     * and 4 do nothing.
     */
    private void onInstallClicked() {
        final AppInfoModel appInfo = mView.getAppInfo();
        if (appInfo != null) {
            switch (appInfo.status) {
                case 0:
                case 3:
                    // Support is checked before storage, so an unsupported app shows the
                    // unsupported notice whatever its size.
                    if (isSupported()) {
                        if (hasEnoughStorage(appInfo)) {
                            showDownloadTypePopup(mView.getActivity().findViewById(android.R.id.content));
                        } else {
                            showInfoDialog(getString(R.string.app_store_txt_not_enough_ram_tip));
                        }
                    } else {
                        showInfoDialog(getString(R.string.app_store_txt_not_support_tip));
                    }
                    break;
                case 1:
                    // Status 1 is the state that markDownloading sets, so a second tap shows the
                    // completion tip instead of sending another download.
                    showCompleteTip(appInfo);
                    break;
                case 4:
                    showInfoDialog(getString(R.string.app_store_txt_uninstalling_tip));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends the download command with type "2" as the enable request for the current app. It
     * expects mView.getAppInfo() to be non-null, though the cancel-button handler can still call
     * disableApp when it is null.
     */
    private void enableApp(){
        loadingDialog.show();
        final AppInfoModel appInfo = mView.getAppInfo();
        Device device = mView.getApp().getCurrentDevice();
        registerSubscription(ApiClient
                .sendAppDownloadCommand(device.did, device.didId, appInfo.app_uid, "2")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractResponseAction<BaseResponse>() {

                    @Override
                    protected void accept(BaseResponse baseResponse) {
                        loadingDialog.dismiss();
                        if (baseResponse != null) {
                            if (baseResponse.status == 1) {
                                // app_disable becomes 2, so the next tap on the cancel button
                                // takes the disableApp branch.
                                appInfo.app_disable = 2;
                                mView.refreshData();
                                showDisableResult();
                            } else if (baseResponse.status == 3) {
                                // Status 3 shows the device-offline toast instead of the generic
                                // failure text.
                                mView.showShortToast(R.string.device_off_online);
                            } else {
                                ToastUtils.obtain().setMessage(mView.getContext().getString(R.string.app_store_txt_commend_send_fail)).show();
                            }
                        } else {
                            ToastUtils.obtain().setMessage(mView.getContext().getString(R.string.app_store_txt_commend_send_fail)).show();
                        }
                    }
                }, dismissWithToast(R.string.app_store_txt_commend_send_fail)));
    }

    /**
     * Counterpart of enableApp with type "1". Success sets app_disable to 1, so the next tap on
     * the cancel button calls enableApp.
     */
    private void disableApp(){ 
        loadingDialog.show();
        final AppInfoModel appInfo = mView.getAppInfo();
        Device device = mView.getApp().getCurrentDevice();
        registerSubscription(ApiClient
                .sendAppDownloadCommand(device.did, device.didId, appInfo.app_uid, "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractResponseAction<BaseResponse>() {

                    @Override
                    public void accept(BaseResponse baseResponse) {
                        loadingDialog.dismiss();
                        if (baseResponse != null) {
                            if (baseResponse.status == 1) {
                                appInfo.app_disable = 1;
                                ToastUtils.obtain().setMessage(mView.getContext().getString(R.string.send_success)).show();
                                mView.refreshData();
                            } else if (baseResponse.status == 3) {
                                mView.showShortToast(R.string.device_off_online);
                            } else {
                                ToastUtils.obtain().setMessage(mView.getContext().getString(R.string.send_failed)).show();
                            }
                        } else {
                            ToastUtils.obtain().setMessage(mView.getContext().getString(R.string.send_failed)).show();
                        }
                    }
                }, dismissWithToast(R.string.send_failed)));
    }

    /**
     * Fetches the app detail only to read its categories. The subscription is registered under a
     * name, unlike the command subscriptions.
     */
    private void loadCategoryLabels(String appUid) {
        Device device = mView.getApp().getCurrentDevice();
        registerSubscription("getAppDetailsByUid", ApiClient
                .getAppDetail(device.did, device.didId, appUid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractResponseAction<AppDetailResponse>() {

                    @Override
                    public void accept(AppDetailResponse response) {
                        // Saves the categories into the shared app model before showing them, so
                        // the model and the label grid match.
                        if (response.status == 1 && response.data.category_arr != null) {
                            mView.getAppInfo().category_arr = response.data.category_arr;
                            updateClassifyLabels(mView.getAppInfo().category_arr);
                        }
                    }
                }, new AbstractResponseAction<Throwable>() {
                    // Load failures are swallowed, so the label grid keeps whatever it showed
                    // before.
                    @Override
                    protected void accept(Throwable throwable) {
                    }
                }));
    }

    /**
     * Compares the stored ratio with the app size. For example, ratio 100 and size 30 leave 70,
     * which passes, while size 120 leaves -20, which fails. An exact fit of zero passes.
     */
    private boolean hasEnoughStorage(AppInfoModel appInfo) {
        return appInfo != null && AppSettings.getInstance().getRatio() - appInfo.size >= 0;
    }

    /**
     * Only support_flag "1" counts as supported. Null, "0" or any other value leads to the
     * unsupported notice.
     */
    private boolean isSupported() {
        AppInfoModel appInfo = mView.getAppInfo();
        return appInfo != null && "1".equals(appInfo.support_flag);
    }

    /**
     * Moves only status 0 to status 1. Status 3, which can also reach a download, keeps its value.
     */
    private void markDownloading(AppInfoModel appInfo) {
        if (appInfo != null && appInfo.status == 0) {
            appInfo.status = 1;
        }
    }

    /**
     * Shows the download-type chooser over parent. A null anchor is ignored, and the window is not
     * dimmed in that case.
     */
    public void showDownloadTypePopup(View parent) {
        if (parent == null) {
            return;
        }
        if (downloadTypePopup == null) {
            View contentView = LayoutInflater.from(mView.getContext()).inflate(R.layout.act_app_store_download_type_window, null);
            Button btnLte = (Button) contentView.findViewById(R.id.act_app_store_download_type_btn_lte);
            Button btnWifi = (Button) contentView.findViewById(R.id.act_app_store_download_type_btn_wifi);
            Button btnCancel = (Button) contentView.findViewById(R.id.act_app_store_download_type_btn_cancel);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDownloadTypeClicked(v);
                }
            };
            btnLte.setOnClickListener(listener);
            btnWifi.setOnClickListener(listener);
            btnCancel.setOnClickListener(listener);
            downloadTypePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // A background drawable is set so outside touches can dismiss the popup. The colour 0
            // makes it fully transparent.
            downloadTypePopup.setBackgroundDrawable(new ColorDrawable(0));
            downloadTypePopup.setOutsideTouchable(true);
            downloadTypePopup.setTouchable(true);
            downloadTypePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setWindowAlpha(1.0f);
                }
            });
        }
        // dim the window while the popup is shown
        setWindowAlpha(0.5f);
        // The showAsDropDown overload with a gravity argument exists from KitKat. Older versions
        // use the offset alone. Either way, the popup is raised by 152dp from the anchor's bottom.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            downloadTypePopup.showAsDropDown(parent, 0, - ScreenUtils.dp2px(mView.getContext(), 152), Gravity.BOTTOM);
        } else {
            downloadTypePopup.showAsDropDown(parent, 0, - ScreenUtils.dp2px(mView.getContext(), 152));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The category grid is built only when this stored string equals "1". Otherwise
        // labelAdapter stays null and no detail request is made.
        String isCategOpen = PreferenceStore.getInstance(mView.getContext()).getString("yyscyyflgnkg");
        if ("1".equals(isCategOpen)){
            if (mView.getAppInfo() != null) {
                mView.getListView().setVisibility(View.VISIBLE);
                // A three-column grid to match the three-label cap in updateClassifyLabels, with
                // 4dp spacing.
                mView.getListView().setLayoutManager(new GridLayoutManager(mView.getContext(), 3));
                mView.getListView().addItemDecoration(new SpaceItemDecoration(ScreenUtils.dp2px(mView.getContext(), 4), 3));
                labelAdapter = new AppStoreClassfyLabelAdapter(mView.getContext(), labels);
                mView.getListView().setAdapter(labelAdapter);
                loadCategoryLabels(mView.getAppInfo().app_uid);
            }
        }
    }

    /**
     * Binds the model's description, name, status text and size to the view, then wires the
     * install, uninstall and enable/disable clicks. Each view getter may return null, in which
     * case that view is skipped.
     */
    @Override
    public void onStart() {
        super.onStart();
        final AppInfoModel appInfo = mView.getAppInfo();
        if (appInfo != null) {
            TextView categView = mView.getStatusText();
            if (categView != null) {
                categView.setText(appInfo.descr);
            }
            TextView titleText = mView.getTitleText();
            if (titleText != null) {
                titleText.setText(appInfo.name);
            }
            String status = buildStatusText(appInfo.status, appInfo);
            TextView subtitleView = mView.getSubtitleText();
            if (subtitleView != null) {
                subtitleView.setText(status);
            }
            // The size is shown with an "M" suffix appended straight after the number.
            String description = appInfo.size + "M";
            TextView descriptionView = mView.getDescriptionText();
            if (descriptionView != null) {
                descriptionView.setText(description);
            }
        }
        TextView confirmView = mView.getConfirmButton();
        if (confirmView != null) {
            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInstallClicked();
                }
            });
        }
        // The count text works as the uninstall trigger and opens the confirmation dialog for the
        // current model.
        TextView countView = mView.getCountText();
        if (countView != null) {
            countView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUninstallConfirm(mView.getAppInfo());
                }
            });
        }
        Button cancelBt = mView.getCancelButton();
        if (cancelBt != null) {
            cancelBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppInfoModel appInfo = mView.getAppInfo();
                    if (appInfo != null) { //根据APP状态来判断是停用还是启用
                        if (appInfo.app_disable == 1) {
                            enableApp();
                        } else {
                            disableApp();
                        }
                    } else {
                        disableApp();
                    }
                }
            });
        }
    }

    /**
     * Maps a status code to display text. For status 0, an unsupported flag "0" comes first, then
     * flag "2" shows the waiting-update text. Status 1 always shows waiting-update, while 2 and 4
     * show installed with a_verno. Status 3 and unknown codes fall through to not-installed.
     */
    public String buildStatusText(int status, AppInfoModel model) {
        switch (status) {
            case 0:
                if ("0".equals(model.support_flag)) {
                    return getString(R.string.app_store_txt_upgrade_system_tip);
                } else if ("2".equals(model.flag)) {
                    return String.format(getString(R.string.act_app_store_txt_wait_updated), model.a_verno);
                } else {
                    return getString(R.string.act_app_store_txt_not_installed);
                }
            case 1:
                return String.format(getString(R.string.act_app_store_txt_wait_updated), model.a_verno);
            case 2:
            case 4:
                return String.format(getString(R.string.act_app_store_txt_installed_tip), model.a_verno);
            default:
                break;
        }
        return getString(R.string.act_app_store_txt_not_installed);
    }

    /**
     * Sends the download command with the chosen type. On success it records dl_type, deducts
     * storage, marks the model as downloading and then shows the reminder.
     */
    public void startDownload(final AppInfoModel appInfo, final String downloadType) {
        loadingDialog.show();
        Device device = mView.getApp().getCurrentDevice();
        registerSubscription(ApiClient
                .sendAppDownloadCommand(device.did, device.didId, appInfo.app_uid, downloadType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractResponseAction<BaseResponse>() {

                    @Override
                    public void accept(BaseResponse r) {
                        loadingDialog.dismiss();
                        if (r != null) {
                            if (r.status == 1) {
                                appInfo.dl_type = downloadType;
                                // The deduction is skipped for status 1 so a repeated download
                                // doesn't charge twice. For example, ratio 100 with size 30 leaves
                                // 70 stored for the next hasEnoughStorage check.
                                if (appInfo.status != 1) {
                                    float leftRatio = AppSettings.getInstance().getRatio() - appInfo.size;
                                    AppSettings.getInstance().setRatio(leftRatio);
                                }
                                markDownloading(appInfo);
                                showDownloadTypeReminder(downloadType);
                            }
                        } else {
                            ToastUtils.obtain().setMessage(getString(R.string.app_store_txt_commend_send_fail)).show();
                        }
                    }
                }, dismissWithToast(R.string.app_store_txt_commend_send_fail))); 
    }

    /**
     * Sets the activity window's opacity. It casts mView to Activity, so the view must be an
     * Activity. The popup uses 0.5 for dimming and 1.0 to restore.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = ((Activity) mView).getWindow().getAttributes();
        lp.alpha = alpha;
        ((Activity) mView).getWindow().setAttributes(lp);
    }
}
