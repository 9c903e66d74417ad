/*
 * Presenter for the trail map. It loads a device's last known position and looks up street
 * addresses for trail points. queryLastPosition checks the local DAO first and falls back to the
 * network, both on an IO thread; on the main thread it shows the position or, if there is none or
 * an error occurs, moves the camera to the last saved coordinates or a default location.
 * searchAddresses reverse-geocodes each point's Record on an IO thread. It writes the first
 * result, formatted, into that point's map under "address", the key TrailInfoWindowAdapter reads.
 * Both pipelines are registered under a fixed name through registerSubscription.
 */
package com.lanlerio.aqsh.trail.presenter;

import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;
import com.lanlerio.aqsh.data.bean.Record;
import com.lanlerio.aqsh.data.dao.DevicePositionDao;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.DevicePosition;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.ui.fun.trail.fragment.TrailMapContract;
import com.lanlerio.map.constants.MapConstants;
import com.lanlerio.map.icon.MapUtils;
import com.lanlerio.securitysdk.response.FindLastPositionResponse;
import com.lanlerio.util.AppUtils;
import com.lanlerio.util.PreferenceStore;
import app.api.ApiClient;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TrailPresenter2 extends BaseAction<TrailMapContract> {
    private Geocoder geocoder;

    public TrailPresenter2(TrailMapContract mapView){
        super(mapView);
    }

    private void showLastKnownLocation() {
        PreferenceStore store = PreferenceStore.getInstance(mView.getContext());
        // -2000 lies outside any valid latitude or longitude, so it marks a coordinate that was
        // never stored.
        double lat = store.getDoubleOr("LastLatitude",-2000);
        double lon = store.getDoubleOr("LastLongitude",-2000);
        // The camera moves only when AppUtils.isFeatureDisabled returns false; otherwise this
        // method does nothing.
        if(!AppUtils.isFeatureDisabled(mView.getContext())) {
            // If either coordinate is missing, the default location is used instead of a
            // half-stored one.
            if (lat != -2000 && lon != -2000) {
                mView.moveCameraTo(new LatLng(lat, lon));
            } else {
                mView.moveCameraTo(MapConstants.defaultLocation);
            }
        }
    }

    /**
     * 查询当前设备上次定位点
     * @param device 设备
     */
    public void queryLastPosition(final Device device){
        // Both map steps run on the IO scheduler because of subscribeOn below.
        registerSubscription("loadLastPosition", Observable.just(device).map(new Func1<Device, DevicePosition>() {
            @Override
            public DevicePosition call(Device device) {
                DevicePositionDao dao = new DevicePositionDao();
                // Returns null when there is no local row, and that null travels down the RxJava 1
                // chain.
                DevicePosition lastDevicePosition = dao.findLatestByDid(device.getDid());
                return lastDevicePosition;
            }
        }).map(new Func1<DevicePosition, DevicePosition>() {
            @Override
            public DevicePosition call(DevicePosition devicePosition) {
                DevicePosition lastDevicePosition = devicePosition;
                // The network is queried only when the local lookup found nothing.
                if(lastDevicePosition == null) {
                    try {
                        // A blocking call, which is acceptable here because this step runs on the
                        // IO thread.
                        FindLastPositionResponse response = ApiClient.getLastPositionCall(device.getDidId(), device.getDid()).execute().body();
                        // An IOException leaves the value null, which onNext handles. Other
                        // exceptions, such as an empty data list, go to onError.
                        lastDevicePosition = response.getData().get(0);
                    } catch(IOException e){
                        e.printStackTrace();
                    }
                }
                return lastDevicePosition;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<DevicePosition>() {
                    @Override
                    public void onNext(DevicePosition o) {
                        super.onNext(o);
                        // A null position falls back to the saved coordinates or the default
                        // location.
                        if(o != null){
                            mView.showPosition(o);
                        } else {
                            showLastKnownLocation();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Errors fall back the same way, so the map always moves somewhere.
                        showLastKnownLocation();
                    }
                }));
    }

    /**
     * 搜索轨迹地址
     * @param points
     */
    public void searchAddresses(final Map<Long, Map<String, Object>> points){
        // The Geocoder is created once. The check is repeated inside the lock, and the labelled
        // break skips creation if another caller got there first.
        if(geocoder == null) {
            initGeocoder:{
                synchronized (this) {
                    if (geocoder != null) break initGeocoder;

                    geocoder = new Geocoder(mView.getContext(), Locale.getDefault());
                }
            }
        }

        // The entries are iterated on the IO thread while results are written on the main thread,
        // so the map must not be restructured while a search runs.
        registerSubscription("searchAddress", Observable.from(points.entrySet())
                .flatMap(new Func1<Map.Entry<Long, Map<String, Object>>, Observable<Map.Entry<Long, Map<String, Object>>>>() {
                    @Override
                    public Observable<Map.Entry<Long, Map<String, Object>>> call(Map.Entry<Long, Map<String, Object>> entry) {
                        // Re-wraps each entry unchanged, so one entry is emitted per point.
                        return Observable.just(entry);
                    }
                })
                .map(new Func1<Map.Entry<Long, Map<String, Object>>, Map.Entry<Long, List<Address>>>() {
                    @Override
                    public Map.Entry<Long, List<Address>> call(Map.Entry<Long, Map<String, Object>> entry) {
                        Map.Entry<Long, List<Address>> mapEntry;
                        mapEntry = null;
                        Record record = (Record) entry.getValue().get("RECORD");
                        // Points without a "RECORD" value emit null, which onNext ignores.
                        if(record == null){
                            return null;
                        }

                        try {
                            // Requests at most one address per point; any failure emits null.
                            List<Address> addressList = geocoder.getFromLocation(record.lat_co, record.lng_co, 1);
                            mapEntry = new AbstractMap.SimpleEntry<Long, List<Address>>(entry.getKey(), addressList);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        return mapEntry;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Map.Entry<Long, List<Address>>>() {
                               @Override
                               public void onNext(Map.Entry<Long, List<Address>> entry) {
                                   super.onNext(entry);

                                   if(entry != null){
                                       List<Address> addressList = entry.getValue();
                                       if(addressList != null && !addressList.isEmpty()){
                                           Address address = addressList.get(0);
                                           // Writes only if the key is still in the map, so points
                                           // removed during the search are skipped.
                                           if(points.containsKey(entry.getKey())) {
                                               points.get(entry.getKey()).put("address", MapUtils.formatAddress(address));
                                           }
                                       }
                                   }
                               }
                           }
                ));
    }
}
