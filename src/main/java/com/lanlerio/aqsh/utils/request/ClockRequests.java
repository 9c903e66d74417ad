/*
 * Wraps clock-related ApiClient calls as RxJava Observables keyed by a device's didId and did. The
 * find methods pass straight through. The add and update methods chain two calls: first they send
 * a device command built from the clock's fields and check its response. Only a 200 code then
 * leads to a follow-up ApiClient call, chosen by the index.
 */
package com.lanlerio.aqsh.utils.request;

import com.lanlerio.aqsh.data.entity.Clock;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.subscriber.ResponseCodeChecker;
import com.lanlerio.securitysdk.response.BaseCmdResponse;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.securitysdk.response.FindClockResponse;
import com.lanlerio.securitysdk.response.FindVoiceTMClockInfoResponse;

import app.api.ApiClient;
import app.command.CommandUrls;
import app.rx.action.MappingFunc;

import rx.Observable;

public class ClockRequests {

    public static Observable<FindClockResponse> findClock(Device device) {
        return ApiClient.getClock(device.didId, device.did);
    }

    /**
     * Takes the same arguments as findClock but calls the clock settings endpoint.
     */
    public static Observable<FindClockResponse> findClockSchedule(Device device) {
        return ApiClient.getClockSettings(device.didId,device.did);
    }

    public static Observable<FindVoiceTMClockInfoResponse> findVoiceClock(Device device) {
        return ApiClient.getVoiceClockInfo(device.didId,device.did);
    }

    public static Observable<BaseResponse> sendClockAdd(final Device deviceInfo,final Clock clockInfo, final int index, final long ident) {
        // The index is sent as text inside the command and also selects the follow-up call below.
        // For example, index 2 routes to updateDeviceSwitchFlag, while 5 falls through to
        // setDeviceSwitch.
        String cmdl = CommandUrls.buildCommandD21(clockInfo.did, String.valueOf(index), clockInfo.clock_time, clockInfo.clock_open, clockInfo.clock_type, clockInfo.clock_week);
        // flatMap replaces the command result with the follow-up call's Observable, so subscribers
        // receive that call's BaseResponse rather than the command response.
        return ApiClient.sendBaseCommand(cmdl).map(new ResponseCodeChecker<BaseCmdResponse>()).flatMap(new MappingFunc<BaseCmdResponse, Observable<BaseResponse>>() {
            @Override
            public Observable<BaseResponse> transform(BaseCmdResponse baseCmdResponse) {
                // Stays null unless the code is 200. ident and the clock fields are forwarded
                // unchanged to whichever call is chosen.
                Observable<BaseResponse> observable = null;
                if(baseCmdResponse.code == 200){
                    if(index == 2){
                        observable = ApiClient.updateDeviceSwitchFlag(ident,deviceInfo.didId,deviceInfo.did,clockInfo.clock_time,clockInfo.clock_type,clockInfo.clock_open,clockInfo.clock_week);
                    }else if(index == 3){
                        observable = ApiClient.updateDeviceFlagValue(ident,deviceInfo.didId,deviceInfo.did,clockInfo.clock_time,clockInfo.clock_type,clockInfo.clock_open,clockInfo.clock_week);
                    }else {
                        observable = ApiClient.setDeviceSwitch(ident, deviceInfo.didId, deviceInfo.did, clockInfo.clock_time, clockInfo.clock_type, clockInfo.clock_open, clockInfo.clock_week);
                    }
                }
                return observable;
            }
        });
    }

    /**
     * 更新
     */
    public static Observable<BaseResponse> sendClockUpdate(final Device deviceInfo,final Clock clockInfo, final int index, final long ident) {
        // Follows the same flow as sendClockAdd but builds a D87 command. It routes index 2, index
        // 3 and any other value to the config-flags, settings-switch and status-flags update calls
        // respectively.
        String cmdl = CommandUrls.buildCommandD87(clockInfo.did, String.valueOf(index), clockInfo.clock_time, clockInfo.clock_open, clockInfo.clock_type, clockInfo.clock_week);
        return ApiClient.sendBaseCommand(cmdl).map(new ResponseCodeChecker<BaseCmdResponse>()).flatMap(new MappingFunc<BaseCmdResponse, Observable<BaseResponse>>() {
            @Override
            public Observable<BaseResponse> transform(BaseCmdResponse baseCmdResponse) {
                Observable<BaseResponse> observable = null;
                if(baseCmdResponse.code == 200){
                    if(index == 2){
                        observable = ApiClient.updateDeviceConfigFlags(ident,deviceInfo.didId,deviceInfo.did,clockInfo.clock_time,clockInfo.clock_type,clockInfo.clock_open,clockInfo.clock_week);
                    }else if(index == 3){
                        observable = ApiClient.updateDeviceSettingsSwitch(ident,deviceInfo.didId,deviceInfo.did,clockInfo.clock_time,clockInfo.clock_type,clockInfo.clock_open,clockInfo.clock_week);
                    }else {
                        observable = ApiClient.updateDeviceStatusFlags(ident, deviceInfo.didId, deviceInfo.did, clockInfo.clock_time, clockInfo.clock_type, clockInfo.clock_open, clockInfo.clock_week);
                    }
                }
                return observable;
            }
        });
    }
}
