/*
 * Presenter for a safe-zone screen that keeps up to three zones in one list, which backs both a
 * swipeable list and the map overlays. onCreate sets up the map options, the adapter and its touch
 * handling, then starts async loads of the cached device position, the local zones, the server
 * zones, baby info and settings. Each load works on the io scheduler and delivers on the main
 * thread, where it rewrites the shared list, notifies the adapter, updates the footer and redraws
 * the map. Delete and toggle send a request first and change local data only when the response
 * status is 1. Add and edit open another screen with request code 1001, and a RESULT_OK return
 * reloads the zones.
 */
package com.lanlerio.aqsh.presenter;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseSwipeMenuQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.callback.a;
import com.chad.library.adapter.base.util.ItemTouchHelperEx;
import com.lanlerio.aqsh.adapter.SafeZoneAdapter;
import com.lanlerio.aqsh.advertise.SafeZoneDao;
import com.lanlerio.aqsh.data.dao.BabyInfoDao;
import com.lanlerio.aqsh.data.dao.DevicePositionDao;
import com.lanlerio.aqsh.data.dao.SettingDao;
import com.lanlerio.aqsh.data.entity.BabyInfo;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.DevicePosition;
import com.lanlerio.aqsh.data.entity.SafeZone;
import com.lanlerio.aqsh.data.entity.Setting;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.ui.common.dialog.AlertDialogBuilder;
import com.lanlerio.aqsh.utils.AppUriBuilder;
import com.lanlerio.aqsh.utils.CoordinateUtils;
import com.lanlerio.aqsh.utils.request.SafeZoneRequests;
import com.lanlerio.aqsh.view2.RecyclerListView;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.map.constants.MapConstants;
import com.lanlerio.map.initial.InitialCameraSetter;
import map.view.MapController;
import map.marker.MarkerBuilder;
import map.polyline.PolylineBuilder;
import map.circle.CircleBuilder;
import map.lib.core.options.MapOptionsBuilder;
import app.api.ApiClient;
import com.lanlerio.util.AppUtils;
import com.lanlerio.util.log.LogHelper;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.securitysdk.response.SettingResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Acts as the SafeZoneAdapter listener, so list gestures for delete, toggle and edit all come back
 * into the methods below.
 */
public class SafeZonePresenter2 extends BaseAction<RecyclerListView> implements SafeZoneAdapter.SafeZoneListener {

    /**
     * The only copy of the zones on screen. The adapter is built over this same instance, so every
     * change to it must be followed by notifyDataSetChanged, updateFooter and redrawSafeZones, as
     * each update path here does.
     */
    private final List<SafeZone> safeZones = new ArrayList<>(3);
    private BaseQuickAdapter<SafeZone, BaseViewHolder> adapter;
    private View footerView;
    /**
     * Stays null until loadDevicePosition delivers. It is used only to show the device marker when
     * there are no zones.
     */
    private DevicePosition devicePosition;
    /**
     * Assigned by loadBabyInfo, which then triggers a map redraw.
     */
    @Nullable
    private BabyInfo babyInfo;
    public SafeZonePresenter2(RecyclerListView view) {
        super(view);
    }

    /**
     * Inflates the footer once and reuses it afterwards. The click handler reads safeZones.size()
     * when tapped, not when created, so it always sees the current count.
     */
    private void updateFooter() {
        if (footerView == null) {
            footerView = LayoutInflater.from(mView.getContext()).inflate(R.layout.device_layout_safe_zone_footer, null);
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With two zones the add screen opens; with three a "full" toast appears.
                    // Request code 1001 is the one onActivityResult checks.
                    if (safeZones.size() < 3) {
                        mView.openForResult("SecurityGuard://device/addSafeZone", 1001);
                    } else {
                        mView.showShortToast(R.string.safe_zone_fulled);
                    }
                }
            });
        }
        // Three or more zones show the disabled background. Fewer restore the selectable drawable,
        // so adding and deleting switch the footer's look back and forth.
        if (safeZones.size() > 2) {
            if (footerView != null)
                footerView.setBackgroundResource(R.color.disable);
        } else {
            footerView.setBackgroundResource(R.drawable.sel_newtheme);
        }
    }

    /**
     * Deletes a zone on the device side and then locally. The UI changes only after the response
     * arrives on the main thread.
     */
    @Override
    public void onDeleteClick(final SafeZone zone) {
        mView.showLoadingDialog();
        // The device is addressed by didId and did, and the zone by its number, not its id. The
        // subscription is registered under "deleteAction".
        registerSubscription("deleteAction", SafeZoneRequests.sendRailCommand(mView.getApp().getCurrentDevice().didId, mView.getApp().getCurrentDevice().did, zone.number)
                .map(new Func1<BaseResponse, BaseResponse>() {
                    @Override
                    public BaseResponse call(BaseResponse baseResponse) {
                        // This map step runs on the io thread, so the DAO delete stays off the
                        // main thread. It happens only when status is 1, which keeps the local
                        // store as it was when the request fails.
                        if (baseResponse.status == 1) {
                            new SafeZoneDao().delete(zone);
                        }
                        return baseResponse;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetworkSubscriber<BaseResponse>(mView) {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);
                        // The server message is toasted whatever the status, so a failure is
                        // reported to the user but the list stays unchanged.
                        mView.showShortToast(baseResponse.message);
                        if (baseResponse.status == 1) {
                            // Removes this exact zone object from the shared list. The adapter
                            // refresh, footer update and redraw then follow in the same order as
                            // in the other update paths.
                            safeZones.remove(zone);
                            adapter.notifyDataSetChanged();
                            updateFooter();
                            redrawSafeZones();
                        }
                    }
                }));
    }

    @Override
    public void onSwitchTouch(final SafeZone zone) {
        mView.showLoadingDialog();
        registerSubscription("toggleAction", SafeZoneRequests.sendRailSave(mView.getApp().getCurrentDevice().didId, mView.getApp().getCurrentDevice()
                .did, zone.id, zone.number, zone.name, zone.status == 1 ? 0x2 : 0x1, zone.eastwest, zone.northsouth,
                zone.lat, zone.lng, zone.radii)
                .map(new Func1<BaseResponse, BaseResponse>() {
                    @Override
                    public BaseResponse call(BaseResponse baseResponse) {
                        // This runs on the io thread after a successful response. The zone is
                        // changed in place, and since it is the same object held in safeZones, the
                        // adapter rebind and the redraw pick up the new status. For example,
                        // status 1 becomes 2, the switch shows off and the circle uses
                        // shadowColor.
                        if (baseResponse.status == 1) {
                            if (zone.status == 1) {
                                zone.status = 2;
                            } else {
                                zone.status = 1;
                            }
                            new SafeZoneDao().saveZone(zone);
                        }
                        return baseResponse;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetworkSubscriber<BaseResponse>(mView) {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);
                        mView.showShortToast(baseResponse.message);
                        if (baseResponse.status == 1) {
                            adapter.notifyDataSetChanged();
                            updateFooter();
                            redrawSafeZones();
                        }
                    }
                }));
    }

    @Override
    public void onItemClick(SafeZone zone) {
        Uri uri = AppUriBuilder.create().setPath("device/addSafeZone")
                .addParam("PARAM", Long.valueOf(zone.id))
                .build();
        mView.openForResult(uri, 1001);
    }

    /**
     * With no zones and a known position, only the device marker is added and the map is not
     * cleared. In every other case the full redraw runs, and that redraw also falls back to
     * showLocation when the list is empty.
     */
    public void refreshMap() {
        if (safeZones.isEmpty()) {
            if (devicePosition != null) {
                showLocation(devicePosition);
                return;
            }
        }
        redrawSafeZones();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. Local zones load first for a quick display, then the server
        // fetch replaces them.
        if (resultCode == -1 && requestCode == 1001) {
            loadSafeZones();
            refreshSafeZones();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The InitialCameraSetter default camera is used only when there is nothing to show,
        // meaning no zones and no position. The map is then always filled through refreshMap once
        // it has loaded.
        mView.getPresenter().setOptions(MapOptionsBuilder.create()
                .setMarkerListener(new InitialCameraSetter(mView.getContext(), mView.getPresenter()) {
                    @Override
                    public void onMapLoaded() {
                        if (safeZones.isEmpty() && devicePosition == null) {
                            super.onMapLoaded();
                        }
                        refreshMap();
                    }
                })
                .build());
        // The adapter is built over safeZones itself, so positions from list callbacks index
        // straight into that list.
        adapter = new BaseSwipeMenuQuickAdapter<SafeZone, BaseViewHolder>(R.layout.device_item_safe_zone, safeZones) {
            @Override
            protected void convert(final BaseViewHolder holder, SafeZone item) {
                holder.c(R.id.slide_hide_panel);
                holder.x(R.id.tv_name, item.name);
                holder.x(R.id.tv_range, mView.getContext().getString(R.string.format_safezone_range, item.radii));
                // The switch state is set from item.status on each bind, so it changes only after
                // a successful toggle and a notifyDataSetChanged.
                holder.o(R.id.switch_compat, item.status == 1);
                holder.u(R.id.switch_compat, new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent e) {
                        // Only ACTION_DOWN starts a toggle. Returning true for every event
                        // consumes the touch, so the switch view never handles the tap itself and
                        // cannot get out of step with the stored status.
                        if (e.getAction() == MotionEvent.ACTION_DOWN) {
                            // getAdapterPosition can be -1 while a layout is pending. The bounds
                            // check also keeps out any position outside the zone list.
                            int position = holder.getAdapterPosition();
                            if (position >= 0 && position < safeZones.size()) {
                                LogHelper.info("----------开关-----------" + position);
                                onSwitchTouch(safeZones.get(position));
                            }
                        }
                        return true;
                    }
                });
            }
        };
        adapter.U(new BaseQuickAdapter.h_2() {
            @Override
            public boolean a(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // Only the slide_hide_panel view counts as a delete. The method returns true only
                // when it handles the click, and false lets other handling proceed.
                if (position >= 0 && position < safeZones.size() && view.getId() == R.id.slide_hide_panel) {
                    LogHelper.info("------------删除------------" + position);
                    onDeleteClick(safeZones.get(position));
                    return true;
                }
                return false;
            }
        });
        adapter.V(new BaseQuickAdapter.j_2() {
            @Override
            public void a(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // Positions outside the zone list, such as a footer position, are ignored.
                if (position >= 0 && position < safeZones.size()) {
                    LogHelper.info("------------修改------------" + position);
                    onItemClick(safeZones.get(position));
                }
            }
        });
        RecyclerView listView = mView.getRecyclerView();
        listView.setLayoutManager(new LinearLayoutManager(mView.getContext()));
        listView.setAdapter(adapter);
        listView.addItemDecoration(new DividerItemDecoration(mView.getContext(), DividerItemDecoration.VERTICAL));
        new ItemTouchHelperEx(new a(0, 0x0000000C, R.id.slide_layout)).attachToRecyclerView(mView.getRecyclerView());
        // footerView has to exist before it is passed to the adapter, so updateFooter runs first.
        // The second call after the notify re-applies the background for the current count.
        updateFooter();
        adapter.h(footerView);
        adapter.notifyDataSetChanged();
        updateFooter();
        // The loads run at the same time. Local and server zones both overwrite safeZones on the
        // main thread, so the one that arrives last decides what is shown. showLocation ignores
        // the position if zones are already present.
        loadDevicePosition();
        loadSafeZones();
        refreshSafeZones();
        loadBabyInfo();
        loadSetting();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Does nothing when any zone exists or the position is null. coords holds latitude at [0] and
     * longitude at [1], and the marker is titled "LATEST".
     */
    private void showLocation(DevicePosition devicePosition) {
        if (devicePosition != null && safeZones.isEmpty()) {
            final double[] coords = CoordinateUtils.getPositionCoords(mView.getContext(), devicePosition);
            MapController delegate = mView.getPresenter();
            if (delegate != null) {
                delegate.addMarker(MarkerBuilder.create()
                        .setTitle("LATEST")
                        .setLatitude(coords[0])
                        .setLongitude(coords[1])
                        .setView(CoordinateUtils.createTrailMarkerTip(mView.getContext(), null, R.drawable.location_icon_gps, ResourcesCompat.getColor(mView.getContext().getResources(), R.color.location_text_color_gps, mView.getContext().getTheme())))
                        .build());
                // Adds an invisible one-point polyline next to the marker, in the same style that
                // redrawSafeZones uses for zone polylines.
                delegate.addPolyline(PolylineBuilder.create()
                        .setGeodesic(true)
                        .setColor(150)
                        .addPoint(coords[0], coords[1])
                        .setWidth(getStrokeWidth())
                        .setVisible(false)
                        .build());
            }
        }
    }

    /**
     * Reads the device's settings from local storage. If none exist, it builds defaults and calls
     * the settings API synchronously, which is allowed because the map step runs on the io thread.
     */
    private void loadSetting() {
        Observable<Setting> observable = Observable.just(mView.getApp().getCurrentDevice())
                .map(new Func1<Device, Setting>() {
                    @Override
                    public Setting call(Device device) {
                        SettingDao settingDao = new SettingDao();
                        Setting setting = settingDao.findSetting(device.getDid());
                        if (setting == null) {
                            try {
                                setting = Setting.initDefaultSetting(device.getDid());
                                Response<SettingResponse> response = ApiClient.getSettingsCall(device.getDidId(), device.getDid()).execute();
                                // Only settingId and lbsOpen are taken from the first data entry
                                // of a successful status-1 response. Every other field keeps its
                                // default value.
                                if (response.isSuccessful() && response.body().status == 1) {   //替换掉默认
                                    Setting setting2 = SettingResponse.parseSetting(response.body().getData().get(0));
                                    if (setting2 != null) {
                                        setting.settingId = setting2.settingId;
                                        setting.lbsOpen = setting2.lbsOpen;
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        return setting;
                    }
                });
        registerSubscription("findFilterSwitch", observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Setting>() {
                    @Override
                    public void onNext(Setting setting) {
                        super.onNext(setting);
                        // 1 * 60 * 1000 = 60000, so the sleep-mode tip appears only when
                        // upinterval is exactly 60000.
                        if (setting != null && setting.upinterval == 1 * 60 * 1000) {
                            showSleepModeTip();
                        }
                    }
                }));
    }

    /**
     * Fetches the zones from the server, converts their coordinates, then caches them for the
     * current did before they reach the main thread.
     */
    private void refreshSafeZones() {
        Observable<List<SafeZone>> observable = SafeZoneRequests.findSafeZones(mView.getApp().getCurrentUser(), mView.getApp().getCurrentDevice())
                .map(SafeZoneRequests.convertSafeZoneCoords())
                .map(SafeZoneRequests.cacheSafeZones(mView.getApp().getCurrentDevice().did));
        registerSubscription("findSafeZone", observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<SafeZone>>() {
                    @Override
                    public void onNext(List<SafeZone> safeZoneList) {
                        super.onNext(safeZoneList);
                        // The list is cleared before a possible null result, so a null response
                        // leaves it empty.
                        safeZones.clear();
                        if (safeZoneList != null) {
                            safeZones.addAll(safeZoneList);
                        }
                        redrawSafeZones();
                        adapter.notifyDataSetChanged();
                        updateFooter();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        redrawSafeZones();
                    }
                }));
    }

    private float getStrokeWidth() {
        // Returns 10 when AppUtils.isFeatureDisabled is true and 14 otherwise. The same width is
        // used for every polyline here.
        return AppUtils.isFeatureDisabled(mView.getContext()) ? 10 : 14;
    }

    private void loadBabyInfo() {
        LogHelper.print("-----------加载宝贝资料------------");
        // The lookup is keyed by the current device's did and runs on the io thread.
        Observable<BabyInfo> observable = Observable.just(mView.getApp().getCurrentUser())
                .map(new Func1<User, BabyInfo>() {
                    @Override
                    public BabyInfo call(User user) {
                        return new BabyInfoDao().findInfoByDid(mView.getApp().getCurrentDevice().did);
                    }
                });
        registerSubscription("loadBabyInfo", observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BabyInfo>() {
                    @Override
                    public void onNext(BabyInfo babyInfo) {
                        super.onNext(babyInfo);
                        LogHelper.print("-----------读取缓存宝贝资料成功，重新加载头像----------");
                        SafeZonePresenter2.this.babyInfo = babyInfo;
                        redrawSafeZones();
                    }
                }));
    }

    private void loadDevicePosition() {
        Observable<DevicePosition> observable = Observable.just(mView.getApp().getCurrentDevice())
                .map(new Func1<Device, DevicePosition>() {
                    @Override
                    public DevicePosition call(Device device) {
                        return new DevicePositionDao().findOneByDid(device.did);
                    }
                });
        // Stores the cached position, then tries to show it. When zones have already loaded,
        // showLocation skips drawing, and the position is used later if the list becomes empty.
        registerSubscription(observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<DevicePosition>() {
                    @Override
                    public void onNext(DevicePosition devicePosition) {
                        super.onNext(devicePosition);
                        SafeZonePresenter2.this.devicePosition = devicePosition;
                        showLocation(SafeZonePresenter2.this.devicePosition);
                    }
                }));
    }

    private void loadSafeZones() {
        // Loads the zones stored on the device, the same ones the DAO calls in delete and toggle
        // update.
        Observable<List<SafeZone>> observable = SafeZoneRequests.loadLocalSafeZones(mView.getApp().getCurrentDevice());
        registerSubscription("loadSafeZone", observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<SafeZone>>() {
                    @Override
                    public void onNext(List<SafeZone> safeZoneList) {
                        super.onNext(safeZoneList);
                        safeZones.clear();
                        if (safeZoneList != null) {
                            safeZones.addAll(safeZoneList);
                        }
                        redrawSafeZones();
                        adapter.notifyDataSetChanged();
                        updateFooter();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        redrawSafeZones();
                    }
                }));
    }

    /**
     * The message may span several lines, and the positive button only dismisses the dialog.
     */
    private void showSleepModeTip() {
        new AlertDialogBuilder(mView.getContext())
                .build()
                .setMessage(mView.getContext().getString(R.string.sleep_mode_tip2))
                .setPositiveButton(R.string.i_know, null)
                .setMessageSingleLine(false)
                .show();
    }

    /**
     * Clears the whole map and redraws every overlay, including any device marker. Each zone gets
     * a marker titled with its list index and a circle labelled with the same index, and enabled
     * zones (status 1) use circleFillColor.
     */
    private void redrawSafeZones() {
        MapController delegate = mView.getPresenter();
        delegate.clear();
        for (int i = 0, size = safeZones.size(); i < size; i++) {
            SafeZone safeZone = safeZones.get(i);
            delegate.addMarker(MarkerBuilder.create()
                    .setTitle(String.valueOf(i))
                    .setLatitude(safeZone.lat)
                    .setLongitude(safeZone.lng)
                    .setView(CoordinateUtils.createTrailMarkerTip(mView.getContext(), safeZone.name, R.drawable.location_icon_gps, ResourcesCompat.getColor(mView.getContext().getResources(), R.color.location_text_color_gps, mView.getContext().getTheme())))
                    .setAnchor(0.5f, 0.83f)
                    .build());
            delegate.addCircle(CircleBuilder.create()
                    .setLabel(String.valueOf(i))
                    .setLatitude(safeZone.lat)
                    .setLongitude(safeZone.lng)
                    .setFillColor(safeZone.status == 1 ? MapConstants.circleFillColor : MapConstants.shadowColor)
                    .setRadius(safeZone.radii)
                    .build());
        }
        // With exactly one zone, an invisible polyline holds the centre plus four points offset
        // north, south, east and west by 1.2 times the radius, with the centre added again at the
        // end.
        if (safeZones.size() == 1) {
            SafeZone safeZone = safeZones.get(0);
            PolylineBuilder builder = PolylineBuilder.create();
            // The int cast truncates. For example, radii 333 gives 399.6, which becomes 399 metres
            // before conversion to degrees.
            int radius = (int) (safeZone.radii * 1.2f);
            double degrees = CoordinateUtils.metersToDegrees(radius);
            builder.addPoint(safeZone.lat, safeZone.lng);
            builder.addPoint(safeZone.lat + degrees, safeZone.lng);
            builder.addPoint(safeZone.lat - degrees, safeZone.lng);
            builder.addPoint(safeZone.lat, safeZone.lng + degrees);
            builder.addPoint(safeZone.lat, safeZone.lng - degrees);
            builder.setGeodesic(false)
                    .setColor(150)
                    .addPoint(safeZone.lat, safeZone.lng)
                    .setWidth(getStrokeWidth())
                    .setVisible(false);
            delegate.addPolyline(builder.build());
        } else if (safeZones.isEmpty()) {
            // An empty list falls back to the device marker. Nothing is drawn when the position
            // has not loaded.
            showLocation(devicePosition);
        } else {
            // With two or three zones, one invisible polyline gathers the centre and four offset
            // points of every zone.
            PolylineBuilder builder = PolylineBuilder.create()
                    .setGeodesic(false)
                    .setColor(150)
                    .setWidth(getStrokeWidth())
                    .setVisible(false);
            for (SafeZone safeZone : safeZones) {
                // Null entries are skipped, so they add no points to the combined polyline.
                if (safeZone != null) {
                    int radius = (int) (safeZone.radii * 1.2f);
                    double degrees = CoordinateUtils.metersToDegrees(radius);
                    builder.addPoint(safeZone.lat, safeZone.lng);
                    builder.addPoint(safeZone.lat + degrees, safeZone.lng);
                    builder.addPoint(safeZone.lat - degrees, safeZone.lng);
                    builder.addPoint(safeZone.lat, safeZone.lng + degrees);
                    builder.addPoint(safeZone.lat, safeZone.lng - degrees);
                }
            }
            delegate.addPolyline(builder.build());
        }
    }
}
