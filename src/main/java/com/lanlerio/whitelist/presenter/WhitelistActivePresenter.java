/*
 * Loads a device's refused-call records for the active whitelist screen and turns the whitelist
 * off on request. The presenter owns the record list and the adapter built on it. In onCreate it
 * attaches the adapter to the view's RecyclerView, then loads records with the device id the view
 * supplies; refresh reloads with that same id. Results arrive on the main thread and drive
 * showInterceptCount or showProtecting. disableWhitelist sends flag 0 for the app's current device
 * and, on status 1, switches the view to the inactive screen.
 */
package com.lanlerio.whitelist.presenter;

import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiClient;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.securitysdk.response.RefusePhoneRecordResponse;
import com.lanlerio.util.log.LogHelper;
import com.lanlerio.whitelist.WhitelistRecordListAdapter;
import com.lanlerio.whitelist.contract.WhitelistActiveAction;
import com.lanlerio.whitelist.contract.WhitelistActiveView;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WhitelistActivePresenter extends BaseAction<WhitelistActiveView> implements WhitelistActiveAction {

    /**
     * Shared with the adapter, which reads this same list; every change must be followed by
     * notifyDataSetChanged.
     */
    private List<RefusePhoneRecordResponse.Data> records = new ArrayList<RefusePhoneRecordResponse.Data>();
    private String deviceId;
    private WhitelistRecordListAdapter adapter;
    /**
     * Set in onDestroy; response handlers check it so they do not show messages or switch screens
     * after the view is gone.
     */
    private boolean destroyed;

    public WhitelistActivePresenter(WhitelistActiveView view) {
        super(view);
        adapter = new WhitelistRecordListAdapter(mView.getContext(), records);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        RecyclerView listView = mView.getRecordList();
        if (listView != null) {
            listView.setAdapter(adapter);
        }
        // The id is cached so later refresh calls reuse it without asking the view again.
        deviceId = mView.getDeviceDid();
        loadRecords(deviceId);
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public void refresh() {
        loadRecords(deviceId);
    }

    @Override
    public void disableWhitelist() {
        // The button stays disabled until a response reaches onNext, which keeps repeated taps
        // from sending duplicate requests.
        mView.setButtonEnabled(false);
        mView.showLoadingDialog();
        registerSubscription("enableWhiteList", ApiClient.updateFlag(mView.getApp().getCurrentDevice().did, 0).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseResponse>() {
            @Override
            public void onNext(BaseResponse baseResponse) {
                mView.closeDialog();
                if (mView != null) {
                    mView.setButtonEnabled(true);
                }
                if (baseResponse == null) {
                    return;
                }
                if (!destroyed) {
                    // Status 1 means the flag was changed, so the screen moves to the inactive
                    // page; 2 reports the device offline; any other value shows a generic failure.
                    switch (baseResponse.status) {
                        default:
                            mView.showShortMessage(R.string.act_whitelist_not_active_setting_fail);
                            break;
                        case 1:
                            mView.openNotActivePage();
                            break;
                        case 2:
                            mView.showShortMessage(R.string.act_whitelist_not_active_device_offline);
                            break;
                    }
                }
            }
        }));
    }

    private void loadRecords(String did) {
        // An empty id loads nothing and only logs an error, leaving the list and the screen state
        // as they were.
        if (!TextUtils.isEmpty(did)) {
            // Cleared before the request starts, and the adapter is told at once.
            records.clear();
            adapter.notifyDataSetChanged();
            registerSubscription("enableWhiteList", ApiClient.getRefusePhoneRecords(did).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<RefusePhoneRecordResponse>() {
                @Override
                public void onNext(RefusePhoneRecordResponse response) {
                    if (response != null) {
                        if (response.data != null && response.data.size() > 0) {
                            records.addAll(response.data);
                            // The count shown is the number of records in this response, since the
                            // list was cleared before the request; for example, 5 records show 5.
                            mView.showInterceptCount(records.size());
                            adapter.notifyDataSetChanged();
                        } else {
                            // A null response changes nothing, while an empty or missing data list
                            // switches the screen to the protecting state.
                            mView.showProtecting();
                        }
                    }
                }
            }));
        } else {
            LogHelper.error("设备ID为空！！！");
        }
    }
}
