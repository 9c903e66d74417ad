/*
 * A single shared instance that wraps ApiClient calls in RxJava Observables and turns the server's
 * status field into results. fetchOnOffInfo maps the reply to its data list, and modifyOnOffItem
 * chains the save with a watch command. Neither method picks a scheduler.
 */
package com.lanlerio.aqsh.ui.data;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.OnOffInfo;
import com.lanlerio.securitysdk.response.BaseCmdResponse;
import com.lanlerio.securitysdk.response.BaseGenericResponse;
import com.lanlerio.securitysdk.response.BaseResponse;

import java.util.List;

import app.api.ApiClient;
import app.command.CommandUrls;
import rx.Observable;
import rx.functions.Func1;

/**
 * Server calls for a device's scheduled power on/off. The schedule is kept on the server
 * (onoff_*); a changed entry is also sent to the watch as D151.
 */
public class DeviceRepository {

    private static DeviceRepository instance;

    /**
     * Synchronized so that two first calls on different threads still create only one instance.
     */
    public static synchronized DeviceRepository getInstance() {
        if (instance == null) {
            instance = new DeviceRepository();
        }
        return instance;
    }

    private DeviceRepository() {
    }

    /**
     * The stored entries of the device; null when the server answers with another status than 1.
     */
    public Observable<List<OnOffInfo>> fetchOnOffInfo(Device device) {
        // getOnOffInfo hands its first argument to the "did" field and its second to "did_id".
        return ApiClient.getOnOffInfo(device.did, device.didId)
                .map(new Func1<BaseGenericResponse<List<OnOffInfo>>, List<OnOffInfo>>() {
                    @Override
                    public List<OnOffInfo> call(BaseGenericResponse<List<OnOffInfo>> response) {
                        // A null reply and any status other than 1 both map to null, so the
                        // subscriber gets null instead of an error; an error from the request
                        // itself still reaches onError.
                        if (response != null && response.status == 1) {
                            return response.data;
                        }
                        return null;
                    }
                });
    }

    /**
     * Saves one entry on the server; once saved (status 1) it is sent to the watch as D151. The
     * server's answer is what the caller gets: a watch that is offline picks the schedule up from
     * the server later.
     */
    public Observable<BaseResponse> modifyOnOffItem(final Device device, final OnOffInfo info) {
        // setOnOff's arguments go, in order, to did, did_id, type, num, status, hour, mint, week.
        return ApiClient.setOnOff(device.did, device.didId, info.type, info.num, info.status, info.hour, info.mint, info.week)
                .flatMap(new Func1<BaseResponse, Observable<BaseResponse>>() {
                    @Override
                    public Observable<BaseResponse> call(final BaseResponse response) {
                        // A failed save hands the server's reply straight back without contacting
                        // the watch.
                        if (response == null || response.status != 1) {
                            return Observable.just(response);
                        }
                        // map and onErrorReturn both return the saved reply, so the command's own
                        // answer never reaches the caller. An error from setOnOff itself is not
                        // caught and reaches the caller.
                        return ApiClient.sendBaseCommand(CommandUrls.buildCommandD151(device, info))
                                .map(new Func1<BaseCmdResponse, BaseResponse>() {
                                    @Override
                                    public BaseResponse call(BaseCmdResponse cmdResponse) {
                                        return response;
                                    }
                                })
                                .onErrorReturn(new Func1<Throwable, BaseResponse>() {
                                    @Override
                                    public BaseResponse call(Throwable throwable) {
                                        return response;
                                    }
                                });
                    }
                });
    }
}
