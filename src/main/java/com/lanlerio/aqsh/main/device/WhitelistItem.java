/*
 * Device menu entry that asks the server whether the device's whitelist is active and routes to
 * the matching page. A click shows progress and requests the state for the device's did on the io
 * scheduler. The result arrives on the main thread, where status and the open flag choose the
 * active page, the not-active page or an offline toast.
 */
package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.WhitelistStateResponse;

import app.api.ApiClient;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WhitelistItem extends DeviceMenuItem {

    public WhitelistItem(Context context) {
        super(context, R.string.home_device_whitelist_name,
                R.drawable.main_icon_device_whitelist);
    }

    private void loadWhitelistSetting() {
        showProgressWithMessage("");

        // Registered with addSubscription under the key loadWhiteListSetting; the callbacks run on
        // the main thread, so they may route and show toasts.
        addSubscription("loadWhiteListSetting",
                        ApiClient.getWhitelistState(getDevice().did)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new BaseSubscriber<WhitelistStateResponse>() {

                                    @Override
                                    public void onNext(WhitelistStateResponse whitelistStateResponse) {
                                        // Progress is cleared before any branch, so every reply
                                        // removes it.
                                        hideLoading();
                                        // A null reply is treated like an unknown status and shows
                                        // the offline toast.
                                        if (whitelistStateResponse != null) {
                                            if (whitelistStateResponse.status == 1) {
                                                // open is compared as the string "1"; any other
                                                // value, including null, counts as not active.
                                                if ("1".equals(whitelistStateResponse.open)) {
                                                    openUrl("SecurityGuard://device_whitelist_active");
                                                } else {
                                                    openUrl("SecurityGuard://device_whitelist_not_active");
                                                }
                                            } else if (whitelistStateResponse.status == 2) {
                                                // Status 2 always goes to the not-active page,
                                                // whatever open holds.
                                                openUrl("SecurityGuard://device_whitelist_not_active");
                                            } else {
                                                // Any status other than 1 or 2, such as 0, ends with
                                                // the offline toast and no navigation.
                                                showShortToast(R.string.act_whitelist_not_active_device_offline);
                                            }
                                        } else {
                                            showShortToast(R.string.act_whitelist_not_active_device_offline);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // Errors go to BaseSubscriber first, then the progress is
                                        // cleared; no page opens.
                                        super.onError(e);
                                        hideLoading();
                                    }
                                }));

    }

    @Override
    public void onClick() {
        loadWhitelistSetting();
    }
}
