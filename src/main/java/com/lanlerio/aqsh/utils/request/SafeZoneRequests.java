/*
 * Fetches, stores, submits and converts a device's safe zones. findSafeZones reads them from the
 * server and loadLocalSafeZones reads them from SafeZoneDao. Outgoing saves convert GCJ-02
 * coordinates to WGS-84, and convertSafeZoneCoords turns zone coordinates from WGS-84 into GCJ-02.
 * The two Func1 factories are map steps: one rewrites coordinates in place, the other replaces the
 * stored zones for one did.
 */
package com.lanlerio.aqsh.utils.request;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.SafeZone;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.advertise.SafeZoneDao;
import com.lanlerio.aqsh.utils.CoordinateUtils;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.securitysdk.response.FindRailResponse1;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiClient;
import rx.Observable;
import rx.functions.Func1;

public class SafeZoneRequests {

    public static Observable<BaseResponse> sendRailCommand(String didId,String did,int value) {
        return ApiClient.updateSettingValue(didId,did,value);
    }

    public static Observable<List<SafeZone>> findSafeZones(final User user, final Device device) {

        return ApiClient.getRailInfo(device.didId, device.did, user.loginname)
                .map(new Func1<FindRailResponse1, List<SafeZone>>() {
                    @Override
                    public List<SafeZone> call(FindRailResponse1 response) {
                        // Status 1 returns the server's own list after stamping each zone with the
                        // device's did, so the zones can later be found by did. Any other status
                        // yields an empty list.
                        if (response.status == 1) {
                            for (SafeZone safeZone : response.data) {
                                safeZone.did = device.did;
                            }
                            return response.data;
                        }
                        return new ArrayList<>(0);
                    }
                });
    }


    public static Observable<List<SafeZone>> loadLocalSafeZones(final Device device) {
        // The DAO read happens inside map, so it runs only when subscribed, on whatever scheduler
        // the caller applies.
        return Observable.just(device).map(new Func1<Device, List<SafeZone>>() {
            @Override
            public List<SafeZone> call(Device device) {
                SafeZoneDao dao = new SafeZoneDao();
                return dao.listByDid(device.did);
            }
        });
    }

    public static Observable<BaseResponse> sendRailSave(String didId,String did,long id,int mode,String raidus,int locatime,String loginname,String nickname,
                                                        double lat,double lng,int status){
        // Index 0 of the result is latitude and index 1 is longitude, matching the argument order
        // of the call below.
        double[] gcjLtatlng = CoordinateUtils.gcj02ToWgs84(lat, lng);
        return ApiClient.submitLocationInfo(didId,did,id,mode,raidus,locatime,loginname,nickname,gcjLtatlng[0],gcjLtatlng[1],status);
    }

    public static Func1<List<SafeZone>, List<SafeZone>> cacheSafeZones(final String did) {
        return new Func1<List<SafeZone>, List<SafeZone>>() {
            @Override
            public List<SafeZone> call(List<SafeZone> safeZones) {
                SafeZoneDao dao = new SafeZoneDao();
                // Deleting before saving keeps zones that are absent from the new list from
                // lingering. The same list is then passed on unchanged.
                dao.deleteByDidChecked(did);
                dao.saveAll(safeZones);
                return safeZones;
            }
        };
    }

    public static Func1<List<SafeZone>, List<SafeZone>> convertSafeZoneCoords() {
        return new Func1<List<SafeZone>, List<SafeZone>>() {
            @Override
            public List<SafeZone> call(List<SafeZone> safeZones) {
                // Mutates each zone in place and returns the same list, so applying this step
                // twice would shift the coordinates twice.
                for (SafeZone safeZone : safeZones) {
                    double[] gcj02lnglat = CoordinateUtils.wgs84ToGcj02(safeZone.lat, safeZone.lng);
                    safeZone.lat = gcj02lnglat[0];
                    safeZone.lng = gcj02lnglat[1];
                }
                return safeZones;
            }
        };
    }


}
