package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.lanlerio.aqsh.settings.AppSettings;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.AppStoreSetQueryResponse;
import com.lanlerio.util.log.LogHelper;

import app.api.ApiClient;
import app.rx.action.AbstractResponseAction;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AppStoreItem2 extends DeviceMenuItem {

    public AppStoreItem2(Context context) {
        super(context, R.string.fun_ut, R.drawable.home_device_ic_ut);
    }

    @Override
    public void open() {
        // The request runs on the io scheduler and both callbacks run on the Android main thread,
        // so the toasts and settings writes below happen on the UI thread.
        addSubscription("queryAppStoreSetting",
                ApiClient.getAppStoreSettings(getDevice().did, getDevice().didId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new AbstractResponseAction<AppStoreSetQueryResponse>() {
                            @Override
                            public void accept(AppStoreSetQueryResponse appStoreSetQueryResponse) {
                                hideLoading();
                                // A null response or any status other than 1 counts as unsynced
                                // data and stops here without opening the route.
                                if (appStoreSetQueryResponse == null || appStoreSetQueryResponse.status != 1) {
                                    // 数据未同步
                                    showShortToastRes(R.string.act_app_store_txt_not_syn_tip);
                                    return;
                                }

                                LogHelper.print("应用商店相关设置：" + appStoreSetQueryResponse);
                                // All six settings are written before openUrl, so they are already
                                // stored when the route opens.
                                AppSettings settings = AppSettings.getInstance();
                                settings.setStatus(appStoreSetQueryResponse.data.d_un_open);
                                settings.setLevel(appStoreSetQueryResponse.data.up_open);
                                settings.setRatio(appStoreSetQueryResponse.data.did_ram);
                                settings.setMode(appStoreSetQueryResponse.data.flow_open);
                                settings.setLabel(appStoreSetQueryResponse.data.d_verno);
                                settings.setTag(appStoreSetQueryResponse.data.sy_flag);
                                openUrl("SecurityGuard://ut_limit");
                            }
                        }, new AbstractResponseAction<Throwable>() {
                            @Override
                            protected void accept(Throwable throwable) {
                                // Any Throwable from the request, whatever its cause, shows the
                                // no-network toast.
                                showShortToastRes(R.string.no_net_connected);
                            }
                        }));

    }

}
