/*
 * Lets the user place, resize, rename and save one geofence for the current device on a map.
 * onCreate registers map callbacks, loads the device's stored zones from the local DAO off the
 * main thread, and selects the zone whose id matches the "PARAM" intent extra. It also binds the
 * name field, the title (save), the footer and content views (radius −/+100) and the seek bar to
 * that selection. Every edit changes selectedZone and then calls drawSafeZones, which clears the
 * map and rebuilds all markers, circles and the camera from zones and selectedZone. A map tap
 * creates the selected zone or moves it. Saving numbers the zone, rejects overlap with other
 * zones, sends it to the server, stores it locally only on success, and finishes the activity with
 * RESULT_OK. The device's last position is drawn only while there are no zones.
 */
package com.lanlerio.aqsh.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.lanlerio.aqsh.advertise.SafeZoneDao;
import com.lanlerio.aqsh.data.dao.BabyInfoDao;
import com.lanlerio.aqsh.data.dao.DevicePositionDao;
import com.lanlerio.aqsh.data.entity.BabyInfo;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.DevicePosition;
import com.lanlerio.aqsh.data.entity.SafeZone;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.event.SimpleTextWatcher;
import com.lanlerio.aqsh.exception.SafeZoneOverlapException;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.utils.ToastUtils;
import com.lanlerio.aqsh.utils.CoordinateUtils;
import com.lanlerio.aqsh.utils.request.SafeZoneRequests;
import com.lanlerio.aqsh.view2.FormView;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.map.constants.MapConstants;
import com.lanlerio.map.initial.InitialCameraSetter;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.util.AppUtils;
import com.lanlerio.util.log.LogHelper;

import map.sdk.core.camera.CameraBuilder;
import map.circle.CircleBuilder;
import map.view.MapController;
import map.marker.MarkerBuilder;
import map.lib.core.options.MapOptionsBuilder;
import map.lib.core.options.listener.MapClickListener;

import java.util.ArrayList;
import java.util.List;

import net.qiujuer.genius.ui.widget.SeekBar;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SafeZonePresenter extends BaseAction<FormView> implements MapClickListener {
    /**
     * The zone being edited. It stays null until the loaded zones contain the requested id or the
     * user taps the map, and every edit control checks it first.
     */
    private SafeZone selectedZone;
    /**
     * Last stored position of the device. It is loaded only when no zones exist and is drawn by
     * drawSafeZones only in that case.
     */
    private DevicePosition lastPosition;
    /**
     * All zones drawn on the map. A zone created by a map tap is added here before it has been
     * saved.
     */
    private final List<SafeZone> zones = new ArrayList<>(3);
    @Nullable
    private BabyInfo babyInfo;

    public SafeZonePresenter(FormView view) {
        super(view);
    }

    /**
     * Called from the map-loaded callback so zones are redrawn once the map is ready.
     */
    public void onMapLoaded2() {
        drawSafeZones();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // 设置Map回调
        mView.getPresenter().setOptions(MapOptionsBuilder.create()
                .setMarkerListener(new InitialCameraSetter(mView.getContext(), mView.getPresenter()) {
                    @Override
                    public void onMapLoaded() {
                        onMapLoaded2();
                    }
                })
                .setClickListener(this)
                .build());

        // getIntExtra returns an int, widened here to long. With no extra the value is -1.
        long zoneId = mView.getIntent().getIntExtra("PARAM", -1);

        // 加载所有电子围栏
        registerSubscription("loadSafeZone", Observable.just(mView.getApp().getCurrentDevice())
                .map(new Func1<Device, List<SafeZone>>() {
                    @Override
                    public List<SafeZone> call(Device device) {
                        SafeZoneDao zoneDao = new SafeZoneDao();
                        List<SafeZone> list = zoneDao.listByDid(device.did);
                        return list;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<SafeZone>>() {
                    @Override
                    public void onNext(List<SafeZone> safeZones) {
                        super.onNext(safeZones);

                        if (safeZones == null) {
                            return;
                        }

                        // 选中当前对应的点
                        for (SafeZone zone : safeZones) {
                            if (zone.id == zoneId) {
                                selectedZone = zone;
                            }
                        }

                        // 保存所有点
                        zones.clear();
                        zones.addAll(safeZones);

                        drawSafeZones();

                        // 没有围栏时，再加载最后定位
                        if (zones.isEmpty()) {
                            loadLastPosition();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        // 加载失败时，再加载最后定位
                        if (zones.isEmpty()) {
                            loadLastPosition();
                        }
                    }
                }));

        // 监听名称
        EditText name = mView.getInputField();
        // The Done and text listeners are attached only when the view provides an input field.
        if (name != null) {
            name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // IME Done saves, and returning true consumes the action; other actions fall
                    // through to the default handling.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        saveSafeZone();
                        return true;
                    }

                    return false;
                }
            });

            mView.getInputField().addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    super.afterTextChanged(s);

                    // 变更名称时
                    if (selectedZone != null && s != null) {
                        selectedZone.name = s.toString();

                        mView.getTitleView().setTextColor(ResourcesCompat.getColor(
                                mView.getContext().getResources(), R.color.colorPrimary, mView.getContext().getTheme()));
                    }
                    // 其他情况
                    else {
                        mView.getTitleView().setTextColor(ResourcesCompat.getColor(
                                mView.getContext().getResources(), R.color.grey_400, mView.getContext().getTheme()));
                    }
                }
            });
        }

        // 完成名称编辑, 保存电子围栏
        mView.getTitleView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSafeZone();
            }
        });

        // 围栏滑块
        mView.getSeekBar().setMax(2000);
        mView.getSeekBar().setMin(200);

        // 围栏尺寸减小
        mView.getFooterView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shrinks by 100 m with a floor of 200, e.g. 250 → 150 → clamped to 200.
                if (selectedZone != null) {
                    selectedZone.radii = selectedZone.radii - 100;
                    selectedZone.radii = Math.max(selectedZone.radii, 200);
                    drawSafeZones();
                } else {
                    ToastUtils.obtain()
                            .setType(1)
                            .setMessage(mView.getString(R.string.safe_area_set_point_first))
                            .setGravity2(55, 0, mView.getContext().getResources().getDimensionPixelOffset(R.dimen.titleBarHeight))
                            .show();
                }
            }
        });

        // 围栏尺寸增加
        mView.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedZone != null) {
                    // Grows by 100 m with a ceiling of 2000, e.g. 1950 → 2050 → clamped to 2000.
                    selectedZone.radii = selectedZone.radii + 100;
                    selectedZone.radii = Math.min(selectedZone.radii, 2000);
                    drawSafeZones();
                } else {
                    ToastUtils.obtain()
                            .setType(1)
                            .setMessage(mView.getString(R.string.safe_area_set_point_first))
                            .setGravity2(55, 0, mView.getContext().getResources().getDimensionPixelOffset(R.dimen.titleBarHeight))
                            .show();
                }
            }
        });

        // 设置滑块
        mView.getSeekBar().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With no selection, every touch is consumed so the slider cannot move, and the
                // toast appears only on ACTION_DOWN, so once per gesture.
                if (selectedZone == null) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ToastUtils.obtain()
                                .setType(1)
                                .setMessage(mView.getString(R.string.safe_area_set_point_first))
                                .setGravity2(55, 0, mView.getContext().getResources().getDimensionPixelOffset(R.dimen.titleBarHeight))
                                .show();
                    }
                    return true;
                }
                return false;
            }
        });
        mView.getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void a(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean byHuman) {
                // Only user drags change the radius. drawSafeZones itself calls setProgress, and
                // acting on that would start another redraw.
                if (byHuman && selectedZone != null) {
                    selectedZone.radii = progress;
                    drawSafeZones();
                }
            }

            @Override
            public void c(SeekBar seekBar) {

            }
        });

        // 默认绘制出所有围栏
        drawSafeZones();

        // 加载头像
        loadBabyInfo();
    }

    /**
     * 加载最后定位点
     */
    private void loadLastPosition() {
        // No key is passed here, unlike the other subscriptions.
        registerSubscription(Observable.just(mView.getApp().getCurrentDevice())
                .map(new Func1<Device, DevicePosition>() {
                    @Override
                    public DevicePosition call(Device device) {
                        DevicePositionDao positionDao = new DevicePositionDao();
                        DevicePosition position = positionDao.findOneByDid(device.did);
                        return position;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<DevicePosition>() {
                    @Override
                    public void onNext(DevicePosition devicePosition) {
                        super.onNext(devicePosition);
                        // The DAO may return null, in which case lastPosition stays null and
                        // drawLastPosition draws nothing.
                        lastPosition = devicePosition;
                        drawLastPosition(devicePosition);
                        LogHelper.print("----------------------" + devicePosition);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LogHelper.print("----------------------");
                    }
                }));
    }

    /**
     * 绘制定位
     *
     * @param devicePosition 坐标点
     */
    private void drawLastPosition(DevicePosition devicePosition) {
        LogHelper.print("---------drawLastPosition-----------" + devicePosition);
        // Draws only when a position exists and no zones are present.
        if (devicePosition != null && zones.isEmpty()) {
            // The coordinates array holds latitude at index 0 and longitude at index 1.
            double[] coordinates = CoordinateUtils.getPositionCoords(mView.getContext(), devicePosition);
            MapController mapController = mView.getPresenter();
            if (mapController != null) {
                LogHelper.print("------------drawLastPosition------SELF1----------");
                // The id "self1" keeps this position marker apart from the selected zone's "self"
                // marker.
                mapController.addMarker(MarkerBuilder.create()
                        .id("self1")
                        .setLatitude(coordinates[0])
                        .setLongitude(coordinates[1])
                        .setView(CoordinateUtils.createTrailMarkerTip(mView.getContext(), null, R.drawable.location_icon_gps, ResourcesCompat.getColor(mView.getContext().getResources(), R.color.location_text_color_gps, mView.getContext().getTheme())))
                        .build()
                );
                // Passes a camera description centred on the position, with the zoom from
                // getZoomLevel and 150 padding.
                mView.getPresenter().addPolyline(CameraBuilder.create()
                        .target(coordinates[0], coordinates[1])
                        .zoom(getZoomLevel())
                        .animate(true)
                        .padding(150)
                        .build());
            }
        }
    }

    /**
     * 绘制所有的电子围栏
     */
    private void drawSafeZones() {
        // Every call clears the map and rebuilds it completely from zones and selectedZone, so
        // edits never draw incrementally.
        MapController mapController = mView.getPresenter();
        // 清除所有点
        mapController.clear();

        // 没有围栏时
        if (zones.isEmpty()) {
            // 设置默认数值
            mView.getSeekBar().setProgress(500);
            mView.getSubtitleView().setText(String.valueOf(500));

            // 绘制最后定位点
            if (selectedZone == null && lastPosition != null) {
                drawLastPosition(lastPosition);
            }
        }
        // 开始绘制围栏
        else {
            int count = zones.size();

            // 循环绘制
            for (int i = 0; i < count; i++) {
                SafeZone safeZone = zones.get(i);

                // 选中点
                if (selectedZone != null && selectedZone.id == safeZone.id) {
                    mapController.addMarker(MarkerBuilder.create()
                            .id("self")
                            .setLatitude(selectedZone.lat)
                            .setLongitude(selectedZone.lng)
                            .setView(CoordinateUtils.createTrailMarkerTip(mView.getContext(), selectedZone.name, R.drawable.location_icon_gps, ResourcesCompat.getColor(mView.getContext().getResources(), R.color.location_text_color_gps, mView.getContext().getTheme())))
                            .setAnchor(0.5F, 0.83F)
                            .build()
                    );
                    mapController.addCircle(CircleBuilder.create()
                            .setLabel("self")
                            .setLatitude(selectedZone.lat)
                            .setLongitude(selectedZone.lng)
                            .setFillColor(selectedZone.status == 1 ? MapConstants.circleFillColor : MapConstants.shadowColor)
                            .setRadius(selectedZone.radii)
                            .build());

                    // 显示名称
                    mView.getInputField().setText(selectedZone.name);

                    // 指定大小
                    mView.getSeekBar().setProgress(selectedZone.radii);
                    mView.getSubtitleView().setText(String.valueOf(selectedZone.radii));
                }
                // 非选中点
                else {
                    mapController.addMarker(MarkerBuilder.create()
                            .id(String.valueOf(safeZone.number))
                            .setLatitude(safeZone.lat)
                            .setLongitude(safeZone.lng)
                            .setView(CoordinateUtils.createTrailMarkerTip(mView.getContext(), safeZone.name, R.drawable.location_icon_gps, ResourcesCompat.getColor(mView.getContext().getResources(), R.color.location_text_color_gps, mView.getContext().getTheme())))
                            .setAnchor(0.5F, 0.83F)
                            .build()
                    );
                    mapController.addCircle(CircleBuilder.create()
                            .setLabel(String.valueOf(safeZone.number))
                            .setRadius(safeZone.radii)
                            .setLatitude(safeZone.lat)
                            .setLongitude(safeZone.lng)
                            .setFillColor(safeZone.status == 1 ? MapConstants.circleFillColor : MapConstants.shadowColor)
                            .build());
                }
            }

            // 选中的点, 以此为中心
            if (selectedZone != null) {
                // 调整视角
                double radii = CoordinateUtils.metersToDegrees((int) ((float) selectedZone.radii * 1.5F));
                CameraBuilder builder = CameraBuilder.create();
                builder.include(selectedZone.lat, selectedZone.lng);
                builder.include(selectedZone.lat + radii, selectedZone.lng);
                builder.include(selectedZone.lat - radii, selectedZone.lng);
                builder.include(selectedZone.lat, selectedZone.lng + radii);
                builder.include(selectedZone.lat, selectedZone.lng - radii);
                mapController.addPolyline(builder.zoom(getZoomLevel())
                        .padding(150)
                        .animate(true)
                        .build());
            }
            // 没有选中点,按照所有点
            else {
                // With no selection, every zone's centre plus a 1.2× radius margin is included, so
                // the whole set fits in view.
                CameraBuilder builder = CameraBuilder.create();
                for (SafeZone safeZone : zones) {
                    if (safeZone != null) {
                        double radii = CoordinateUtils.metersToDegrees((int) ((float) safeZone.radii * 1.2F));
                        builder.include(safeZone.lat, safeZone.lng);
                        builder.include(safeZone.lat + radii, safeZone.lng);
                        builder.include(safeZone.lat - radii, safeZone.lng);
                        builder.include(safeZone.lat, safeZone.lng + radii);
                        builder.include(safeZone.lat, safeZone.lng - radii);
                    }
                }
                mapController.addPolyline(builder.zoom(getZoomLevel())
                        .padding(150)
                        .animate(true)
                        .build());
            }
        }
    }

    private float getZoomLevel() {
        // Zoom 10 when AppUtils.isFeatureDisabled is true, 14 otherwise.
        return AppUtils.isFeatureDisabled(mView.getContext()) ? 10F : 14F;
    }

    /**
     * 设置最新电子围栏
     */
    private void saveSafeZone() {
        // 没有设置点时, 提示设置
        if (selectedZone == null) {
            ToastUtils.obtain()
                    .setType(1)
                    .setMessage(mView.getString(R.string.safe_area_set_point_first))
                    .setGravity2(55, 0, mView.getContext().getResources().getDimensionPixelOffset(R.dimen.titleBarHeight))
                    .show();
            return;
        }

        // The field text replaces the zone name before validation.
        String name = mView.getInputField().getText().toString();
        selectedZone.name = name;
        // A longitude or latitude of exactly 0 is labelled "W" or "S", because only positive
        // values count as E or N.
        selectedZone.eastwest = selectedZone.lng > 0 ? "E" : "W";
        selectedZone.northsouth = selectedZone.lat > 0 ? "N" : "S";

        // 判空
        if (TextUtils.isEmpty(selectedZone.name)) {
            mView.showShortToast(R.string.no_empty);
            return;
        }

        // 进入保存数据
        mView.showLoadingDialog();

        // 发送保存到服务器, 服务器保存后再本地保存
        registerSubscription("modifySafeZoneAction", Observable.just(mView.getApp().getCurrentDevice())
                .flatMap(new Func1<Device, Observable<BaseResponse>>() {
                    @Override
                    public Observable<BaseResponse> call(Device device) {
                        // 从未设置过电子围栏时, 肯定是设置Number为1
                        if (zones.isEmpty()) {
                            selectedZone.number = 1;
                        }
                        // 已有的电子围栏, 修改时直接使用旧的number索引
                        else {
                            int total = zones.size();

                            // 新建的围栏, 计算编号
                            if (selectedZone.number <= 0) {
                                int number = 1;
                                for (int i = 0; i < total; i++) {
                                    for (int j = 0; j < total; j++) {
                                        if (zones.get(j).number == number) {
                                            ++number;
                                            break;
                                        }
                                    }
                                }
                                selectedZone.number = number;
                            }

                            // 不允许相交
                            for (SafeZone item : zones) {
                                if (item.number != selectedZone.number) {
                                    double distance = CoordinateUtils.distanceMeters(item.lat, item.lng, selectedZone.lat, selectedZone.lng);
                                    if (distance < selectedZone.radii + item.radii) {
                                        throw new SafeZoneOverlapException();
                                    }
                                }
                            }
                        }

                        // Sends the zone fields with the current device's didId and did.
                        return SafeZoneRequests.sendRailSave(mView.getApp().getCurrentDevice().didId,
                                mView.getApp().getCurrentDevice().did,
                                selectedZone.id,
                                selectedZone.number,
                                selectedZone.name,
                                selectedZone.status,
                                selectedZone.eastwest,
                                selectedZone.northsouth,
                                selectedZone.lat,
                                selectedZone.lng,
                                selectedZone.radii);
                    }
                })
                // 再保存到本地
                .map(new Func1<BaseResponse, BaseResponse>() {
                    @Override
                    public BaseResponse call(BaseResponse response) {
                        // The local save runs on the io scheduler and only for status 1, before
                        // the main-thread handler sees the reply.
                        if (response.status == 1) {
                            new SafeZoneDao().saveZone(selectedZone);
                        }
                        return response;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetworkSubscriber<BaseResponse>(mView) {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);
                        // The server message is shown whatever the status.
                        mView.showShortToast(baseResponse.message);

                        // 保存成功, 返回上一页
                        if (baseResponse.status == 1) {
                            Intent intent = mView.getIntent();
                            Activity activity = mView.getActivity();
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 与其他围栏相交
                        if (e instanceof SafeZoneOverlapException) {
                            mView.showShortToast(R.string.safe_zone_error_area);
                        }
                        else {
                            super.onError(e);
                        }
                    }
                }));
    }

    @Override
    public void onMapClick(double lat, double lng) {
        // 选中点
        if (selectedZone == null) {
            selectedZone = new SafeZone();
            selectedZone.lat = lat;
            selectedZone.lng = lng;
            selectedZone.did = mView.getApp().getCurrentDevice().did;
            selectedZone.name = mView.getInputField().getText().toString();
            selectedZone.radii = 500;
            zones.add(selectedZone);
        }
        // 修改点
        else {
            selectedZone.lat = lat;
            selectedZone.lng = lng;
        }

        // 指定状态为已设置
        selectedZone.status = 1;

        // 重绘点
        drawSafeZones();
    }

    /**
     * Reads the current device's baby info from the local DAO on the io scheduler, stores it in
     * babyInfo on the main thread, and redraws the zones.
     */
    private void loadBabyInfo() {
        LogHelper.print("-----------加载宝贝资料------------");
        // 默认加载一次
        registerSubscription("loadBabyInfo", Observable.just(mView.getApp().getCurrentUser())
                .map(new Func1<User, BabyInfo>() {

                    @Override
                    public BabyInfo call(User user) {
                        BabyInfoDao babyInfoDao = new BabyInfoDao();
                        BabyInfo info = babyInfoDao.findInfoByDid(mView.getApp().getCurrentDevice().did);
                        return info;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BabyInfo>() {
                    @Override
                    public void onNext(BabyInfo info) {
                        super.onNext(info);
                        LogHelper.print("-----------读取缓存宝贝资料成功，重新加载头像----------");
                        babyInfo = info;
                        drawSafeZones();
                    }
                }));
    }
}
