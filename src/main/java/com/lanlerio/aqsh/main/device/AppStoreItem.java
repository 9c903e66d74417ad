/*
 * Device menu entry that checks the device's app store settings with the server before it opens
 * the store page. A click shows progress and queries by the device's did and didId on the io
 * scheduler, then handles the reply on the main thread. A success status copies six response
 * fields into the AppSettings singleton and routes to the store. Any other reply shows a
 * not-synced dialog, and a failed request shows a no-network toast.
 */
package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.lanlerio.aqsh.settings.AppSettings;
import com.lanlerio.aqsh.ui.common.dialog.SgAlertDialog;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.AppStoreSetQueryResponse;
import com.lanlerio.util.log.LogHelper;

import app.rx.action.AbstractResponseAction;
import app.api.ApiClient;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AppStoreItem extends DeviceMenuItem {

    public AppStoreItem(Context context) {
        super(context, R.string.act_app_store_title, R.drawable.main_icon_device_app_store);
    }

    /**
     * Info-only dialog: the ensure button is hidden, so the bold cancel button is the single
     * action.
     */
    private void showNotSyncDialog() {
        SgAlertDialog dialog = SgAlertDialog.newInstance(getContext().getString(R.string.act_app_store_txt_not_syn_tip));
        dialog.setCancelText(R.string.act_app_store_txt_i_know);
        dialog.setCancelTextColor(R.color.textBlack);
        dialog.setEnsureVisible(false);
        dialog.setBoldCancel(true);
        dialog.show(getFragmentActivity().getSupportFragmentManager(), "");
    }

    @Override
    public void onClick() {
        showProgress();

        // Registered with addSubscription under the key queryAppStoreSetting. The network call
        // runs on io and the callbacks run on the main thread, where dialogs and routing must
        // happen.
        addSubscription("queryAppStoreSetting", ApiClient.getAppStoreSettings(getDevice().did,
                                                                              getDevice().didId)
                                                         .subscribeOn(Schedulers.io())
                                                         .observeOn(AndroidSchedulers.mainThread())
                                                         .subscribe(
                                                                 new AbstractResponseAction<AppStoreSetQueryResponse>() {

                                                                     @Override
                                                                     public void accept(
                                                                             AppStoreSetQueryResponse response) {
                                                                         // Progress is hidden before branching, as in the
                                                                         // error callback, so every outcome clears the
                                                                         // indicator.
                                                                         hideLoading();
                                                                         // Only status 1 counts as success; a null response
                                                                         // or any other status, such as 0 or 2, falls to the
                                                                         // not-synced dialog.
                                                                         if (response != null && response.status == 1) {

                                                                             LogHelper.print(
                                                                                     "应用商店相关设置：" + response);

                                                                             // Reads response.data without a null check, so a
                                                                             // status-1 reply must carry data. All six values are
                                                                             // stored before openUrl runs.
                                                                             AppSettings instance =
                                                                                     AppSettings.getInstance();
                                                                             instance.setStatus(
                                                                                     response.data.d_un_open);
                                                                             instance.setLevel(
                                                                                     response.data.up_open);
                                                                             instance.setRatio(
                                                                                     response.data.did_ram);
                                                                             instance.setMode(
                                                                                     response.data.flow_open);
                                                                             instance.setLabel(
                                                                                     response.data.d_verno);
                                                                             instance.setTag(
                                                                                     response.data.sy_flag);

                                                                             openUrl("SecurityGuard://appStore");
                                                                         } else {
                                                                             showNotSyncDialog();
                                                                         }
                                                                     }
                                                                 },
                                                                 new AbstractResponseAction<Throwable>() {

                                                                     @Override
                                                                     protected void accept(Throwable throwable) {
                                                                         // Any request error, not just a lost connection,
                                                                         // ends here and shows the no-network message.
                                                                         hideLoading();
                                                                         showShortToastRes(R.string.no_net_connected);
                                                                     }
                                                                 }));
    }
}
