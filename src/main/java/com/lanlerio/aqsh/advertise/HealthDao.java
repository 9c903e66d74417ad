/*
 * Fetches a device's health settings and seven-day health data from the server as RxJava
 * Observables. Each keeps only the first data element, and only when the response status is 1.
 * getHealthSet subscribes on the io scheduler and delivers on the main thread. getHealthBySevenDay
 * applies no schedulers, so threading is left to the caller.
 */
package com.lanlerio.aqsh.advertise;

import com.lanlerio.aqsh.data.bean.HealthData;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.securitysdk.bean.HealthSet;
import com.lanlerio.securitysdk.response.FindHealthBySevenDayResponse;
import com.lanlerio.securitysdk.response.FindHealthSetResponse;

import app.api.ApiClient;

import app.rx.action.MappingFunc;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HealthDao {

    public static Observable<HealthSet> getHealthSet(final Device device, final boolean refresh){
        return ApiClient.getHealthSettings(device.didId, device.did)
                .map(new MappingFunc<FindHealthSetResponse, HealthSet>() {
                    @Override
                    public HealthSet transform(FindHealthSetResponse response) {
                        HealthSet set = null;
                        if (response.status == 1) {
                            // Any status other than 1 makes transform return null. On success the
                            // first element is tagged with the device's did.
                            set = response.data.get(0);
                            set.did = device.did;
                        }
                        return set;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    public static Observable<HealthData> getHealthBySevenDay(final Device device, final String date){
        return ApiClient.getHealthSevenDays(device.didId, device.did, date)
                .map(new MappingFunc<FindHealthBySevenDayResponse, HealthData>() {
                    @Override
                    public HealthData transform(FindHealthBySevenDayResponse response) {
                        HealthData hd = null;
                        if (response.status == 1) {
                            hd = response.data.get(0);
                            // The old turnover and step counts are subtracted only when the
                            // current value is at least as large, so neither goes negative. For
                            // example, step 5000 with oldstep 1200 gives 3800, while step 800 with
                            // oldstep 1200 stays 800.
                            if (hd.turnover >= response.oldturnover){
                                hd.turnover -= response.oldturnover;
                            }

                            if (hd.step >= response.oldstep){
                                hd.step -= response.oldstep;
                            }
                        }
                        return hd;
                    }
                });
    }


}
