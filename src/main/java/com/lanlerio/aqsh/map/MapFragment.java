/*
 * Map screen for the user's devices. The presenter in action loads positions, and
 * showLastPositions or showDevicePosition store them in positions, keyed by device id. From there
 * they feed the device-info pager and the map markers. Swiping the pager changes selectedDevice,
 * which moves the marker and camera, refreshes the signal icon and may ask the presenter for a
 * position. Marker and map-type calls are skipped until onMapLoaded sets mapLoaded. Actions in
 * mapFuncs are listed in a second recycler and run by index through onResults. Visibility changes
 * pause or resume the map and the presenter's cycled query.
 */
package com.lanlerio.aqsh.map;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.callback2.TwoIntCallback;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.DevicePosition;
import com.lanlerio.aqsh.data.entity.DevicePositionMemberEntry;
import com.lanlerio.aqsh.advertise.DevicePositionMemberCache;
import com.lanlerio.aqsh.event.RouteHandler;
import com.lanlerio.aqsh.device.rules.DeviceModelRules;
import com.lanlerio.aqsh.events.MemberEvent;
import com.lanlerio.aqsh.main.aqshhome.HomeOldActivity;
import com.lanlerio.aqsh.main.home.HomeDataCache;
import com.lanlerio.aqsh.map.action.ActionCallback;
import com.lanlerio.aqsh.map.action.LocateDeviceAction;
import com.lanlerio.aqsh.map.action.MapAction;
import com.lanlerio.aqsh.map.action.MapTypeAction;
import com.lanlerio.aqsh.map.action.PhoneLocationAction;
import com.lanlerio.aqsh.map.action.SafeZoneAction;
import com.lanlerio.aqsh.map.action.SingleDeviceAction;
import com.lanlerio.aqsh.map.action.TrailAction;
import com.lanlerio.aqsh.map.adapter.DeviceBaseInfoAdapter;
import com.lanlerio.aqsh.map.adapter.MapOtherFuncAdapter;
import com.lanlerio.aqsh.ui.common.core.BaseLazyFragment;
import com.lanlerio.aqsh.ui.common.dialog.SgAlertDialog;
import com.lanlerio.aqsh.image.ui.ActionSheet;
import com.lanlerio.aqsh.utils.AppSettings;
import com.lanlerio.aqsh.utils.CoordinateUtils;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.aqsh.utils.DeviceUtils;
import com.lanlerio.common.wiget.HorizonSlideRecycleView;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.AppUtils;
import com.lanlerio.util.DateUtils2;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;

import map.sdk.core.camera.CameraBuilder;
import map.marker.MarkerBuilder;
import map.lib.core.options.MapOptions;
import map.lib.core.options.MapOptionsBuilder;
import map.lib.core.options.listener.MapCallback;
import map.lib.core.options.listener.MapClickListener;
import map.lib.core.options.listener.MapInfoListener;
import map.lib.core.options.listener.MapMarkerListener;
import map.view.MapController;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * 设备定位界面
 * <p>
 */
@RuntimePermissions
public class MapFragment extends BaseLazyFragment<MapPresenter> implements MapView2, View.OnClickListener, TwoIntCallback, HorizonSlideRecycleView.OnPageSelectedListener, MapMarkerListener, MapInfoListener, MapClickListener, ActionCallback, MapCallback, PhoneFragment.OnPhoneConfirmListener {

    /**
     * While loading, its background holds an AnimationDrawable, which showGsmSignal stops before
     * it sets the level image.
     */
    ImageView gsmIcon;
    private HorizonSlideRecycleView deviceInfoRecycler;
    private RecyclerView otherFuncRecycler;
    private MapController googleMap;

    private DeviceBaseInfoAdapter deviceInfoAdapter;
    private MapOtherFuncAdapter otherFuncAdapter;
    /**
     * The order in which initMapFuncs adds actions defines the index that onResults receives from
     * the action list.
     */
    private List<MapAction> mapFuncs = new ArrayList<>();
    /**
     * Replaced in full by showLastPositions and updated one entry at a time by showDevicePosition.
     */
    private final Map<String, DevicePosition> positions = new ConcurrentHashMap<>();
    private boolean fromHome;
    /**
     * When true, every stored position gets a marker and only the selected one is highlighted. A
     * single incoming position turns it back off.
     */
    private boolean showAllMarkers = false;
    /**
     * Result of indexOf on the app's device list, so -1 when the current device is not in it; used
     * to scroll the pager.
     */
    private int selectedIndex;
    private Device selectedDevice;
    //设备成员备注集合
    private Map<String, DevicePositionMemberEntry> memberEntries = new HashMap<>();
    //已推送位置的设备
    List<String> deviceIds = new ArrayList<>();

    private LocateDeviceAction deviceFunc;
    /**
     * Set only in onMapLoaded; isMapNotReady reports true until then.
     */
    private boolean mapLoaded;
    private boolean unused =false;
    /**
     * 查询工作模式，cmdSend为false时跳过已推送位置的设备
     *
     * @param cmdSend
     */
    private void fetchPositionIfNeeded(boolean cmdSend) {
        if (!DeviceStatusUtils.isXmEnabled(getDevice())) {
            return;
        }
        boolean match = false;
        if(!cmdSend){
            for (String did :deviceIds){
                if(did.equals(getDevice().did)){
                  match=true;
                  break;
                }
            }
        }
        if (!match) {
            LogHelper.info("查询工作模式，判断是否自动获取设备位置");
            action.loadSettings(getDevice());
        }
    }

    /**
     * Ready only when the controller was found in the layout and onMapLoaded has run.
     */
    private boolean isMapNotReady() {
        if (googleMap == null || !mapLoaded) {
            return true;
        } else {
            return false;
        }
    }

    private void requestLocationPermission() {
        PermissionHelper.requestLocationPermission(this);
    }

    /**
     * 显示全部设备标记
     */
    private void showAllMarkers() {
        // Every stored coordinate is added with include, so the camera built here takes in all the
        // markers. It is then handed to googleMap.addPolyline.
        CameraBuilder lineProperty = CameraBuilder.create();
        lineProperty.animate(true).duration(150);
        for (Map.Entry<String, DevicePosition> positionEntry : positions.entrySet()) {
            addMarker(positionEntry.getValue());
            lineProperty.include(CoordinateUtils.getPositionCoords(getContext(), positionEntry.getValue()));
        }
        googleMap.addPolyline(lineProperty.build());
        // Lifts the selected device's marker above the others; needs selectedDevice to be set.
        googleMap.setMarkerToTop(selectedDevice.did);
    }

    private void addMarker(DevicePosition position) {
        // A position whose device is no longer in the app's list has its marker removed and none
        // drawn.
        Device device = getApp().findDevice(position.did);
        if (device == null) {
            LogHelper.print("----------设备已不存在---------");
            googleMap.removeMarker(position.did);
            return;
        }
        // In single mode the only marker drawn is the selected one, so it is always highlighted.
        boolean isSelected;
        if (showAllMarkers) {
            isSelected = position.did.equals(selectedDevice.did);
        } else {
            isSelected = true;
        }
        double[] location = CoordinateUtils.getPositionCoords(getContext(), position);
        MarkerBuilder builder = MarkerBuilder.create().id(position.did).setView(CoordinateUtils.createMapMarker(getContext(), device.nickname, isSelected, position.datatype));
        // With anchor (0.5, 0.87) the marker view is centered horizontally and the point 87% down
        // its height sits on the coordinate. The marker's id, title and snippet all use the did.
        builder.setLatitude(location[0]).setLongitude(location[1]).setTitle(position.did).setSnippet(position.did).setAnchor(0.5f, 0.87f);

        googleMap.addMarker(builder.build());
    }

    /**
     * Zoom is 10 when the HMS map is in use and 17 otherwise.
     */
    private float getMarkerZoom(){
        boolean hms=AppUtils.isUseHmsMap(getContext());
        float zoom=hms?10:17;
        return zoom;
    }
    private boolean hasLocationPermission() {
        // Both coarse and fine location must be granted.
        String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        return DeviceUtils.hasPermissions(getActivity(), permissions);
    }

    /**
     * Must run after initTitleBar has bound googleMap, because it registers this fragment as the
     * marker, info-window and click listener.
     */
    private void initMapOptions() {
        MapOptions options = MapOptionsBuilder.create()
                .setMarkerListener(this)
                .setInfoListener(this)
                .setClickListener(this)
                .build();
        googleMap.setOptions(options);
    }

    /**
     * The indices come out as 0 SingleDevice, 1 LocateDevice, 2 PhoneLocation, then SafeZone only
     * when isRaZero is false for the current device. So TrailAction is at 4 with SafeZone present
     * and at 3 without. The check uses the current device at build time, not later pager
     * selections.
     */
    private void initMapFuncs() {
        deviceFunc = new LocateDeviceAction(getContext(), this);
        mapFuncs.add(new SingleDeviceAction(getContext(), this));
        mapFuncs.add(deviceFunc);
        mapFuncs.add(new PhoneLocationAction(getBaseActivity(), this));
        if (!DeviceStatusUtils.isRaZero(getApp().getCurrentDevice())) {
            mapFuncs.add(new SafeZoneAction(getBaseActivity()));
        }
        mapFuncs.add(new TrailAction(getBaseActivity()));
        mapFuncs.add(new MapTypeAction(getBaseActivity(), this));
    }

    /**
     * Must run before initRecyclerViews, which scrolls the pager to selectedIndex.
     */
    private void loadCurrentDevice() {
        selectedDevice = getApp().getCurrentDevice();
        selectedIndex = getApp().getDevices().indexOf(selectedDevice);
    }

    /**
     * fromHome true hides the title bar content in initTitleBar.
     */
    public static MapFragment newInstance(boolean fromHome) {
        MapFragment fragment = new MapFragment();
        fragment.fromHome = fromHome;
        return fragment;
    }

    /**
     * 保存设备最后位置
     *
     * @param position 设备位置
     */
    private void openMapApp(DevicePosition position) {
        if (position != null) {
            double[] latLng = CoordinateUtils.getPositionCoords(getContext(), position);
            AppSettings.getInstance().setLastLocation(latLng[0], latLng[1]);//保存设备最后一次所在位置
        }
    }

    /**
     * The argument is not used. It requests a location for getDevice(), and only once deviceFunc
     * exists and the activity is present and not finishing.
     */
    private void refreshDevice(Device device) {
        if (deviceFunc != null) {
            Activity activity = getActivity();
            boolean isDestroyed = activity == null || activity.isFinishing();
            if (!isDestroyed) {
                deviceFunc.requestLocation(getDevice(), true);
            } else {
                LogHelper.info("activity已经关闭");
            }
        }
    }

    /**
     * Member remarks load only when isFzdwEnabled is true and the user has stored entries. Before
     * this point memberEntries is never given to the adapter.
     */
    private void initRecyclerViews() {
        deviceInfoAdapter = new DeviceBaseInfoAdapter(getContext(), getApp().getDevices());
        boolean canCharge = AppUtils.isFzdwEnabled(getContext());
        if (canCharge) {
            deviceInfoAdapter.setChargeHint(true);
            DevicePositionMemberCache positionMemberDao = new DevicePositionMemberCache();
            List<DevicePositionMemberEntry> list = positionMemberDao.getMembersByUser(getApp().getCurrentUser().userId);
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    DevicePositionMemberEntry entry = list.get(i);
                    memberEntries.put(entry.did, entry);
                }
                deviceInfoAdapter.setMemberEntries(memberEntries);
            }
        }
        deviceInfoAdapter.setViewHolderListener(this);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        deviceInfoRecycler.setLayoutManager(manager);
        deviceInfoRecycler.setSnapEnabled(true);
        deviceInfoRecycler.setSelectedPageChangeListener(this);
        deviceInfoRecycler.setAdapter(deviceInfoAdapter);
        deviceInfoRecycler.scrollToPosition(selectedIndex);
        // A zero change duration makes position updates redraw the item without the default change
        // animation.
        deviceInfoRecycler.getItemAnimator().setChangeDuration(0);

        // Runs before the action adapter is built, because the adapter is given the filled
        // mapFuncs list.
        initMapFuncs();
        LinearLayoutManager funcManager = new LinearLayoutManager(getContext());
        otherFuncRecycler.setLayoutManager(funcManager);
        otherFuncAdapter = new MapOtherFuncAdapter(getContext(), this, mapFuncs);
        otherFuncRecycler.setAdapter(otherFuncAdapter);
    }

    /**
     * Two entries: navigation to the given coordinates, and a phone dialog for the selected
     * device, whose confirmation comes back through onPhoneConfirmed.
     */
    private void showNavigateDialog(final double latitude, final double longitude) {
        ActionSheet builder = new ActionSheet(getContext()).createDialog();
        builder.addItemRes(R.string.navigation, ActionSheet.SheetColor.Blue, new ActionSheet.OnItemClickListener() {
            @Override
            public void onItemClick(int id) {
                startGoogleNavigation(latitude, longitude);
            }
        });
        builder.addItemRes(R.string.call, ActionSheet.SheetColor.Blue, new ActionSheet.OnItemClickListener() {
            @Override
            public void onItemClick(int id) {
                PhoneFragment.newInstance(MapFragment.this, selectedDevice, HomeDataCache.getInstance().getText(selectedDevice.did))
                        .show(getSupportFragmentManager(), "PhoneFragment");
            }
        }).show();
    }

    /**
     * Before the map is loaded the call is dropped; onMapLoaded applies the stored map type
     * itself.
     */
    private void setMapType(int mapType) {
        if (isMapNotReady()) {
            return;
        }
        googleMap.setMapType(mapType);
    }

    /**
     * Builds a URI such as "google.navigation:q=22.5,113.8" for the Google Maps package. Any
     * exception, for example when no activity handles the intent, shows a toast instead.
     */
    private void startGoogleNavigation(double latitude, double longitude) {
        try {
            Uri gmmIntentUri = Uri.parse("google.navigation:q=" + latitude + "," + longitude); // 经纬度
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mapIntent);
        } catch (Exception e) {
            e.printStackTrace();
            showShortToast(R.string.google_service_not_installed);
        }
    }

    /**
     * In single mode, markers for every other stored did are removed first. If the selected device
     * has a position, its marker is redrawn and the camera centers on it at getMarkerZoom.
     * Otherwise the camera is left where it is.
     */
    private void refreshSelectedMarker() {
        if (isMapNotReady()) {
            return;
        }
        if (!showAllMarkers) {
            for (String did : positions.keySet()) {
                if (!did.equals(selectedDevice.did)) {
                    googleMap.removeMarker(did);
                }
            }
        }
        DevicePosition position = positions.get(selectedDevice.did);
        if (position != null) {
            addMarker(position);
            double[] location = CoordinateUtils.getPositionCoords(getContext(), position);
            CameraBuilder property = CameraBuilder.create()
                    .target(location[0], location[1])
                    .boundsMode(false)
                    .animate(true)
                    .duration(150)
                    .zoom(getMarkerZoom());
            googleMap.addPolyline(property.build());
        }
    }

    /**
     * Hands the whole map to the adapter; updateDeviceInfo instead tells it which device changed.
     */
    private void onPositionsUpdated() {
        if (deviceInfoAdapter != null) {
            deviceInfoAdapter.setLastPositions(positions);
        }
        refreshSelectedMarker();
    }

    private void updateDeviceInfo() {
        if (deviceInfoAdapter != null) {
            deviceInfoAdapter.updateLastPosition(positions, selectedDevice);
        }
        refreshSelectedMarker();
    }

    @Override
    public void onSingleModeSelected() {
        // The flag and the action button state flip even when there are no positions; only the map
        // update is skipped then.
        showAllMarkers = !showAllMarkers;
        otherFuncAdapter.updateFuncState(showAllMarkers);
        if (positions.isEmpty())
            return;
        if (showAllMarkers) {
            showAllMarkers();
        } else {
            refreshSelectedMarker();
        }
    }

    @Override
    public String getTitleText() {
        return getString(R.string.map);
    }

    @Override
    protected void initTitleBar(View view) {
        super.initTitleBar(view);
        if (fromHome) {
            // Embedded in home, this fragment hides its own title bar content.
            view.findViewById(R.id.title_bar_content).setVisibility(View.GONE);
        }
        gsmIcon = view.findViewById(R.id.iv_gsm);
        gsmIcon.setOnClickListener(this);
        deviceInfoRecycler = view.findViewById(R.id.map_act_recycler_device_info);
        otherFuncRecycler = view.findViewById(R.id.map_act_recycler_other_func);
        googleMap = (MapController) view.findViewById(R.id.map_act_google_map);
        view.findViewById(R.id.map_act_btn_refresh).setOnClickListener(this);
        View ivChangeMap=view.findViewById(R.id.iv_change_map);
        if(AppUtils.isMapSwitchEnabled()){
            ivChangeMap.setVisibility(View.VISIBLE);
            ivChangeMap.setOnClickListener(this);
        }
    }

    /**
     * Looks the selection up again by did, so a device object replaced by a reload is refreshed.
     * It falls back to the app's current device when the selection was never set or no longer
     * exists.
     */
    @NonNull
    @Override
    public Device getDevice() {
        if (selectedDevice != null) {
            selectedDevice = getApp().findDevice(selectedDevice.did);
        }
        if (selectedDevice == null) {
            selectedDevice = getApp().getCurrentDevice();
        }
        return selectedDevice;
    }

    @Override
    public void onLocated(Device device) {
        // Only devices where isXmEnabled is true are recorded, matching the check in
        // fetchPositionIfNeeded.
        boolean xiaomi = DeviceStatusUtils.isXmEnabled(device);
        if (xiaomi) {
            deviceIds.add(device.did);
        }
    }

    @Override
    public void onLocationEnabled() {
        // With permission, setting the callback leads to onLocationChanged; without it, permission
        // is requested and no dialog is shown.
        boolean hasLocationPermission = hasLocationPermission();
        if (hasLocationPermission) {
            // The loading dialog is closed in onLocationChanged, whether or not a location
            // arrives.
            showLoadingDialog();
            googleMap.setCallback(this);
        } else {
            requestLocationPermission();
        }
    }

    /**
     * 当前碎片不可见时
     */
    @Override
    public void onInvisible() {
        // Mirrors dispatchVisible: the map is paused and the presenter stops querying last
        // positions.
        super.onInvisible();
        googleMap.onPause();
        action.stopQueryLastPosition();
    }

    /**
     * 切换到当前碎片
     */
    @Override
    public void dispatchVisible() {
        super.dispatchVisible();
        googleMap.onResume();
        action.startCycledQuery();
    }

    /**
     * Delegates to refreshDevice, which ignores its argument.
     */
    @Override
    public void showDefaultInterval() {
        refreshDevice(null);
    }

    void updateGsmSignal() {
        // The loading animation keeps running until showGsmSignal stops it.
        if (DeviceStatusUtils.isGsEnabled(getDevice())) {
            gsmIcon.setVisibility(View.VISIBLE);
            gsmIcon.setBackgroundResource(R.drawable.layer_gsm_signal_loading);
            gsmIcon.setImageDrawable(null);
            ((AnimationDrawable) gsmIcon.getBackground()).start();
            action.loadGsmSignal(getDevice());
        } else {
            gsmIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void showGsmSignal(int level) {
        ((AnimationDrawable) gsmIcon.getBackground()).stop();
        gsmIcon.setImageResource(R.drawable.layer_gsm_signal);
        if (level == 0) {
            gsmIcon.setImageLevel(0);
        } else if (level > 0 && level <= 33) {
            gsmIcon.setImageLevel(1);
        } else if (level > 33 && level <= 66) {
            gsmIcon.setImageLevel(2);
        } else if (level > 66) {
            gsmIcon.setImageLevel(3);
        }
    }

    @Override
    public MapPresenter getAction() {
        // Creates a new presenter bound to this fragment as its view.
        return new MapPresenter(this);
    }

    @Override
    public void showDevicePosition(DevicePosition position) {
        // A single pushed position ends all-markers mode, so only the selected device is shown
        // again.
        if (showAllMarkers) {
            showAllMarkers = false;
            otherFuncAdapter.updateFuncState(false);
        }
        // Stored under its own did even if that device is not the selected one; the marker refresh
        // still targets the selection.
        positions.put(position.did, position);
        updateDeviceInfo();
    }

    @Override
    public void onPageSelected(int position) {
        // Pages outside the device list are ignored.
        if (position < 0 || position > getApp().getDevices().size() - 1) {
            return;
        }
        action.startCycledQuery();
        selectedDevice = getApp().getDevices().get(position);
        selectedIndex = position;
        // deviceFunc exists only after initRecyclerViews. Passing false skips devices that
        // onLocated has already recorded.
        if (deviceFunc != null) {
            deviceFunc.setDevice(selectedDevice);
            fetchPositionIfNeeded(false);
        }
        refreshSelectedMarker();
        updateGsmSignal();
    }

    @Override
    public Device getSelectedDevice() {
        return selectedDevice;
    }

    @Override
    public void onMemberChanged(MemberEvent event) {
        // event.text is used as the did. A remark entry with 0 is added only when none exists, so
        // existing entries are never overwritten here.
        if (memberEntries.get(event.text) == null) {
            DevicePositionMemberEntry entry = new DevicePositionMemberEntry(event.text, 0);
            memberEntries.put(event.text, entry);
            if (deviceInfoAdapter != null) {
                deviceInfoAdapter.setMemberEntries(memberEntries);
                deviceInfoAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onMapTypeSelected(int mapType) {
        setMapType(mapType);
    }

    @Override
    public int getLayoutId() {
        // Reads the same flag that changeMapType flips, so the choice applies to the layout
        // inflated after the home screen restarts.
        if(AppUtils.isUseHmsMap(getContext())){
            return R.layout.act_map_hms_map;
        }else{
            return R.layout.act_map_google_map;
        }
    }

    @OnPermissionDenied({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    void onLocationDenied() {
        showShortToast(R.string.permission_has_been_denied);
    }

    @OnShowRationale({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    void showLocationRationale(final PermissionRequest request) {
        // The timestamp lets onViewCreated skip the request for the rest of the same day.
        PreferenceStore.getInstance(getContext()).putLong2("REQUEST_LOCATION_PERMISSION_TIME", System.currentTimeMillis());
        SgAlertDialog.newInstance(getString(R.string.tip_permission_map), view -> request.proceed(), view -> request.cancel())
                .setEnsureText(R.string.permission_allow)
                .setCancelText(com.jph.takephoto.R.string.permission_denied)
                .show(getSupportFragmentManager(), "");
    }

    /**
     * The granted path has no extra work; locating starts elsewhere.
     */
    @NeedsPermission({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public void requestLocationWithPermission(){
        //该方法不做任何处理
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any activity result re-runs the location permission request, whatever the request and
        // result codes.
        PermissionHelper.requestLocationPermission(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.map_act_btn_refresh:
                for (MapAction func : mapFuncs) {
                    // Runs the first action whose getType() returns 4.
                    if (func.getType() == 4) {
                        func.execute();
                        break;
                    }
                }
                break;
            case R.id.iv_gsm: {
                updateGsmSignal();
                break;
            }
            case R.id.iv_change_map:{
                changeMapType();
            }
        }
    }

    private void changeMapType() {
        // Flips the map choice and persists it, reloads the device list, then restarts home with
        // the old or new UI depending on the device model.
        boolean swithHms=!AppUtils.isUseHmsMap(getContext());
        AppUtils.useHmsMap =swithHms;
        PreferenceStore.getInstance(getContext()).putBoolean2("USE_HMS_MAP", swithHms);
        // Devices are reloaded before the current device's model is read to pick the home screen.
        getApp().reloadDevices();
        startActivity(DeviceModelRules.isOldUiEnabled(getApp().getCurrentDevice().model)
                ? new Intent(getContext(), HomeOldActivity.class)
                : Routers.resolve(getContext(), "SecurityGuard://home"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saves the selected device's position for the next onMapLoaded camera, then destroys the
        // map and unsubscribes every action; selectedDevice must be set.
        DevicePosition position = positions.get(selectedDevice.did);
        openMapApp(position);
        googleMap.onDestroy();
        for (RouteHandler func : mapFuncs) {
            func.unsubscribeAll();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // initialize() runs before either branch, and both branches close the loading dialog
        // opened in onLocationEnabled.
        googleMap.initialize();
        if (location != null) {
            closeDialog();
            // The phone's own marker uses the fixed id "self" and a drawable icon, not a device
            // view.
            MarkerBuilder builder = MarkerBuilder.create().id("self")
                    .iconRes(R.drawable.map_icon_slfe_position)
                    .setLatitude(location.getLatitude())
                    .setLongitude(location.getLongitude());
            googleMap.addMarker(builder.build());
            googleMap.addPolyline(CameraBuilder.create()
                    .target(location.getLatitude(), location.getLongitude())
                    .animate(true)
                    .duration(150)
                    .boundsMode(false)
                    .zoom(getMarkerZoom())
                    .build());
        } else {
            closeDialog();
            showShortToast(R.string.location_self_failed);
        }
    }

    @Override
    public void onMapLoaded() {
        double[] lastPosition = AppSettings.getInstance().getLastLocation();
        double latitude = lastPosition[0];
        double longitude = lastPosition[1];
        float zoom=getMarkerZoom();
        // When both stored values are -2000.0, the camera goes to a fixed default coordinate;
        // otherwise it goes to the saved position.
        if (latitude == -2000.0 && longitude == -2000.0) {
             googleMap.addPolyline(CameraBuilder.create()
                     .target(22.567834575995036, 113.86763557645227)
                     .zoom(zoom)
                     .animate(false)
                     .boundsMode(false)
                     .build());
        } else {
            googleMap.addPolyline(CameraBuilder.create().target(latitude, longitude)
                    .zoom(zoom)
                    .animate(false)
                    .boundsMode(false)
                    .build());
        }
        // Set before setMapType, which would return early while mapLoaded is false.
        mapLoaded = true;
        setMapType(AppSettings.getInstance().getMapKeyType());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        googleMap.onCreate(savedInstanceState);
        initMapOptions(); // 接口监听
        // 0 means no rationale was ever shown. A request is made then, or when the stored time
        // falls on a different day than today.
        long timeMillis = PreferenceStore.getInstance(getContext()).getLongOr("REQUEST_LOCATION_PERMISSION_TIME", 0L);
        if (timeMillis == 0L || !DateUtils2.isSameDayDates(new Date(timeMillis), new Date())) {
            requestLocationPermission();
        } else {
            LogHelper.info("当天已请求过位置权限");
        }
        // Order matters: the selection must exist before the pager scrolls and before
        // fetchPositionIfNeeded calls getDevice().
        loadCurrentDevice();
        initRecyclerViews();
        action.loadLastPositionByMore();
        action.loadAllLastPosition();
        // true forces a settings load even for devices already in deviceIds.
        fetchPositionIfNeeded(true);
        updateGsmSignal();  //获取信号
    }

    @Override
    public void onPhoneConfirmed(Device device, String phone) {
        // The phone is always sent to the presenter, but dialing happens only for a non-empty
        // number.
        action.modifyDevicePhone(device, phone);
        if (!TextUtils.isEmpty(phone)) {
            DeviceUtils.dial(getContext(), phone);
        }
    }

    @Override
    public boolean onInfoWindowClick(String previous, String next, String markId, double latitude, double longitude) {
        // Returns true after showing the sheet for the clicked info window's coordinates.
        showNavigateDialog(latitude, longitude);
        return true;
    }

    @Override
    public String getSelectedPhone() {
        // Returns "1" when a position is stored for the selected device and "0" otherwise.
        DevicePosition position = positions.get(selectedDevice.did);
        if (position != null) {
            return "1";
        }
        return "0";
    }

    @Override
    public void showLastPositions(@NonNull Map<String, DevicePosition> positions) {
        // Devices missing from the new map lose their stored position; their markers are not
        // removed here.
        this.positions.clear();
        this.positions.putAll(positions);
        onPositionsUpdated();
    }

    @Override
    public void onResults(int id, int actionId) {
        switch (actionId) {
            case R.id.map_act_iv_other_func:
                // id is an index into mapFuncs and is ignored when out of range.
                if (id >= 0 && id < mapFuncs.size()) {
                    mapFuncs.get(id).execute();
                }
                break;
            case R.id.tv_correct_mistake:
                /** 纠偏 */
                DevicePosition position = positions.get(selectedDevice.did);    //取出纠偏的Did
                Intent intent = Routers.resolve(getContext(),"SecurityGuard://locationCorrect");
                // Sends the selected device's stored position, possibly null, under "PARAM" to the
                // correction screen.
                intent.putExtra("PARAM",position);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onMapClick(double latitude, double longitude) {

    }

}
