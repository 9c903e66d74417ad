/*
 * Device settings screen built on a pull-to-refresh recycler layout, with the list and refresh
 * views exposed through SettingView for the DeviceSettingPresenter that getAction creates.
 * resetDeviceInfo delegates to reloadDeviceList. That method fetches the current user's devices on
 * an IO thread, splits the server's delimited strings into maps and saves them with ConfigManager.
 * Then, on the main thread, it broadcasts a device-list-load event and runs the caller's callback,
 * which is invoked on error as well as on success.
 */
package com.lanlerio.aqsh.ui.fun.deviceset;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.lanlerio.aqsh.event.Callback2;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.events.DeviceActionEvent;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.utils.ConfigManager;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.FindDeviceListByUserIdResponse;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;

import app.api.ApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SettingActivity extends BaseActivity<DeviceSettingPresenter> implements SettingView {

    @Override
    public SwipeToLoadLayout getSwipeToLoadLayout() {
        return swipeToLoadLayout;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    RecyclerView recyclerView;
    SwipeToLoadLayout swipeToLoadLayout;

    @Override
    public String getTitleString() {
        return getString(R.string.setting);
    }

    @Override
    public DeviceSettingPresenter getAction() {
        return new DeviceSettingPresenter(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Hides image_view in the shared refresh layout for this screen.
        findViewById(R.id.image_view).setVisibility(View.GONE);


        // Both views come from act_common_refresh_recyclerview, and the list sits under the
        // refresh layout's swipe_target id.
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.refresh);

    }

    public void reloadDeviceList(final Callback2 callback2) {
        LogHelper.print("----------resetDeviceInfo------------");
        // getCurrentUser is evaluated here, on the calling thread, as soon as the method runs.
        // Because of subscribeOn, only the flatMap and map stages below run on Schedulers.io. The
        // subscription is registered under the key "resetDeviceInfo".
        registerSubscription("resetDeviceInfo", Observable.just(getApp().getCurrentUser())
                .flatMap(new Func1<User, Observable<FindDeviceListByUserIdResponse>>() {
                    @Override
                    public Observable<FindDeviceListByUserIdResponse> call(User user) {
                        return ApiClient.getDeviceListByUser(user.getUserId(), user.loginname);
                    }
                }).map(new Func1<FindDeviceListByUserIdResponse, FindDeviceListByUserIdResponse>() {
                    @Override
                    public FindDeviceListByUserIdResponse call(FindDeviceListByUserIdResponse response) {
                        // Only a status of 1 is parsed and saved. Any other status passes through
                        // unchanged and still reaches onNext, so the load event fires without new
                        // data.
                        if (response.status == 1) {
                            User user = getApp().getCurrentUser();

                            String total_did_id = response.total_did_id;
                            String total_did_model = response.total_did_model;
                            String didstr = response.didstr;
                            String total_did_config = response.total_did_config;
                            String didrole = response.didrole;

                                // A null or empty id list aborts with a RuntimeException. That
                                // skips saving and lands in onError, where the callback still
                                // runs.
                                List list = StringHelper.splitToPairs(total_did_id, ",", "-");
                                if (list == null || list.isEmpty()) {
                                    throw new RuntimeException();
                                }

                                Map<String, String> models = StringHelper.splitToMap(total_did_model, ",", "-");
                                Map<String, String> nicks = StringHelper.splitToMap(didstr, ",", "-");
                                Map<String, String> configs = StringHelper.splitToMap(total_did_config, ",", "-");
                                Map<String, String> roles = StringHelper.splitToMap(didrole, ",", "-");

                                // Each device's config string is split again, this time with "_"
                                // and ":" as separators instead of "," and "-", and stored under
                                // the same key it had in configs.
                                Map<String, Map<String, String>> appList = new HashMap<>();
                                for (Map.Entry<String, String> entry: configs.entrySet()) {
                                    appList.put(entry.getKey(), StringHelper.splitToMap(entry.getValue(), "_", ":"));
                                }

                                PreferenceStore store = PreferenceStore.getInstance(getContext());
                                // The stored CURRENT_DID is passed along with the parsed maps, or
                                // an empty string when none is stored.
                                ConfigManager.saveDevices(list, models, roles, nicks, appList,
                                        store.getStringOr("CURRENT_DID", ""), null, getApp(), user, store);
                        }
                        return response;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<FindDeviceListByUserIdResponse>() {
                    @Override
                    public void onNext(FindDeviceListByUserIdResponse response) {
                        // Because of observeOn, the event is posted on the main thread, after the
                        // save in the map stage has finished.
                        super.onNext(response);
                        LogHelper.print("-------------重新加载了设备-----------------");
                        DeviceActionEvent.sendDeviceListLoad();
                        if (callback2 != null) {
                            callback2.call();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (callback2 != null) {
                            callback2.call();
                        }
                    }
                }));
    }

    @Override
    public void resetDeviceInfo(final Callback2 callback2) {
        LogHelper.info("重置设备信息");
        reloadDeviceList(callback2);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_common_refresh_recyclerview;
    }
}
