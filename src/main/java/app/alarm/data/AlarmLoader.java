/*
 * Fetches one page of alarm records for a device and turns them into stored AlarmInfo entities.
 * loadAlarms puts off the request until subscription, then sends the response through three stages
 * in a fixed order. First, mapGsonToAlarms expands each record's 8-character hex type into one
 * AlarmInfo per set flag bit. Next, typeFilter drops entities that AlarmInfo.checkType rejects.
 * Last, saveAlarms writes what remains through AlarmInfoDao before the list reaches the
 * subscriber. Because saving comes last, only filtered entities are written, and a null data field
 * travels through every stage as null.
 */
package app.alarm.data;

import android.text.TextUtils;

import app.api.ApiClient;

import com.lanlerio.aqsh.data.dao.AlarmInfoDao;
import com.lanlerio.aqsh.data.entity.AlarmInfo;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.securitysdk.response.FindAlarmInfoResponse;
import com.lanlerio.util.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * 报警消息数据加载器
 */
public class AlarmLoader {
    
    /**
     * The query mode passed to getAlarmInfo is 1 when name is null or empty and 3 otherwise; page
     * is forwarded unchanged.
     */
    public static Observable<List<AlarmInfo>> loadAlarms(final Device device, final String name, final int page) {
        // Wrapping device in just and flatMap means the API call is made once per subscription,
        // not when loadAlarms is invoked.
        return Observable.just(device)
                .flatMap(new Func1<Device, Observable<List<AlarmInfo>>>() {
                    @Override
                    public Observable<List<AlarmInfo>> call(Device device) {
                        return ApiClient.getAlarmInfo(device.did, device.didId, TextUtils.isEmpty(name) ? 1 : 3, page, name)
                                .map(new Func1<FindAlarmInfoResponse, List<FindAlarmInfoResponse.AlarmInfoGson>>() {
                                    @Override
                                    public List<FindAlarmInfoResponse.AlarmInfoGson> call(FindAlarmInfoResponse response) {
                                        return response.data;
                                    }
                                })
                                .map(mapGsonToAlarms(device))
                                .map(typeFilter())
                                .map(saveAlarms());
                    }
                });
    }
    
    private static Func1<List<AlarmInfo>, List<AlarmInfo>> typeFilter() {
        return new Func1<List<AlarmInfo>, List<AlarmInfo>>() {
            @Override
            public List<AlarmInfo> call(List<AlarmInfo> alarmInfos) {
                // A null list passes through as null; otherwise a new list keeps only the accepted
                // entries, in their original order.
                if (alarmInfos != null) {
                    List<AlarmInfo> list = new ArrayList<>(alarmInfos.size());
                    for (AlarmInfo info : alarmInfos) {
                        if (AlarmInfo.checkType(info.type))
                            list.add(info);
                    }
                    alarmInfos = list;
                }
                return alarmInfos;
            }
        };
    }
    
    private static Func1<List<FindAlarmInfoResponse.AlarmInfoGson>, List<AlarmInfo>> mapGsonToAlarms(final Device device) {
        return new Func1<List<FindAlarmInfoResponse.AlarmInfoGson>, List<AlarmInfo>>() {
            @Override
            public List<AlarmInfo> call(List<FindAlarmInfoResponse.AlarmInfoGson> alarmInfoGsons) {
                String did = device.did;
                List<AlarmInfo> alarmInfos = null;
                if (alarmInfoGsons != null) {
                    alarmInfos = new ArrayList<>();
                    for (FindAlarmInfoResponse.AlarmInfoGson gson : alarmInfoGsons) {
                        // Records whose type is null, empty or not exactly 8 characters are logged
                        // and skipped, so one malformed record does not stop the rest of the page.
                        if(!TextUtils.isEmpty(gson.type) && gson.type.length() == 8){
                            alarmInfos.addAll(expandGson(gson, did));
                        }else{
                            LogHelper.info("报警信息数据异常");
                        }
                    }
                }
                return alarmInfos;
            }
        };
    }
    
    /**
     * Each set flag bit yields a separate AlarmInfo sharing the record's id, time and message.
     * Positions count from the left of the 32-character binary string: index 15 gives type 1,
     * indices 14 down to 10 give types 2 to 6, index 8 gives 7, index 7 gives 8 and index 2 gives
     * 9. For example, "00010000" expands with only index 15 set, producing one type-1 alarm.
     */
    private static List<AlarmInfo> expandGson(FindAlarmInfoResponse.AlarmInfoGson gson, String did) {
        List<AlarmInfo> list = new ArrayList<>();
        LogHelper.info("gson.type" + gson.type);
        
        String binaryType = toBinary(gson.type);
        if (binaryType.charAt(15) == '1') {
            list.add(createAlarm(did, gson, 1));
        }
        if (binaryType.charAt(14) == '1') {
            list.add(createAlarm(did, gson, 2));
        }
        if (binaryType.charAt(13) == '1') {
            list.add(createAlarm(did, gson, 3));
        }
        if (binaryType.charAt(12) == '1') {
            list.add(createAlarm(did, gson, 4));
        }
        
        if (binaryType.charAt(11) == '1') {
            list.add(createAlarm(did, gson, 5));
        }
        
        if (binaryType.charAt(10) == '1') {
            list.add(createAlarm(did, gson, 6));
        }
        
        if (binaryType.charAt(8) == '1') {
            AlarmInfo alarmInfo = createAlarm(did, gson, 7);
            // Types 7 and 8 also carry a number read from indices 3 to 5 as a 3-bit value plus
            // one, so it runs from 1 to 8. For "11000000" those bits are "100", giving 4 + 1 = 5,
            // and index 7 is set, so one type-8 alarm with number 5 results.
            alarmInfo.number = Integer.valueOf(binaryType.substring(3, 6), 2) + 1;
            list.add(alarmInfo);
        }
        
        if (binaryType.charAt(7) == '1') {
            AlarmInfo alarmInfo = createAlarm(did, gson, 8);
            alarmInfo.number = Integer.valueOf(binaryType.substring(3, 6), 2) + 1;
            list.add(alarmInfo);
        }
        
        if (binaryType.charAt(2) == '1') {
            list.add(createAlarm(did, gson, 9));
        }
        
        return list;
    }
    
    /**
     * Every created entity starts with status 1 and takes did from the device, not from the
     * record.
     */
    private static AlarmInfo createAlarm(String did, FindAlarmInfoResponse.AlarmInfoGson gson, int type) {
        AlarmInfo alarmInfo = new AlarmInfo();
        alarmInfo.alarmInfoId = gson.id;
        alarmInfo.createtime = gson.createtime;
        alarmInfo.did = did;
        alarmInfo.type = type;
        alarmInfo.status = 1;
        alarmInfo.message = gson.message;
        return alarmInfo;
    }
    
    private static Func1<List<AlarmInfo>, List<AlarmInfo>> saveAlarms() {
        return new Func1<List<AlarmInfo>, List<AlarmInfo>>() {
            @Override
            public List<AlarmInfo> call(List<AlarmInfo> alarmInfos) {
                // Null and empty lists skip the DAO call; the same list instance is returned, so
                // the subscriber sees exactly what was saved.
                if (alarmInfos != null && !alarmInfos.isEmpty()) {
                    new AlarmInfoDao().saveAll(alarmInfos);
                }
                return alarmInfos;
            }
        };
    }
    
    /**
     * Expands each hex digit, case-insensitively, into four binary characters, so an 8-digit type
     * yields 32 characters. Characters outside 0-9 and A-F add nothing, which makes the result
     * shorter than the 32 characters that expandGson's index reads expect.
     */
    private static String toBinary(String s) {
        String str = "";
        s = s.toUpperCase();
        for (int i = 0; i < s.length(); i++) {
            switch (s.charAt(i)) {
                case '0':
                    str = str + "0000";
                    break;
                case '1':
                    str = str + "0001";
                    break;
                case '2':
                    str = str + "0010";
                    break;
                case '3':
                    str = str + "0011";
                    break;
                case '4':
                    str = str + "0100";
                    break;
                case '5':
                    str = str + "0101";
                    break;
                case '6':
                    str = str + "0110";
                    break;
                case '7':
                    str = str + "0111";
                    break;
                case '8':
                    str = str + "1000";
                    break;
                case '9':
                    str = str + "1001";
                    break;
                case 'A':
                    str = str + "1010";
                    break;
                case 'B':
                    str = str + "1011";
                    break;
                case 'C':
                    str = str + "1100";
                    break;
                case 'D':
                    str = str + "1101";
                    break;
                case 'E':
                    str = str + "1110";
                    break;
                case 'F':
                    str = str + "1111";
                    break;
            }
        }
        return str;
    }
}
