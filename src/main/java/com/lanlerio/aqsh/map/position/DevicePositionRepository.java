/*
 * Loads devices' last positions, either from the server (for one device or for all of a user's
 * devices) or from the local database. Server results pass through one chain: optional Wi-Fi
 * correction, saving through DevicePositionDao, updating GpsPositionDao, then filling missing
 * address text. Wi-Fi correction replaces the coordinates of datatype 3 positions with a cached
 * phone position when the phone's network value appears in the device's tmp_wifi list. It then
 * raises a DevicePositionEvent unless the static lastPositionDates map shows the same positiondate
 * was already handled. The methods here set no scheduler of their own, so threading is left to the
 * caller and ApiClient.
 */
package com.lanlerio.aqsh.map.position;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.dao.BaseDao;
import com.lanlerio.aqsh.data.dao.DeviceDao;
import com.lanlerio.aqsh.data.dao.DevicePositionDao;
import com.lanlerio.aqsh.data.dao.GpsPositionDao;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.DevicePosition;
import com.lanlerio.aqsh.data.entity.GpsPosition;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.events.DevicePositionEvent;
import com.lanlerio.aqsh.main.home.HomeDataCache;
import com.lanlerio.aqsh.utils.CoordinateUtils;
import com.lanlerio.aqsh.utils.DeviceUtils;
import com.lanlerio.aqsh.utils.ParseUtils;
import com.lanlerio.map.icon.MapUtils;
import com.lanlerio.securitysdk.response.FindLastPositionResponse;
import com.lanlerio.util.AppUtils;
import com.lanlerio.util.log.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.api.ApiClient;
import rx.Observable;
import rx.functions.Func1;

public class DevicePositionRepository {

    /**
     * Maps a did to the positiondate of the last corrected position sent as an event; both server
     * fetch methods read and write it. Example: with entry A to t1, a new corrected position for A
     * dated t1 is only logged, while one dated t2 replaces the entry and sends an event.
     */
    public static Map<String, String> lastPositionDates = new HashMap<>();

    /**
     * Matches by substring, not equality: it returns true as soon as any entry contains name, so
     * name ab matches entry xaby; an empty list gives false.
     */
    private static boolean containsWifiName(String name, List<String> ssids) {
        boolean has = false;
        for (int i = 0; i < ssids.size(); i++) {
            if (ssids.get(i).contains(name)) {
                has = true;
                break;
            }
        }
        return has;
    }

    /**
     * Lazy singleton: InstanceHolder is initialised on the first call, and JVM class
     * initialisation runs that only once, even across threads.
     */
    public static DevicePositionRepository getInstance() {
        return InstanceHolder.instance;
    }


    private static class InstanceHolder {
        private static DevicePositionRepository instance = new DevicePositionRepository();
    }

    /**
     * Linear search of the application's in-memory device list; it returns null for an empty did,
     * for a null or empty list, or when nothing matches.
     */
    private static Device findDeviceByDid(String did) {
        List<Device> devices = AQSHApplication.getInstance().getDevices();
        if (!TextUtils.isEmpty(did) && devices != null && devices.size() > 0) {
            for (int i = 0; i < devices.size(); i++) {
                Device dev = devices.get(i);
                if (did.equals(dev.did)) {
                    return dev;
                }
            }
        }
        return null;
    }

    /**
     * Returns a new list with the same objects in the same order. Entries with empty
     * devicePosition text get an address from MapUtils.getAddress, using coordinates from
     * CoordinateUtils, and the input objects are changed in place. Because the method is
     * synchronized on the repository, lookups from concurrent pipelines run one at a time.
     */
    @NonNull
    private synchronized List<DevicePosition> fillAddresses(List<DevicePosition> dataList, Context context) {
        List<DevicePosition> seCopies = new ArrayList<>(dataList.size());

        for (DevicePosition devPos : dataList) {
            if (TextUtils.isEmpty(devPos.devicePosition)) {
                HomeDataCache.getInstance().getSetting(devPos.did);
                double[] coords = CoordinateUtils.getPositionCoords(context, devPos);
                devPos.devicePosition = MapUtils.getAddress(context, coords[0], coords[1]);
                seCopies.add(devPos);
            } else {
                seCopies.add(devPos);
            }
        }
        return seCopies;
    }

    /**
     * Saves the whole list with one DevicePositionDao.saveAll call and returns it unchanged, so it
     * can sit anywhere in a map chain.
     */
    private Func1<List<DevicePosition>, List<DevicePosition>> createCacheSaver() {
        return new Func1<List<DevicePosition>, List<DevicePosition>>() {
            @Override
            public List<DevicePosition> call(List<DevicePosition> all) {
                DevicePositionDao dao = new DevicePositionDao();
                dao.saveAll(all);
                return all;
            }
        };
    }

    /**
     * 合并GPS信息
     */
    private static Func1<List<DevicePosition>, List<DevicePosition>> createGpsMerger() {
        // Datatype 1 entries are stored as a GpsPosition. For other entries with a did, only the
        // battery of an existing stored GpsPosition is updated, and its coordinates are kept.
        // Example: a datatype 3 entry for did A with battery 40 sets battery 40 on A's stored row;
        // with no stored row nothing is written. The list is returned as given.
        return new Func1<List<DevicePosition>, List<DevicePosition>>() {
            @Override
            public List<DevicePosition> call(List<DevicePosition> all) {
                BaseDao<GpsPosition> gpsPositionDao = new GpsPositionDao();
                GpsPosition gpsPosition;
                for (DevicePosition devicePosition : all) {
                    if (devicePosition.datatype == 1) {
                        gpsPositionDao.save(GpsPosition.parseFromDevicePosition(devicePosition));
                    } else if (!TextUtils.isEmpty(devicePosition.did)) {
                        gpsPosition = gpsPositionDao.findOneByDid(devicePosition.did);
                        if (gpsPosition != null) {
                            gpsPosition.battery = devicePosition.battery;
                            gpsPositionDao.save(gpsPosition);
                        }
                    }
                }
                return all;
            }
        };
    }

    /**
     * Overwrites any earlier entry for did, so only the latest sent positiondate is kept.
     */
    private static void recordPositionDate(final String did, DevicePosition position) {
        lastPositionDates.put(did, position.positiondate);
    }

    /**
     * 获取设备最后位置
     */
    public Observable<DevicePosition> fetchLastPosition(final Device device, String lang, final Context context) {
        // Emits a single DevicePosition for device. The first map picks which list goes on: the
        // server list when Wi-Fi correction applies; otherwise a one-element list built from the
        // stored row when status is 2 and battery is above 0; otherwise the server list unchanged.
        // The shared saver, GPS merger and address filler then run before the first element is
        // taken.
        return ApiClient.getLastPosition(device.didId, device.did, lang)
                .map(new Func1<FindLastPositionResponse, List<DevicePosition>>() {
                    @Override
                    public List<DevicePosition> call(FindLastPositionResponse findLastPositionResponse) {
                        List<DevicePosition> devicePositionList = findLastPositionResponse.data;
                        if (devicePositionList != null && devicePositionList.size() > 0) {
                            // Only the first entry is examined, and its did is overwritten with
                            // the requested device's did, so the DAOs and the event key it to that
                            // device.
                            DevicePosition devicePositionOne = findLastPositionResponse.data.get(0);
                            devicePositionOne.did = device.did;
                            // Correction needs both a datatype 3 position and the app's Wi-Fi
                            // correction setting; without them control falls through to the
                            // battery check.
                            if (devicePositionOne.datatype == 3 && AppUtils.isWifiCorrectionEnabled(AQSHApplication.getInstance())) {
                                LogHelper.info("当前定位模式是wifi定位");
                                // The value from getWifiBssid is searched for in the device's
                                // tmp_wifi list and also used as the key into stringCache; an
                                // empty value skips correction.
                                String ssid = DeviceUtils.getWifiBssid(AQSHApplication.getInstance(), true);
                                if (!TextUtils.isEmpty(ssid)) {
                                    List<String> wifiList = devicePositionOne.tmp_wifi;
                                    if (wifiList != null) {
                                        boolean has = containsWifiName(ssid, wifiList);
                                        LogHelper.info("设备wifi是否包含手机wifi:" + has);
                                        if (has) {
                                            double[] cod = new double[]{0, 0};
                                            // 获取缓存的wifi定位
                                            String wifiLongAndLat = AQSHApplication.stringCache.get(ssid);
                                            if (!TextUtils.isEmpty(wifiLongAndLat)) {
                                                String[] longAndLat = wifiLongAndLat.split(",");
                                                if (longAndLat != null && longAndLat.length == 2) {
                                                    LogHelper.info("使用缓存wifi位置");
                                                    cod[0] = ParseUtils.parseDoubleOrZero(longAndLat[0]);
                                                    cod[1] = ParseUtils.parseDoubleOrZero(longAndLat[1]);
                                                }
                                            }
                                            // {0, 0} is treated as having no cached position and
                                            // keeps the server coordinates, but the event check
                                            // below still runs.
                                            if (cod[0] != 0 || cod[1] != 0) {
                                                LogHelper.info("手机定位成功,置换位置信息");
                                                devicePositionOne.lat_co = cod[0];
                                                devicePositionOne.lng_co = cod[1];
                                            }
                                            // 上次校准后位置未变，则不重新校准
                                            String lastPositiondate = lastPositionDates.get(device.did);
                                            if (!TextUtils.isEmpty(lastPositiondate) && lastPositiondate.equals(devicePositionOne.positiondate)) {
                                                LogHelper.info("上次校准后位置未变");
                                            } else {
                                                recordPositionDate(device.did, devicePositionOne);
                                                DevicePositionEvent.sendDevicePosition(device, devicePositionOne);
                                            }
                                            // The corrected entry is the same object held in data,
                                            // so returning data here carries the new coordinates
                                            // into the save and skips the battery branch.
                                            return findLastPositionResponse.data;
                                        }
                                    }
                                }
                            }
                        }
                        // 当返回的数据里面有电量百分比的时候，直接更新到数据库
                        if (findLastPositionResponse.status == 2 && findLastPositionResponse.battery > 0) {
                            // Replaces the server list with the stored position for this did,
                            // updated with the new battery. Without a stored row the server list
                            // is passed on as it is.
                            DevicePositionDao dao = new DevicePositionDao();
                            DevicePosition devicePosition = dao.findOneByDid(device.did);
                            if (devicePosition != null) {
                                devicePosition.battery = findLastPositionResponse.battery;
                                // saveLocation persists the new battery at once; the returned list
                                // is saved again by the cache saver further down.
                                dao.saveLocation(devicePosition);
                                List<DevicePosition> positions = new ArrayList<>(1);
                                positions.add(devicePosition);
                                return positions;
                            }
                        }
                        // Reached when correction did not return early and the battery branch did
                        // not apply; data may be null or empty here.
                        return findLastPositionResponse.data;
                    }
                })
                .map(createCacheSaver())
                .map(createGpsMerger())
                .map(new Func1<List<DevicePosition>, List<DevicePosition>>() {
                    @Override
                    public List<DevicePosition> call(List<DevicePosition> dataList) {
                        return fillAddresses(dataList, context);
                    }
                })
                .map(new Func1<List<DevicePosition>, DevicePosition>() {
                    @Override
                    public DevicePosition call(List<DevicePosition> list) {
                        // Only the first position reaches the subscriber; with an empty list
                        // get(0) throws, and RxJava delivers that exception to onError.
                        return list.get(0);
                    }
                });
    }

    /**
     * 获取用户下所有设备最后位置
     */
    public Observable<List<DevicePosition>> fetchAllLastPositions(final User user, final Context context, final String lang) {
        // Emits the processed list for all of the user's devices that the server returns; unlike
        // fetchLastPosition, results are saved again after addresses are filled.
        return Observable.just(user)
                .flatMap(new Func1<User, Observable<FindLastPositionResponse>>() {
                    @Override
                    public Observable<FindLastPositionResponse> call(User user) {
                        DeviceDao deviceDao = new DeviceDao();
                        List<Device> devices = deviceDao.findByUserId(user.userId);
                        // Every did is followed by a comma, the last one included: dids A and B
                        // give A,B, and no devices give an empty string, which is still sent.
                        StringBuilder ids = new StringBuilder();
                        if (devices != null) {
                            for (Device device : devices) {
                                ids.append(device.did);
                                ids.append(",");
                            }
                        }
                        return ApiClient.getLastPositionByIds(user.loginname, ids.toString(), lang);
                    }
                })
                .flatMap(new Func1<FindLastPositionResponse, Observable<List<DevicePosition>>>() {
                    @Override
                    public Observable<List<DevicePosition>> call(FindLastPositionResponse findLastPositionResponse) {
                        List<DevicePosition> devicePositionList = new ArrayList<>();
                        // Only status 1 yields positions; any other status gives an empty list,
                        // which still passes through the saver, merger and address filler.
                        if (findLastPositionResponse.status == 1) {
                            // The cached coordinates are read once and applied to every datatype 3
                            // entry whose tmp_wifi contains the network value, not just to the
                            // first entry.
                            if (AppUtils.isWifiCorrectionEnabled(AQSHApplication.getInstance())) {
                                String ssid = DeviceUtils.getWifiBssid(AQSHApplication.getInstance(), true);
                                if (!TextUtils.isEmpty(ssid)) {
                                    String wifiLongAndLat = AQSHApplication.stringCache.get(ssid);
                                    if (!TextUtils.isEmpty(wifiLongAndLat)) {
                                        double[] cod = new double[]{0, 0};
                                        if (!TextUtils.isEmpty(wifiLongAndLat)) {
                                            String[] longAndLat = wifiLongAndLat.split(",");
                                            if (longAndLat != null && longAndLat.length == 2) {
                                                LogHelper.info("使用缓存wifi位置");
                                                cod[0] = ParseUtils.parseDoubleOrZero(longAndLat[0]);
                                                cod[1] = ParseUtils.parseDoubleOrZero(longAndLat[1]);
                                            }
                                        }
                                        // With {0, 0} no entry is corrected and no event is sent,
                                        // unlike the single-device path, where a match alone can
                                        // raise the event.
                                        if (cod[0] != 0 || cod[1] != 0) {
                                            if (findLastPositionResponse.data != null) {
                                                LogHelper.info("手机定位成功,置换位置信息");
                                                for (int i = 0; i < findLastPositionResponse.data.size(); i++) {
                                                    DevicePosition devicePositionOne = findLastPositionResponse.data.get(i);
                                                    if (devicePositionOne.datatype == 3) {
                                                        List<String> wifiList = devicePositionOne.tmp_wifi;
                                                        if (wifiList != null) {
                                                            if (containsWifiName(ssid, wifiList)) {
                                                                devicePositionOne.lat_co = cod[0];
                                                                devicePositionOne.lng_co = cod[1];

                                                                // Entries whose did is not in the application's
                                                                // device list keep the corrected coordinates but
                                                                // raise no event.
                                                                Device device = findDeviceByDid(devicePositionOne.did);
                                                                if (device != null) {
                                                                    // 上次校准后位置未变，则不重新校准
                                                                    String lastPositiondate = lastPositionDates.get(device.did);
                                                                    if (!TextUtils.isEmpty(lastPositiondate) && lastPositiondate.equals(devicePositionOne.positiondate)) {
                                                                        LogHelper.info("上次校准后位置未变");
                                                                    } else {
                                                                        recordPositionDate(device.did, devicePositionOne);
                                                                        DevicePositionEvent.sendDevicePosition(device, devicePositionOne);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        LogHelper.info("无wifi缓存信息");
                                    }
                                }
                            }
                            // Corrected and uncorrected entries are all returned, in server order.
                            if (findLastPositionResponse.data != null) {
                                devicePositionList.addAll(findLastPositionResponse.data);
                            }
                        }
                        return Observable.just(devicePositionList);
                    }
                })
                .map(createCacheSaver())
                .map(createGpsMerger())
                .map(new Func1<List<DevicePosition>, List<DevicePosition>>() {
                    @Override
                    public List<DevicePosition> call(List<DevicePosition> dataList) {
                        // Saving after the fill stores the address text too, since the earlier
                        // cache saver ran before addresses were filled.
                        List<DevicePosition> result = fillAddresses(dataList, context);
                        DevicePositionDao dao = new DevicePositionDao();
                        dao.saveAll(result);
                        return result;
                    }
                });
    }

    /**
     * 获取保存在本地的最后位置数据
     */
    public Observable<List<DevicePosition>> fetchCachedPositions(User user, final Context context) {
        // Reads only local data and never calls the server or the GPS merger; filled addresses are
        // returned but not saved back.
        return Observable.just(user)
                .flatMap(new Func1<User, Observable<List<DevicePosition>>>() {
                    @Override
                    public Observable<List<DevicePosition>> call(User user) {
                        DeviceDao deviceDao = new DeviceDao();
                        List<Device> devices = deviceDao.findByUserId(user.userId);
                        // A null device list becomes a RuntimeException, which the Observable
                        // reports through onError; an empty list gives an empty result.
                        if (devices == null) {
                            throw new RuntimeException("-------------暂无设备绑定-------------");
                        }
                        List<DevicePosition> positions = new ArrayList<>(devices.size());
                        BaseDao<DevicePosition> devicePositionDao = new DevicePositionDao();
                        for (Device device : devices) {
                            DevicePosition pos = devicePositionDao.findOneByDid(device.did);
                            // Devices with no stored position are skipped, so three devices with
                            // two stored rows give a list of two.
                            if (pos != null)
                                positions.add(pos);
                        }
                        return Observable.just(positions);
                    }
                })
                .map(new Func1<List<DevicePosition>, List<DevicePosition>>() {
                    @Override
                    public List<DevicePosition> call(List<DevicePosition> all) {
                        return fillAddresses(all, context);
                    }
                });
    }
}
