/*
 * Draws a device's position history on a Google map and supplies per-marker details to the info
 * window. The map handle arrives in onMapReady, which registers the load callback, and onMapLoaded
 * then asks the presenter for the device's last position. showTrail draws every record at once.
 * replayTrail emits the records one per second on the main thread. Both build markers through
 * createMarkerOptions and store each point's details in markerInfos, keyed by record id;
 * getTrailData reads these back and clearMap empties them. The chosen map type is saved to
 * preferences.
 */
package com.lanlerio.aqsh.ui.fun.trail.fragment;

import android.graphics.Color;
import android.graphics.Point;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.lanlerio.aqsh.data.bean.Record;
import com.lanlerio.aqsh.data.entity.DevicePosition;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.device.rules.LocationIconResources;
import com.lanlerio.aqsh.trail.infowindow.TrailInfoWindowAdapter;
import com.lanlerio.aqsh.trail.presenter.TrailPresenter2;
import com.lanlerio.aqsh.ui.common.core.BaseMapFragment;
import com.lanlerio.aqsh.ui.common.util.MarkerIconUtils;
import com.lanlerio.aqsh.utils.ScreenUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class TrailMapView extends BaseMapFragment<TrailPresenter2> implements TrailMapContract, OnMapReadyCallback, GoogleMap.OnMapLoadedCallback, TrailInfoWindowAdapter.TrailDataSource {


    /**
     * Builds the marker for the record at position index. The first record gets its datatype's
     * location icon labelled as origin, and the last is labelled as destination. The checks run in
     * that order, so a one-record list gets only the origin label. Middle records get a small
     * trail icon rotated toward the next record, which always exists there because index is below
     * size minus one. The title holds the record id as text, the same key markerInfos uses, and
     * the snippet holds the current device's id.
     */
    @NonNull
    private MarkerOptions createMarkerOptions(List<Record> records, Record tempRecord, LatLng tempLatLng, int index) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(tempLatLng);
        BitmapDescriptor itemIcon;
        if (index == 0) { // 第一个点
            itemIcon = MarkerIconUtils.createTrailMarker(getContext().getApplicationContext(),
                    LocationIconResources.locationIcons.get(tempRecord.datatype), getString(R.string.trail_origin),
                    getResources().getColor(LocationIconResources.textColors.get(tempRecord.datatype)));
        } else if (index == records.size() - 1) { // 最后一个点
            itemIcon = MarkerIconUtils.createTrailMarker(getContext().getApplicationContext(),
                    LocationIconResources.locationIcons.get(tempRecord.datatype), getString(R.string.trail_destination),
                    getResources().getColor(LocationIconResources.textColors.get(tempRecord.datatype)));
        } else { // 中间点
            // Clamps datatype into 1..WIFI_TYPE so the lookup below stays inside the
            // two-icons-per-type table; values below 1 become 1.
            int trailIndex = tempRecord.datatype < 1 ? 1 : tempRecord.datatype;
            trailIndex = trailIndex > LocationIconResources.WIFI_TYPE ? LocationIconResources.WIFI_TYPE : trailIndex;
            // Each type owns two adjacent icons and the point's parity picks one, so neighbouring
            // points alternate; for example, type 2 at index 3 reads entry (2-1)*2+1 = 3.
            int trailResId = LocationIconResources.trailIcons.get((trailIndex - 1) * 2 + index % 2);
            itemIcon = MarkerIconUtils.createIcon(getContext().getApplicationContext(), trailResId);
            markerOptions.infoWindowAnchor(0.5f, 0.5f);
            markerOptions.anchor(0.5f, 0.5f);

            // 计算当前地点到下一地点的角度
            Record nextRecord = records.get(index + 1);
            // The next point uses lat/lng when its datatype is 1 and lat_co/lng_co otherwise, the
            // same choice made everywhere else in this class.
            float rotation = computeBearing(tempLatLng, nextRecord.datatype == 1 ? new LatLng(nextRecord.lat, nextRecord.lng) : new LatLng(nextRecord.lat_co, nextRecord.lng_co));
            markerOptions.rotation(rotation);
            LogHelper.print(rotation);
        }
        markerOptions.icon(itemIcon);
        markerOptions.title(String.valueOf(tempRecord.id));
        markerOptions.snippet(getApp().getCurrentDevice().getDid());
        return markerOptions;
    }

    /**
     * Returns a rotation in degrees worked out from the on-screen pixel positions of the two
     * points, so the value depends on the current camera and needs map to be set. Screen y grows
     * downward; dx and dy below mean point1 minus point2.
     */
    private float computeBearing(LatLng png1, LatLng png2) {
        Projection projection = map.getProjection();
        Point point1 = projection.toScreenLocation(png1);
        Point point2 = projection.toScreenLocation(png2);
        double alpha = 0;
        // Same column: 180 when point1 is lower on screen than point2, otherwise 0, which also
        // covers two identical points.
        if (point1.x == point2.x) {
            if (point1.y > point2.y) {
                alpha = 180;
            } else {
                alpha = 0;
            }
        } else {
            // When dy is 0 the division gives positive or negative infinity, atan yields plus or
            // minus 90, and the last branch returns that; for example, dx=10 and dy=0 give 90.
            double k = (point1.x - point2.x) * 1.0 / (point1.y - point2.y);
            double a = Math.atan(k) / Math.PI * 180.0;
            // Example: dx=10, dy=10 gives a=45 and alpha=225. dx=-10, dy=10 gives a=-45 and
            // alpha=135. With dy<0 the result is a itself, so it can be negative.
            if ((point1.y - point2.y) > 0 && (point1.x - point2.x) > 0) {
                alpha = 180 + a;
            } else if ((point1.y - point2.y) > 0 && (point1.x - point2.x) < 0) {
                alpha = 180 + a;
            } else if ((point1.y - point2.y) < 0) {
                alpha = (point1.x - point2.x) > 0 ? 0 : 0;
                alpha += a;
            } else {
                alpha = (point1.x - point2.x) > 0 ? 0 : -0;
                alpha += a;
            }
        }
        return (float) alpha;
    }

    /**
     * Set in onMapReady and null before then; clearMap, setMapType, showPosition and moveCameraTo
     * skip their map work while it is null.
     */
    private GoogleMap map;

    /**
     * Last value passed to setMapType: 0 normal, 1 satellite, 2 normal with traffic.
     */
    private int mapType;

    /**
     * 存放标记信息的Map
     */
    private final Map<Long, Map<String, Object>> markerInfos = new HashMap<>();

    @Override
    public void clearMap() {
        if (map != null)
            map.clear();
        // Details are cleared even when map is still null, so markerInfos is empty after every
        // call.
        markerInfos.clear();
    }

    @Override
    public TrailPresenter2 getAction() {
        return new TrailPresenter2(this);
    }


    /**
     * Returns the details stored for a record id, or null for an id not drawn since the last
     * clear. A later record with the same id replaces the earlier entry.
     */
    @Override
    public Map<String, Object> getTrailData(Long recordId) {
        return markerInfos.get(recordId);
    }

    /**
     * Removes the subscription that replayTrail registered under the same "replay" key; markers
     * already drawn stay on the map.
     */
    @Override
    public void cancelReplay() {
        action.unRegisterSubscription("replay");
    }

    @Override
    public void setMapType(int type) {
        this.mapType = type;
        // The value is saved before the map check, so it is stored even when the map is not ready
        // yet.
        PreferenceStore.getInstanceByName(getContext(), "AQSH").putInt2("MAP_KEY_TYPE", this.mapType);
        if (null != map) {
            // Values other than 0, 1 and 2 match no case and leave the map as it was.
            switch (mapType) {
                case 0: // 普通
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    map.setTrafficEnabled(false);
                    break;
                case 1: // 卫星
                    map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    map.setTrafficEnabled(false);
                    break;
                case 2: // 路况
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    map.setTrafficEnabled(true);
                    break;
            }
        }
    }

    @Override
    public int getMapType() {
        return mapType;
    }

    @Override
    public void showPosition(DevicePosition position) {

        // A null position is ignored; datatype 1 reads lat/lng and any other datatype reads
        // lat_co/lng_co.
        if (position != null) {
            LatLng tempLatLng;
            if (position.getDatatype() == 1) {
                tempLatLng = new LatLng(position.getLat(), position.getLng());
            } else {
                tempLatLng = new LatLng(position.getLat_co(), position.getLng_co());
            }
            if (null != map) {
                //默认展示最新定位信息
                map.addMarker(new MarkerOptions().position(tempLatLng).icon(MarkerIconUtils.createIcon(getContext(), LocationIconResources.locationIcons.get(position.getDatatype()))));
                // Zoom 17 is the same level moveCameraTo uses.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(tempLatLng, 17f));
            }
        }
    }

    /**
     * Replays records one per second. Each point extends the green path and adds its marker and
     * details, and when the stream ends the camera fits all the points.
     */
    @Override
    public void replayTrail(List<Record> records) {
        // Reset so that the first record of this replay gets zero delay; it is a field because the
        // flatMap callback increments it.
        replayIndex = 0;
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        PolylineOptions polylineOptions = new PolylineOptions();
        //画线颜色
        polylineOptions.color(Color.GREEN);
        //画线宽度，int型，单位为像素
        polylineOptions.width(ScreenUtils.dipToPx(getContext(), 2));
        // 每个点依次延迟一秒发出，实现回放效果
        action.registerSubscription("replay", Observable.from(records)
                .flatMap(new Func1<Record, Observable<Record>>() {
                    @Override
                    public Observable<Record> call(final Record record) {
                        // Delays are fixed in one pass as Observable.from hands over each record:
                        // three records get 0 ms, 1000 ms and 2000 ms.
                        return Observable.just(record).delay((replayIndex++) * 1000, TimeUnit.MILLISECONDS);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Record>() {
                    @Override
                    public void onNext(Record record) {
                        super.onNext(record);
                        LatLng tempLatLng;
                        if (record.datatype != 1) {
                            tempLatLng = new LatLng(record.lat_co, record.lng_co);
                        } else {
                            tempLatLng = new LatLng(record.lat, record.lng);
                        }

                        // The bounds builder and polyline options are shared across emissions, so
                        // both grow with every point emitted so far.
                        boundsBuilder.include(tempLatLng);
                        polylineOptions.add(tempLatLng);
                        // The camera moves only when the new point is outside what isInsideMap
                        // reports as visible, and newLatLng keeps the current zoom.
                        if (!MarkerIconUtils.isInsideMap(getContext(), map, tempLatLng)) {
                            map.moveCamera(CameraUpdateFactory.newLatLng(tempLatLng));
                        }
                        // indexOf picks origin, destination or middle styling; if records holds
                        // equal entries it returns the first match, so a repeat gets the styling
                        // of the first position.
                        MarkerOptions markerOptions = createMarkerOptions(records, record, tempLatLng, records.indexOf(record));

                        map.addMarker(markerOptions);
                        //得到数据后，进行封装
                        Map<String, Object> markerInfo = new HashMap<>();
                        markerInfo.put("nickname", getApp().getCurrentDevice().getNickname());
                        markerInfo.put("datatype", record.datatype);
                        markerInfo.put("positiondate", record.positiondate);
                        markerInfo.put("RECORD", record);
                        //增加当前位置停留时长字段
                        markerInfo.put("STILL_TIME", record.stillTime);
                        // Stored under the same id the marker title carries, which getTrailData
                        // then returns.
                        markerInfos.put(record.id, markerInfo);
                        // Each emission adds a new polyline holding every point so far, on top of
                        // those added by earlier emissions.
                        map.addPolyline(polylineOptions);
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // Fits the camera to every replayed point with 100 px padding.
                        map.animateCamera(CameraUpdateFactory.newLatLngBounds(
                                boundsBuilder.build(), 100));
                    }
                }));


    }

    /**
     * Delay counter for replayTrail, counting the records handed to flatMap.
     */
    private int replayIndex = 0;


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Runs once the map has finished loading and asks the presenter for the current device's last
     * position.
     */
    @Override
    public void onMapLoaded() {
        action.queryLastPosition(getApp().getCurrentDevice());
    }

    /**
     * Stores the map handle and wires the callbacks. Load completion triggers onMapLoaded, info
     * windows are built by TrailInfoWindowAdapter with this fragment as its data source, and
     * tapping an info window only hides it.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        this.map = googleMap;
        map.setOnMapLoadedCallback(this);
        map.setInfoWindowAdapter(new TrailInfoWindowAdapter(getContext(), this));
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                marker.hideInfoWindow();//点击后隐藏
            }
        });
    }

    /**
     * Animates to latLng at zoom 17; does nothing before the map is ready.
     */
    @Override
    public void moveCameraTo(LatLng latLng) {
        if (null != map)
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17f));
    }

    /**
     * Draws the whole trail at once; a null or empty list leaves the map untouched.
     */
    @Override
    public void showTrail(List<Record> records) {
        if (null != records && !records.isEmpty()) {
            PolylineOptions polylineOptions = new PolylineOptions();
            //画线颜色
            polylineOptions.color(Color.GREEN);
            //画线宽度，int型，单位为像素
            polylineOptions.width(ScreenUtils.dipToPx(getContext(), 2));
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            for (int i = 0; i < records.size(); i++) {
                Record tempR = records.get(i);
                LatLng tempLatLng;
                if (tempR.datatype != 1) {
                    tempLatLng = new LatLng(tempR.lat_co, tempR.lng_co);
                } else {
                    tempLatLng = new LatLng(tempR.lat, tempR.lng);
                }

                boundsBuilder.include(tempLatLng);
                polylineOptions.add(tempLatLng);

                // Uses the loop index i, so repeated records still get their own position's
                // styling, unlike the indexOf lookup in replayTrail.
                MarkerOptions markerOptions = createMarkerOptions(records, tempR, tempLatLng, i);
                map.addMarker(markerOptions);

                //得到数据后，进行封装
                Map<String, Object> map = new HashMap<>();
                map.put("nickname", getApp().getCurrentDevice().getNickname());
                map.put("datatype", tempR.datatype);
                map.put("positiondate", tempR.positiondate);
                map.put("RECORD", tempR);
                //增加当前位置停留时长字段
                map.put("STILL_TIME", tempR.stillTime);
                // A later record with the same id overwrites the earlier entry.
                markerInfos.put(tempR.id, map);

            }
            ((TrailPresenter2) action).searchAddresses(markerInfos);
            // searchAddresses above receives all of markerInfos, including entries from earlier
            // draws if clearMap has not run. Here map is the field again, since the inner map
            // variable lives only inside the loop; one polyline holds all the points.
            map.addPolyline(polylineOptions);

            // Fits all points with 100 px padding.
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(
                    boundsBuilder.build(), 100));
        }
    }
}
