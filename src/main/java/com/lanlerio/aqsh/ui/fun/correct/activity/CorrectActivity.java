/*
 * Lets the user place a corrected location for one device position slot (home, school or a custom
 * slot) by moving the map under a marker, then save, rename or clear it through
 * PositionCorrectPresenter. The DevicePosition and slot come from the launching intent. Once the
 * map is ready, the device's marker and defaultPosition are set. Once it has loaded, the presenter
 * is asked to delete this slot's entry. showCorrectEntry renders an entry or, on null, a
 * placeholder. Camera moves record the map centre, which submitPosition sends in place of the
 * device position. refreshCorrectList, part of CorrectDetailView, returns RESULT_OK three seconds
 * after it is called.
 */
package com.lanlerio.aqsh.ui.fun.correct.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.data.entity.CorrectEntry;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.DevicePosition;
import com.lanlerio.aqsh.device.rules.DeviceModelRules;
import com.lanlerio.aqsh.correct.view.CorrectAddView;
import com.lanlerio.aqsh.correct.view.CorrectDetailView;
import com.lanlerio.aqsh.module.fun.correct.presenter.PositionCorrectPresenter;
import com.lanlerio.aqsh.popup.CommonPopup;
import com.lanlerio.aqsh.data.dao.CorrectEntryDao;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.common.dialog.SgAlertDialog;
import com.lanlerio.aqsh.ui.common.dialog.SgDialog;
import com.lanlerio.aqsh.utils.CoordinateUtils;
import com.lanlerio.aqsh.utils.ScreenUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.AppUtils;
import com.lanlerio.util.DateUtils2;

import map.marker.MarkerBuilder;
import map.lib.core.options.MapOptionsBuilder;
import map.lib.core.options.listener.MoveCallback;
import map.lib.core.options.listener.MapInfoListener;
import map.lib.core.options.listener.MapMarkerListener;
import map.lib.core.options.listener.MapReadyListener;
import map.polyline.PolylineBuilder;
import map.view.MapController;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@Router("correct")
public class CorrectActivity extends BaseActivity<CorrectAddView> implements CorrectDetailView, CommonPopup.OnShownListener, View.OnClickListener {

    /**
     * Position the page works on, read from the PARAM extra. Its did keys the markers and stored
     * entries, and its positiondate is sent when an entry is added.
     */
    private DevicePosition devicePosition;
    protected MapController mapView;
    protected TextView tvSettingPosition;
    protected ImageView ivMore;
    protected TextView tvType;
    protected TextView tvChangePosition;
    /**
     * Bottom modify popup, rebuilt on each showModifyPopup call made while none is showing.
     */
    private CommonPopup popupWindow;
    /**
     * Entry last shown by showCorrectEntry. Null means nothing is saved for this slot yet, which
     * switches the dialogs from adding to modifying.
     */
    private CorrectEntry correctEntry;
    /**
     * Last toast shown by showShortToast, kept so the closing paths can cancel it.
     */
    private Toast toast;

    /**
     * Device coordinates as [lat, lng] from CoordinateUtils, set only in onMapReady.
     * showPlaceholderPosition, showCorrectEntry and getCurrentLatLng read it, so they must not run
     * before the map is ready.
     */
    private double[] defaultPosition;
    /**
     * Slot being corrected, from the PARAM2 extra with 0 when absent: 1 home, 2 school, 3 and 4
     * the first and second custom slots, anything else the third custom slot, as getPositionName
     * maps it.
     */
    private int positionType;
    /**
     * Map centre captured at the end of each camera move. Both values stay 0 until the first move,
     * which getCurrentLatLng treats as no move.
     */
    private double centerLat;
    private double centerLng;

    /**
     * Does nothing when no popup exists or it is already hidden.
     */
    private void dismissPopup() {
        if (null != popupWindow && popupWindow.isShowing())
            popupWindow.dismiss();
    }

    /**
     * Measures with both specs UNSPECIFIED so the view reports its natural size, which becomes the
     * popup height.
     */
    private void measureView(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    /**
     * Shows the slot as not yet confirmed: the name line, a prompt to confirm, and the selection
     * marker at the device's own position, with an invisible one-point polyline. The marker id is
     * did plus positionType, the same id the camera listeners and showCorrectEntry use. This keeps
     * it apart from the device marker keyed by did alone; for did "abc" and type 2 the id is
     * "abc2".
     */
    private void showPlaceholderPosition(String name) {
        tvType.setVisibility(View.GONE);
        tvSettingPosition.setVisibility(View.VISIBLE);
        ivMore.setVisibility(View.GONE);
        tvSettingPosition.setText(name);
        tvChangePosition.setText(R.string.correct_sure_position2);
        addMarker("", devicePosition.did + positionType, R.drawable.ic_correct_selected_position, R.color.textBlack2, defaultPosition[0], defaultPosition[1], 0);
        mapView.addPolyline(PolylineBuilder.create()
                .addPointArray(defaultPosition)
                .setGeodesic(true)
                .setColor(150)
                .setVisible(false)
                .setWidth(getMarkerSize())
                .build());
    }

    /**
     * Builds a marker whose title carries the id and whose view is a tip drawn from the label,
     * icon and colour. When the controller is an Android View, the size passed is that view's
     * on-screen centre: a map at (0, 200) measuring 1080 by 1600 gives (540, 1000). Otherwise the
     * size is (0, 0).
     */
    private void addMarker(String label, String id, int iconRes, int labelColor, double lat, double lng, int drawOrder) {
        int x = 0, y = 0;
        if (mapView instanceof View) {
            View view = (View) mapView;
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            x = location[0] + view.getWidth() / 2;
            y = location[1] + view.getHeight() / 2;
        }
        mapView.addMarker(MarkerBuilder.create()
                .setTitle(id)
                .setLatitude(lat)
                .setLongitude(lng)
                .setSize(x, y)
                .setView(CoordinateUtils.createTrailMarkerTip(getContext(), label, iconRes, ResourcesCompat.getColor(getResources(), labelColor, getTheme())))
                .setSortOrder(drawOrder)
                .build()
        );
    }

    /**
     * One dialog serves three actions chosen by dialogType: 1 saves, 2 clears, 3 sends the user
     * back to the name input. The ensure button label follows the same choice.
     */
    private void showConfirmDialog(final int dialogType, String title) {
        SgAlertDialog dialog = SgAlertDialog.newInstance(title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogType == 1) {
                    // Setting status to 1 before submitting makes submitPosition take the update
                    // path for an existing entry. With no entry, a new one is added under the
                    // slot's short name.
                    if (null != correctEntry) {
                        correctEntry.status = 1;
                        submitPosition(correctEntry.name);
                    } else {
                        submitPosition(getPositionName(true));
                    }
                } else if (dialogType == 2) {
                    // Only reached from the clear item, which opens this dialog only when
                    // correctEntry is set. Status 2 is sent through the update path.
                    correctEntry.status = 2;
                    showLoadingDialog(R.string.clearing);
                    submitPosition(correctEntry.name);
                } else if (dialogType == 3) {
                    showAddPositionDialog();
                }
            }
        });

        if (dialogType == 1) {
            dialog.setEnsureText(R.string.ok);
        } else if (dialogType == 2) {
            dialog.setEnsureText(R.string.correct_clear);
        } else if (dialogType == 3) {
            dialog.setEnsureText(R.string.correct_input);
        }
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Returns the short slot label, picked by positionType. With simple false, that label is
     * wrapped in the correct_more_position text.
     */
    private String getPositionName(boolean simple) {
        String name = "";
        String simpleName = "";
        if (positionType == 1) {
            name = getString(R.string.correct_more_position, getString(R.string.correct_type_home));
            simpleName = getString(R.string.correct_type_home);
        } else if (positionType == 2) {
            name = getString(R.string.correct_more_position, getString(R.string.correct_type_school));
            simpleName = getString(R.string.correct_type_school);
        } else if (positionType == 3) {
            name = getString(R.string.correct_more_position, getString(R.string.correct_custom_position1));
            simpleName = getString(R.string.correct_custom_position1);
        } else if (positionType == 4) {
            name = getString(R.string.correct_more_position, getString(R.string.correct_custom_position2));
            simpleName = getString(R.string.correct_custom_position2);
        } else {
            name = getString(R.string.correct_more_position, getString(R.string.correct_custom_position3));
            simpleName = getString(R.string.correct_custom_position3);
        }
        if (simple) {
            return simpleName;
        }
        return name;
    }

    /**
     * Opens the bottom popup only once; a call while it shows does nothing. The layout is inflated
     * here only to measure its height. The builder receives the layout id, and the items are wired
     * in onShown.
     */
    private void showModifyPopup() {
        if (null != popupWindow && popupWindow.isShowing()) {
            return;
        }
        CommonPopup.Builder popBuilder = new CommonPopup.Builder(getContext());
        View popView = View.inflate(getContext(), R.layout.pop_correct_modify, null);
        measureView(popView);
        popBuilder.setContentLayout(R.layout.pop_correct_modify)
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, popView.getMeasuredHeight())
                .setBackgroundAlpha(0.5f)
                .setAnimationStyle(R.style.DialogAnimation)
                .setOnShowListener(this);
        popupWindow = popBuilder.build();
        popupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Picks the point to submit: the last camera centre when both coordinates are non-zero, else
     * the device position. A centre of (31.2, 0) counts as no move because one coordinate is zero.
     */
    private LatLng2 getCurrentLatLng() {
        LatLng2 latLng2 = new LatLng2();
        if (centerLat != 0 && centerLng != 0) {
            latLng2.lat = centerLat;
            latLng2.lng = centerLng;
        } else {
            //没有移动
            latLng2.lat = defaultPosition[0];
            latLng2.lng = defaultPosition[1];
        }
        return latLng2;
    }

    /**
     * Polyline width: 10 when AppUtils.isFeatureDisabled holds, otherwise 17.
     */
    private float getMarkerSize() {
        return AppUtils.isFeatureDisabled(getContext()) ? 10 : 17;
    }

    /**
     * 自定义位置增加或修改，输入名字.
     */
    private void showAddPositionDialog() {
        // Home and school keep fixed names, so they go straight to the save confirmation without a
        // name prompt.
        if (this.positionType == 1 || this.positionType == 2) {
            showConfirmDialog(1, getString(R.string.correct_sure_position));
        } else {
            SgDialog dialog = new SgDialog();
            View view = View.inflate(getContext(), R.layout.dialog_add_position, null);
            String title;
            String inputHint;
            // A new entry prompts for a name with the slot label as hint; an existing one asks for
            // a new name.
            if (null == correctEntry) {
                title = getString(R.string.correct_position_name);
                inputHint = getString(R.string.correct_input_position, getPositionName(true));
            } else {
                title = getString(R.string.correct_modify_position_name);
                inputHint = getString(R.string.correct_input_new_position);
            }
            dialog.setContentView(title, view);
            final EditText input = view.findViewById(R.id.ed_add_position);
            input.setHint(inputHint);
            dialog.setSureClickedListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String inputStr = input.getText().toString();
                    // Looks up a saved entry with the typed name for this user and device. A match
                    // reopens the input through confirmation type 3, an empty name falls back to
                    // the slot's short label, and any other name is submitted as typed. The
                    // keyboard is hidden in each case.
                    CorrectEntry entry = new CorrectEntryDao().findByName(getApp().getCurrentUser().getUserId(), devicePosition.did, inputStr);
                    if (entry != null) {
                        showConfirmDialog(3, getString(R.string.correct_name_no_double));
                    } else if (TextUtils.isEmpty(input.getText().toString())) {
                        submitPosition(getPositionName(true));
                    } else {
                        submitPosition(inputStr);
                    }
                    dismissInputSoft(input);
                }
            });
            dialog.setOnCancleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissInputSoft(input);
                }
            });
            dialog.setBoldTitle(true);
            dialog.setCancelVisible(true);
            dialog.setEnsureTextColor(R.color.green_a800);
            dialog.setCancelTextColor(R.color.textBlack);
            dialog.setTitleColor(R.color.textBlack);
            dialog.show(getSupportFragmentManager(), "");
        }
    }

    /**
     * Sends the chosen point to the presenter with coordinate type 1, or 2 when
     * DeviceModelRules.isOldUiEnabled holds for the device model.
     */
    private void submitPosition(String positionName) {
        Device device = getApp().getDeviceByDid(devicePosition.did);
        CorrectEntry entry = null;
        // 坐标类型
        int wgs = 1;
        if (DeviceModelRules.isOldUiEnabled(device.model)) {
            wgs = 2;
        }
        LatLng2 latLng2 = getCurrentLatLng();
        // An entry with non-zero status is updated with that status. Otherwise a new entry is
        // added, using the device position's date parsed with the yyyy-MM-dd HH:mm:ss pattern by
        // DateUtils2.parseDateOrNow.
        if (null != correctEntry && correctEntry.status != 0) {
            entry = correctEntry;
            mAction.updateCorrectEntry(device.did, device.didId, positionType, wgs, latLng2.lat, latLng2.lng, positionName, entry.status);
        } else {
            mAction.addCorrectEntry(device.did, device.didId, positionType, wgs, latLng2.lat, latLng2.lng, positionName, DateUtils2.parseDateOrNow("yyyy-MM-dd HH:mm:ss", devicePosition.positiondate));
        }
    }

    /**
     * Registered through the presenter under the correctResult key. The interval's first tick,
     * three seconds after this call, puts PARAM true into the launch intent and returns it with
     * RESULT_OK. It then finishes the page and cancels any toast.
     */
    @Override
    public void refreshCorrectList() {
        // 设置完成后发式3s共通结果。
        mAction.registerSubscription("correctResult", Observable.interval(3, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Long>() {
                    @Override
                    public void onNext(Long integer) {
                        super.onNext(integer);
                        Intent intent = getIntent();
                        intent.putExtra("PARAM", true);
                        setResult(RESULT_OK, intent);
                        finish();
                        if (null != toast) {
                            toast.cancel();
                        }
                    }
                }));
    }

    @Override
    public CorrectAddView getAction() {
        // Each call builds a new PositionCorrectPresenter bound to this page.
        return new PositionCorrectPresenter(this);
    }

    @Override
    public void showCorrectEntry(CorrectEntry entry) {
        if (null != entry) {
            this.correctEntry = entry;
            ivMore.setImageResource(R.drawable.ic_correct_more);
            if (entry.status != 1) {
                showPlaceholderPosition(getString(R.string.correct_more_position, entry.name));
            } else {
                tvType.setVisibility(View.VISIBLE);
                ivMore.setVisibility(View.VISIBLE);
                tvSettingPosition.setVisibility(View.GONE);
                tvChangePosition.setText(R.string.correct_change_position);
                // 标签
                Drawable drawable = null;
                // num 1 picks the home icon, 2 the school icon, any other value the generic one.
                // Bounds are set because setCompoundDrawables draws nothing without them.
                if (entry.num == 1) {
                    drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_correct_home, getTheme());
                } else if (entry.num == 2) {
                    drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_correct_school, getTheme());
                } else {
                    drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_correct_other, getTheme());
                }
                if (null != drawable) {
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }
                // 详细地址
                double lat = 0;
                double lng = 0;
                String locationTitle = "";
                // Uses the corrected coordinates when both are non-zero; otherwise the marker sits
                // at the device position with an empty label.
                if (entry.lat_correct != 0 && entry.lng_correct != 0) {
                    lat = entry.lat_correct;
                    lng = entry.lng_correct;
                    locationTitle = entry.name;
                } else {
                    lat = defaultPosition[0];
                    lng = defaultPosition[1];
                }
                tvType.setText(entry.name);
                tvType.setCompoundDrawables(drawable, null, null, null);
                tvType.setCompoundDrawablePadding(ScreenUtils.dpToPx(getContext(), 8f));

                addMarker(locationTitle, entry.did + positionType, R.drawable.ic_correct_selected_position, R.color.textBlack2, lat, lng, 0);
                PolylineBuilder polylineBuilder = PolylineBuilder.create();
                // The invisible polyline covers the device position, its mirror across the
                // corrected point, and the two corners between them, so the corrected point lies
                // in the middle. With device (30.00, 120.00) and correction (30.01, 120.02), the
                // move is (0.01, 0.02). The points are then (30.00, 120.00), (30.02, 120.00),
                // (30.00, 120.04), (30.02, 120.04) and finally (30.01, 120.02).
                if (null != devicePosition) {
                    // 以校正点为中心对称扩展显示范围
                    double moveLat = lat - defaultPosition[0];
                    double moveLng = lng - defaultPosition[1];
                    polylineBuilder.addPointArray(defaultPosition);
                    polylineBuilder.addPoint(lat + moveLat, defaultPosition[1]);
                    polylineBuilder.addPoint(defaultPosition[0], lng + moveLng);
                    polylineBuilder.addPoint(lat + moveLat, lng + moveLng);
                }
                polylineBuilder.addPoint(lat, lng);
                mapView.addPolyline(polylineBuilder
                        .setGeodesic(true)
                        .setColor(150)
                        .setVisible(false)
                        .setWidth(getMarkerSize())
                        .setZIndex(ScreenUtils.dp2px(this, 48))
                        .build());
            }
        } else {
            showPlaceholderPosition(getPositionName(false));
        }
    }

    /**
     * Wires the popup items once the popup shows. Home and school hide the rename item, since
     * their names are fixed.
     */
    @Override
    public void onShown(View view, int layoutId, int anchorId) {
        if (layoutId == R.layout.pop_correct_modify) {
            View changeName = view.findViewById(R.id.tv_tab_title);
            if (positionType == 1 || positionType == 2) {
                changeName.setVisibility(View.GONE);
            } else {
                changeName.setOnClickListener(this);
            }
            view.findViewById(R.id.tv_msg).setOnClickListener(this);
            view.findViewById(R.id.tv_cancel2).setOnClickListener(this);
        }
    }

    /**
     * Picks the hms layout when AppUtils.isFeatureDisabled holds. Both layouts must provide the
     * ids read in initViews.
     */
    @Override
    public int getLayoutId() {
        if (AppUtils.isFeatureDisabled(getContext())) {
            return R.layout.act_correct_hms;
        }
        return R.layout.act_correct;
    }

    @Override
    protected void initViews() {
        super.initViews();
        mapView = findViewById(R.id.map_view);
        tvSettingPosition = findViewById(R.id.tv_setting_position);
        ivMore = findViewById(R.id.iv_more);
        tvType = findViewById(R.id.tv_type);
        tvChangePosition = findViewById(R.id.tv_change_position);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_change_position).setOnClickListener(this);
        findViewById(R.id.iv_more).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_cancel) {
            finish();
            if (null != toast) {
                toast.cancel();
            }
        } else if (id == R.id.tv_change_position) {
            if (null != correctEntry) {
                showConfirmDialog(1, getString(R.string.correct_sure_position));
            } else {
                showAddPositionDialog();
            }
        } else if (id == R.id.iv_more) {// 修改
            showModifyPopup();
        } else {
            if (id == R.id.tv_tab_title) {
                if (positionType == 1 || positionType == 2) {
                    showShortToast(R.string.correct_home_school_no_change);
                } else {
                    showAddPositionDialog();
                }
            } else if (id == R.id.tv_msg) {
                // Clearing needs a saved entry; without one, only a toast is shown.
                if (null != correctEntry) {
                    showConfirmDialog(2, getString(R.string.correct_sure_clear_position));
                } else {
                    showShortToast(R.string.unknow);
                }
            }
            dismissPopup();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on mapView being set during super.onCreate, since the map's onCreate runs right
        // after it.
        mapView.onCreate(savedInstanceState);

        devicePosition = (DevicePosition) getIntent().getSerializableExtra("PARAM");
        positionType = getIntent().getIntExtra("PARAM2", 0);
        mapView.setOptions(MapOptionsBuilder.create().setMarkerListener(new MapMarkerListener() {
            @Override
            public void onMapLoaded() {
                // Once the map has loaded, asks the presenter to delete the entry for this slot,
                // device and user.
                mAction.deleteCorrectEntry(positionType, devicePosition.did, getApp().getCurrentUser().getUserId());
            }
        }).setInfoListener(new MapInfoListener() {
            @Override
            public boolean onInfoWindowClick(String title, String label, String type, double latitude, double longitude) {
                // Every info window click returns true and does nothing else.
                return true;
            }
        }).setCameraListener(new MoveCallback() {
            @Override
            public void onMoveEnd(double downX, double downY) {
                // Stores the new centre for getCurrentLatLng and redraws the selection marker
                // there with sort order 1. The marker is labelled with the entry's name or the
                // slot's short label.
                double[] point = mapView.getMapCenterPoint();
                String name = correctEntry == null ? getPositionName(true) : correctEntry.name;
                addMarker(name, devicePosition.did + positionType, R.drawable.ic_correct_selected_position, R.color.textBlack2, point[0], point[1], 1);
                centerLat = point[0];
                centerLng = point[1];
            }

            @Override
            public void onMoveStart(double mapX, double mapY) {
                String name = correctEntry == null ? getPositionName(true) : correctEntry.name;
                // Redraws the selection marker at the move's start coordinates under the same id.
                addMarker(name, devicePosition.did + positionType, R.drawable.ic_correct_selected_position, R.color.textBlack2, mapX, mapY, 1);
            }

        }).setMapReadyListener(new MapReadyListener() {
            @Override
            public void onMapReady() {
                // A missing position closes the page. Otherwise defaultPosition is set here,
                // before anything reads it, and the device marker is placed under the did alone
                // with the device nickname.
                if (null == devicePosition) {
                    showShortToast(R.string.correct_no_position);
                    finish();
                } else {
                    String title = getApp().getDeviceByDid(devicePosition.did).nickname;
                    defaultPosition = CoordinateUtils.getPositionCoords(getContext(), devicePosition);
                    addMarker(title, devicePosition.did, R.drawable.ic_correct_device_photo, R.color.textBlack2, defaultPosition[0], defaultPosition[1], 0);
                }
            }
        })
                .build());
    }

    @Override
    protected void onDestroy() {
        // After the base teardown, destroys the map and drops the map and presenter references.
        super.onDestroy();
        if (null != mapView) {
            mapView.onDestroy();
        }
        mapView = null;
        mAction = null;
    }

    @Override
    protected void onPause() {
        // The map's pause and resume follow the activity's.
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The map writes its state into the bundle before the base class saves.
        mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void showShortToast(int tips) {
        // Closes any loading dialog first, then keeps the toast, shown with LENGTH_LONG, so the
        // finish paths can cancel it.
        closeDialog();
        toast = Toast.makeText(getContext(), tips, Toast.LENGTH_LONG);
        toast.show();
    }


    /**
     * Latitude and longitude pair returned by getCurrentLatLng.
     */
    static class LatLng2 {
        double lat;
        double lng;
    }
}
