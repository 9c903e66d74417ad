/*
 * Runs the app-store list screen. On create it installs a non-scrolling list with click callbacks,
 * and on every resume it reloads the apps for the current device and label. Tapping an item opens
 * a details screen, and that screen's result updates the row. Tapping install checks support and
 * the remaining budget, then offers a popup to pick a download of type "1" (Wi-Fi) or "2" (LTE).
 * The chosen app is held in selectedApp across the tap, the popup and the asynchronous download
 * request; a successful request deducts the app size from AppSettings' ratio, marks the item and
 * may show a one-time tip before refreshing the list.
 */
package com.lanlerio.aqsh.appstore.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.rx.action.AbstractResponseAction;
import app.api.ApiClient;

import com.lanlerio.aqsh.appstore.activities.AppDetailsActivity;
import com.lanlerio.aqsh.appstore.adapter.AppListAdapter;
import com.lanlerio.aqsh.data.entity.AppInfoModel;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.settings.AppSettings;
import com.lanlerio.aqsh.rtos.view.DialogView;
import com.lanlerio.aqsh.rtos.view.ListPageView;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.ui.common.dialog.SgAlertDialog;
import com.lanlerio.aqsh.utils.LoadingDialog;
import com.lanlerio.aqsh.utils.ScreenUtils;
import com.lanlerio.aqsh.utils.ToastUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.AppStoreAppInfo;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AppDownloadPresenter extends BaseAction<ListPageView> implements DialogView {
    /**
     * Built on the first showDownloadTypeWindow call and reused after that; dismissing it restores
     * the window alpha.
     */
    private PopupWindow popupWindow;
    private AppListAdapter appAdapter;
    /**
     * Created once in the constructor and shown for each download request; it is dismissed in both
     * the success and the error callback.
     */
    private Dialog downloadDialog;
    /**
     * The item the current install flow acts on. It is set on a tap and read by the support and
     * budget checks, the popup buttons and the download response, which sets it back to null.
     */
    private AppInfoModel selectedApp;

    AppListAdapter.OnAppClickListener adapterListener;

    public AppDownloadPresenter(ListPageView mView) {
        super(mView);
        this.downloadDialog = LoadingDialog.create(mView.getContext()).createLoadingDialogWithTip(getString(
                R.string.setting));
    }

    /**
     * Refreshes the list after a successful download of the given type. For "1" or "2" it first
     * shows a tip unless that type's preference key is true, and the tip refreshes the list when
     * dismissed; any other type refreshes at once.
     */
    private void handleDownloadTypeResult(String type) {
        if ("1".equals(type)) { // 免费下载
            // showDownloadTipDialog's listener stores true under this key, and after that this
            // branch skips the dialog.
            if (!PreferenceStore.getInstance(mView.getContext())
                    .getBoolean("ins_complete_dnrma_wifi")) {
                showDownloadTipDialog(getString(R.string.app_store_txt_complete_tip_wifi),
                        "ins_complete_dnrma_wifi");
            } else {
                appAdapter.notifyDataSetChanged();
            }

        } else if ("2".equals(type)) { // 流量下载
            if (!PreferenceStore.getInstance(mView.getContext())
                    .getBoolean("ins_complete_dnrma_lte")) {
                showDownloadTipDialog(getString(R.string.app_store_txt_complete_tip_lte),
                        "ins_complete_dnrma_lte");
            } else {
                appAdapter.notifyDataSetChanged();
            }

        } else {
            appAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Dispatches an install tap by item status. 0 or 3 go through the support and budget checks to
     * the download-type popup, 1 shows the download tip, 4 shows the uninstalling message, and any
     * other status does nothing. position is not used.
     */
    private void onAppClicked(AppInfoModel item, int position) {
        // Must be set first because isAppSupported and hasEnoughRam read selectedApp rather than
        // item.
        selectedApp = item; // 记录当前操作的应用

        switch (item.status) {
            case 0:
            case 3:
                if (isAppSupported()) { // 判断应用是否支持
                    if (hasEnoughRam()) { // 判断是否满足应用所需内存
                        // The popup is anchored to the activity's root content view.
                        showDownloadTypeWindow(mView.getActivity().findViewById(android.R.id.content));
                        break;
                    } else {
                        showNotEnoughRamDialog();
                        break;
                    }
                } else {
                    showErrorDialog(getString(R.string.app_store_txt_not_support_tip));
                    break;
                }

            case 1:
                showDownloadCompleteDialog(item);
                break;

            case 4: // 应用正在卸载中
                showErrorDialog(getString(R.string.app_store_txt_uninstalling_tip));
                break;
        }
    }

    /**
     * Passes the item and its icon list to the details screen. onActivityResult matches request
     * code 103 to update the row.
     */
    private void openAppDetails(AppInfoModel app) {
        Intent intent = new Intent(mView.getContext(), AppDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("appInfoKey", app);
        bundle.putParcelableArrayList("appIconListKey", app.icons);
        intent.putExtra("bundleData", bundle);
        mView.getActivity().startActivityForResult(intent, 103);
    }

    /**
     * Shared handler for all three popup buttons. The Wi-Fi and LTE buttons start a download for
     * selectedApp with type "1" or "2"; cancel or any other id only closes the popup. The popup is
     * dismissed in every case, even when v or selectedApp is null.
     */
    private void onDownloadTypeClicked(View v) {
        if (v != null && selectedApp != null) {
            switch (v.getId()) {
                case R.id.act_app_store_download_type_btn_wifi: // 点击免费下载
                    startDownload(selectedApp.app_uid, "1");
                    break;
                case R.id.act_app_store_download_type_btn_lte: // 点击流量下载
                    startDownload(selectedApp.app_uid, "2");
                    break;
            }
        }

        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Fetches the app list for the current device and replaces the adapter's contents when the
     * response status is 1. Other statuses and errors only close the loading dialog, and the old
     * rows stay in place.
     */
    private void loadAppList() {
        final Dialog loadingDialog = LoadingDialog.create(mView.getContext()).createLoadingDialog();
        loadingDialog.show();

        Device device = mView.getApp().getCurrentDevice();
        String type = AppSettings.getInstance().getLabel();

        // Without a label no request is sent, so the dialog must be closed here; the callbacks
        // that would close it never run.
        if (TextUtils.isEmpty(type)) {
            loadingDialog.dismiss();
            ToastUtils.obtain().setMessage(getString(R.string.app_store_txt_device_info_null)).show();
            return;
        }

        // Registered under the name "getAppList"; the view's current item count is passed as the
        // last request argument.
        registerSubscription("getAppList",
                ApiClient.getAppStoreAppInfoByType(device.did, device.didId, type, mView.getItemCount())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new AbstractResponseAction<AppStoreAppInfo>() {
                            @Override
                            public void accept(AppStoreAppInfo storeResponse) {
                                loadingDialog.dismiss();

                                if (storeResponse != null && storeResponse.status == 1) {
                                    LogHelper.print("App 列表：" + storeResponse.data);
                                    // Clearing before adding makes each successful load a full
                                    // replacement rather than an append, so repeated resumes don't
                                    // duplicate rows.
                                    appAdapter.clearApps();
                                    appAdapter.addApps(storeResponse.data);
                                    appAdapter.notifyDataSetChanged();
                                }
                            }
                        }, new AbstractResponseAction<Throwable>() {
                            @Override
                            protected void accept(Throwable throwable) {
                                loadingDialog.dismiss();
                            }
                        }));
    }

    /**
     * True when the remaining amount in AppSettings' ratio still covers the app's size. For
     * example, ratio 50 and size 30 leave 20, which passes; size 60 leaves -10, which fails.
     * Equality passes, and a null selectedApp fails.
     */
    private boolean hasEnoughRam() { // 判断是否满足应用所需内存
        return selectedApp != null && AppSettings.getInstance().getRatio() - selectedApp.size >= 0;
    }

    private boolean isAppSupported() { // 判断当前应用是否支持
        // Only the exact string "1" counts as supported; null or any other value fails.
        return selectedApp != null && "1".equals(selectedApp.support_flag);
    }

    /**
     * Only moves status 0 to 1; status 3 and other values are left unchanged.
     */
    private void markAppInstalling(AppInfoModel item) {
        if (item != null && item.status == 0) {
            item.status = 1;
        }
    }

    /**
     * Shows the tip for a finished download request. The listener given to newInstance stores true
     * under key, which handleDownloadTypeResult checks to skip this tip next time. Dismissing the
     * dialog in any way refreshes the list so the updated row status is drawn.
     */
    private void showDownloadTipDialog(String msg, final String key) {
        SgAlertDialog alertDialog = SgAlertDialog.newInstance(msg, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceStore.getInstance(mView.getContext()).putBoolean2(key, true);
            }
        });

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                appAdapter.notifyDataSetChanged();
            }
        });

        alertDialog.setCancelText(R.string.app_store_txt_do_not_remind);
        alertDialog.setEnsureText(R.string.app_store_txt_i_know);
        alertDialog.setCancelTextColor(R.color.textBlack);
        alertDialog.setEnsureTextColor(R.color.textBlack);
        alertDialog.setBoldCancel(true);
        alertDialog.setBoldEnsure(true);

        alertDialog.show(mView.getActivity().getSupportFragmentManager(), "");
    }

    private void showNotEnoughRamDialog() {
        SgAlertDialog alertDialog = SgAlertDialog.newInstance(getString(R.string.app_store_txt_not_enough_ram_tip));
        alertDialog.setEnsureVisible(false);
        alertDialog.setCancelText(R.string.app_store_txt_i_know);
        alertDialog.setCancelTextColor(R.color.textBlack);
        alertDialog.setBoldCancel(true);

        alertDialog.show(mView.getActivity().getSupportFragmentManager(), "");
    }

    /**
     * Needs a non-null context from the view.
     */
    private String getString(int id) {
        return mView.getContext().getString(id);
    }

    private void showErrorDialog(String msg) {
        SgAlertDialog alert = SgAlertDialog.newInstance(msg);
        alert.setEnsureVisible(false);
        alert.setCancelText(R.string.app_store_txt_i_know);
        alert.setCancelTextColor(R.color.textBlack);
        alert.setBoldCancel(true);

        alert.show(mView.getActivity().getSupportFragmentManager(), "");
    }

    /**
     * Reminds the user of the download type recorded for the item: "2" picks the LTE text, and
     * anything else, including null, picks the Wi-Fi text. The listener passed to newInstance
     * reopens the download-type popup; selectedApp is set here so that popup acts on this item.
     */
    private void showDownloadCompleteDialog(AppInfoModel item) {
        this.selectedApp = item;

        String msg;
        if ("2".equals(item.dl_type)) { // 当前是流量下载
            msg = getString(R.string.app_store_txt_complete_tip_lte);
        } else {
            msg = getString(R.string.app_store_txt_complete_tip_wifi);
        }

        SgAlertDialog alert = SgAlertDialog.newInstance(msg, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDownloadTypeWindow(mView.getActivity().findViewById(android.R.id.content));
            }
        });

        alert.setCancelText(R.string.app_store_txt_change_download_type);
        alert.setEnsureText(R.string.app_store_txt_i_know);
        alert.setCancelTextColor(R.color.textBlack);
        alert.setEnsureTextColor(R.color.textBlack);
        alert.setBoldCancel(true);
        alert.setBoldEnsure(true);

        alert.show(mView.getActivity().getSupportFragmentManager(), "");
    }

    /**
     * Sends the download command for app_id with the given type. The request itself doesn't read
     * selectedApp, but the success callback updates it.
     */
    public void startDownload(final String app_id, final String type) { // 发起网络请求，进行应用安装
        downloadDialog.show();

        Device device = mView.getApp().getCurrentDevice();

        registerSubscription(ApiClient.sendAppDownloadCommand(device.did, device.didId, app_id, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractResponseAction<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse response) {
                        downloadDialog.dismiss();
                        if (response != null) {
                            if (response.status == 1) {
                                // Stored so that showDownloadCompleteDialog can later pick the
                                // matching text.
                                selectedApp.dl_type = type; // 记录下载类型，用于弹窗提示
                                // The deduction must run before markAppInstalling. An item already
                                // at status 1 is not charged again, and once status 0 becomes 1
                                // this check would skip it. For example, ratio 100, size 40 and
                                // status 0 give a new ratio of 60 and status 1.
                                if (selectedApp.status != 1) {
                                    float ratio = AppSettings.getInstance().getRatio() - selectedApp.size;
                                    AppSettings.getInstance().setRatio(ratio);
                                }

                                markAppInstalling(selectedApp);

                                handleDownloadTypeResult(type);
                            }
                        } else {
                            // Only a null response shows the failure toast; a non-null response
                            // with another status closes the dialog without a message.
                            ToastUtils.obtain().setMessage(getString(R.string.send_failed)).show();
                        }

                        // Cleared after every response, so a popup click with no new tap sends
                        // nothing. The error callback below does not clear it.
                        selectedApp = null;
                    }
                }, new AbstractResponseAction<Throwable>() {
                    @Override
                    protected void accept(Throwable throwable) {
                        downloadDialog.dismiss();
                        ToastUtils.obtain().setMessage(getString(R.string.send_failed)).show();
                    }
                }));
    }

    /**
     * Sets the activity window's alpha: 0.5 dims the screen behind the popup and 1.0 restores it.
     */
    public void setWindowAlpha(float p) {
        WindowManager.LayoutParams params = ((Activity) mView).getWindow().getAttributes();
        params.alpha = p;
        ((Activity) mView).getWindow().setAttributes(params);
    }

    /**
     * Shows the download-type popup over a dimmed screen; a null anchor returns before any
     * dimming.
     */
    public void showDownloadTypeWindow(View parent) {
        if (parent == null) {
            return;
        }

        // The view and listeners are built only once, so later calls reuse the same popup and
        // handlers.
        if (popupWindow == null) {
            View window = LayoutInflater.from(mView.getContext()).inflate(R.layout.act_app_store_download_type_window,
                    null);

            Button lte = (Button) window.findViewById(R.id.act_app_store_download_type_btn_lte);
            Button wifi = (Button) window.findViewById(R.id.act_app_store_download_type_btn_wifi);
            Button cancel = (Button) window.findViewById(R.id.act_app_store_download_type_btn_cancel);

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDownloadTypeClicked(v);
                }
            };

            lte.setOnClickListener(listener);
            wifi.setOnClickListener(listener);
            cancel.setOnClickListener(listener);

            // The last argument makes the popup focusable. Together with the transparent
            // background and outside touch, a tap elsewhere closes it, and every close runs the
            // dismiss listener below.
            popupWindow = new PopupWindow(window, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                    .WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setWindowAlpha(1.0f);
                }
            });
        }

        // The screen is dimmed on every show, and the dismiss listener undoes it.
        setWindowAlpha(0.5f);

        // The gravity overload of showAsDropDown exists from KitKat on. Both branches shift the
        // popup up by 152 dp from the anchor's bottom edge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            popupWindow.showAsDropDown(parent, 0, -ScreenUtils.dipToPx(mView.getContext(), 152.0f), Gravity.BOTTOM);
        } else {
            popupWindow.showAsDropDown(parent, 0, -ScreenUtils.dipToPx(mView.getContext(), 152.0f));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 103:
                if (resultCode == -1 && data != null) {
                    String id = data.getStringExtra("app_id_key");
                    int status = data.getIntExtra("app_state_key", -1);
                    String type = data.getStringExtra("app_download_type_key");
                    appAdapter.updateStatus(id, status, type);
                }
                break;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        RecyclerView list = mView.getRecyclerView();

        adapterListener = new AppListAdapter.OnAppClickListener() {
            @Override
            public void onInstallClicked(AppInfoModel item, int position) {
                onAppClicked(item, position);
            }

            @Override
            public void onItemClicked(AppInfoModel item) {
                openAppDetails(item);
            }
        };

        appAdapter = new AppListAdapter(mView.getContext(), adapterListener);

        list.setAdapter(appAdapter);
        list.setHasFixedSize(true);
        list.setNestedScrollingEnabled(false);
        // With this layout manager and nested scrolling turned off, the list itself never scrolls
        // vertically.
        list.setLayoutManager(new LinearLayoutManager(mView.getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        DividerItemDecoration decoration = new DividerItemDecoration(mView.getContext(), DividerItemDecoration
                .VERTICAL);
        list.addItemDecoration(decoration);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadAppList();
    }

}
