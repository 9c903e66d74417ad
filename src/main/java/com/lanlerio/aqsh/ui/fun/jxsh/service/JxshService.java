/*
 * Static Rx pipelines that fetch, merge and save a device's WiFi entries and fetch its latest
 * enter or leave alarm, combining ApiClient calls with the local JxshEntryDao. Each
 * Observable-returning method starts from Observable.just(device), so no request or query runs
 * until subscription. Remote entries go through mergeIconPositions, which copies icon positions
 * from local rows by num and then replaces those rows. fetchAlarm expands each record's hex type
 * with toBinary, and alarmMapper turns the first record with a set enter or leave bit into an
 * AlarmInfo.
 */
package com.lanlerio.aqsh.ui.fun.jxsh.service;

import android.text.TextUtils;

import com.lanlerio.aqsh.data.dao.BaseDao;
import com.lanlerio.aqsh.data.dao.JxshEntryDao;
import com.lanlerio.aqsh.data.entity.AlarmInfo;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.JxshEntry;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.securitysdk.response.FindAlarmInfoResponse;
import com.lanlerio.securitysdk.response.FindJxshResponse;

import java.util.List;

import app.api.ApiClient;
import rx.Observable;
import rx.functions.Func1;

public class JxshService {

    /**
     * 获取设备设置的WiFi
     */
    public static Observable<List<JxshEntry>> fetchEntries(Device device) {
        return Observable.just(device).flatMap(new Func1<Device, Observable<List<JxshEntry>>>() {
            @Override
            public Observable<List<JxshEntry>> call(Device device) {
                return ApiClient.getJxsh(device.did)
                        .map(new Func1<FindJxshResponse, List<JxshEntry>>() {
                            @Override
                            public List<JxshEntry> call(FindJxshResponse resp) {
                                // A status other than 1 maps to a null list rather than an error,
                                // so mergeIconPositions and the view must accept null.
                                if (resp.status == 1) {
                                    return resp.data;
                                }

                                return null;
                            }
                        });
            }
        });

    }

    /**
     * 本地保存的WiFi信息
     */
    public static Observable<List<JxshEntry>> fetchLocalEntries(Device device) {
        // The findByDid query runs when the Observable is subscribed, not when this method is
        // called.
        return Observable.just(device).map(new Func1<Device, List<JxshEntry>>() {
            @Override
            public List<JxshEntry> call(Device device) {
                JxshEntryDao dao = new JxshEntryDao();
                return dao.findByDid(device.did);
            }
        });
    }

    /**
     * The returned function suits map() on fetchEntries output: the remote list overwrites the
     * device's local rows but keeps icon positions chosen earlier.
     */
    public static Func1<List<JxshEntry>, List<JxshEntry>> mergeIconPositions(final Device device) {
        return new Func1<List<JxshEntry>, List<JxshEntry>>() {
            @Override
            public List<JxshEntry> call(List<JxshEntry> remoteEntries) {
                // 用本地保存的图标位置覆盖远程数据, 再替换本地数据
                BaseDao<JxshEntry> dao = new JxshEntryDao();
                // A null or empty remote list deletes the device's local rows and is passed on as
                // is, so a response with status other than 1 also clears them.
                if (remoteEntries == null || remoteEntries.isEmpty()) {
                    dao.deleteByDidChecked(device.did);
                    return remoteEntries;
                }

                // Local rows are read before the delete below, which would otherwise lose their
                // icon positions. Matching is by num, and the first local row with that num wins.
                // Example: local {num 3, icon 5} and remote {num 3, icon 0} give the remote entry
                // icon 5, while a remote num with no local row keeps its own iconPosition.
                List<JxshEntry> localEntries = dao.findByDid(device.did);
                if (localEntries != null && !localEntries.isEmpty()) {
                    for (JxshEntry remote: remoteEntries) {
                        for (JxshEntry local: localEntries) {
                            if (local.num == remote.num) {
                                remote.iconPosition = local.iconPosition;
                                break;
                            }
                        }
                    }
                }

                // Delete then save replaces the device's rows with the remote list, so local rows
                // absent from it are dropped.
                dao.deleteByDidChecked(device.did);
                dao.saveAll(remoteEntries);

                return remoteEntries;
            }
        };
    }

    // 十六进制字符串转为二进制字符串, 非十六进制字符被忽略
    private static String toBinary(String type) {
        // Each recognised digit adds four bits; for example "1a" becomes "1A" and then "00011010".
        // A null type throws at toUpperCase.
        String binayString = "";
        type = type.toUpperCase();
        for (int i = 0; i < type.length(); i++) {
            char c = type.charAt(i);
            switch (c) {
                case '0':
                    binayString += "0000";
                    break;
                case '1':
                    binayString += "0001";
                    break;
                case '2':
                    binayString += "0010";
                    break;
                case '3':
                    binayString += "0011";
                    break;
                case '4':
                    binayString += "0100";
                    break;
                case '5':
                    binayString += "0101";
                    break;
                case '6':
                    binayString += "0110";
                    break;
                case '7':
                    binayString += "0111";
                    break;
                case '8':
                    binayString += "1000";
                    break;
                case '9':
                    binayString += "1001";
                    break;
                case 'A':
                    binayString += "1010";
                    break;
                case 'B':
                    binayString += "1011";
                    break;
                case 'C':
                    binayString += "1100";
                    break;
                case 'D':
                    binayString += "1101";
                    break;
                case 'E':
                    binayString += "1110";
                    break;
                case 'F':
                    binayString += "1111";
                    break;
            }
        }
        return binayString;
    }

    // 获取告警信息
    public static Observable<AlarmInfo> fetchAlarm(Device device, String wifiName, int runStatus, JxshEntryDao dao, long where) {
        return Observable.just(device)
                .flatMap(new Func1<Device, Observable<AlarmInfo>>() {
                    @Override
                    public Observable<AlarmInfo> call(final Device device) {
                        // The mode argument is 1 when wifiName is null or empty and 3 otherwise;
                        // runStatus is narrowed to a byte, so 200 would be sent as -56.
                        return ApiClient.getAlarmInfo(device.did, device.didId, TextUtils.isEmpty(wifiName) ? 1 : 3, (byte) runStatus, wifiName)
                                .map(new Func1<FindAlarmInfoResponse, List<FindAlarmInfoResponse.AlarmInfoGson>>() {
                                    @Override
                                    public List<FindAlarmInfoResponse.AlarmInfoGson> call(FindAlarmInfoResponse resp) {
                                        // A null data list flows on, and alarmMapper turns it into
                                        // a null AlarmInfo.
                                        return resp.data;
                                    }
                                })
                                .map(alarmMapper(device, dao, where));
                    }
                });

    }

    /**
     * Scans records in list order and builds an AlarmInfo from the first whose bit string has '1'
     * at character 8 or 7; records with neither are skipped, and null comes back when nothing
     * matches or the list is null or empty.
     */
    private static Func1<List<FindAlarmInfoResponse.AlarmInfoGson>, AlarmInfo> alarmMapper(final Device device, final JxshEntryDao dao, final long where) {
        return new Func1<List<FindAlarmInfoResponse.AlarmInfoGson>, AlarmInfo>() {
            @Override
            public AlarmInfo call(List<FindAlarmInfoResponse.AlarmInfoGson> gsons) {
                if (gsons == null || gsons.isEmpty()) {
                    return null;
                }

                for (FindAlarmInfoResponse.AlarmInfoGson gson : gsons) {
                    // gson.type needs at least three hex digits (nine bits), or charAt(8) throws
                    // StringIndexOutOfBoundsException.
                    String type = toBinary(gson.type);
                    // 进入安全状态判断
                    if (type.charAt(8) == '1') {
                        // Character 8 is tested before 7, so a record with both set becomes type
                        // 7.
                        AlarmInfo info = buildAlarmInfo(device.did, gson, 7);
                        // Characters 3 to 5 are read as a 3-bit number plus one, giving 1 to 8.
                        // Example: "1C80" gives "0001110010000000"; character 8 is '1', so the
                        // type is 7, and "111" is 7, so number is 8.
                        info.number = Integer.valueOf(type.substring(3, 6), 2) + 1;
                        return info;
                    } else if (type.charAt(7) == '1') {
                        // 离开安全状态判断
                        AlarmInfo info = buildAlarmInfo(device.did, gson, 8);
                        info.number = Integer.valueOf(type.substring(3, 6), 2) + 1;
                        return info;
                    }
                }

                return null;
            }
        };
    }

    /**
     * did comes from the device, not the record; id, createtime and message are copied from the
     * record, and type is the code alarmMapper picked, 7 or 8.
     */
    private static AlarmInfo buildAlarmInfo(String did, FindAlarmInfoResponse.AlarmInfoGson gson, int type) {
        AlarmInfo alarm = new AlarmInfo();
        alarm.alarmInfoId = gson.id;
        alarm.createtime = gson.createtime;
        alarm.did = did;
        alarm.type = type;
        alarm.message = gson.message;
        return alarm;
    }

    /**
     * 保存Jxsh
     */
    public static Observable<BaseResponse> saveEntry(Device device, final JxshEntry entry) {
        return Observable.just(device)
                .flatMap(new Func1<Device, Observable<BaseResponse>>() {
                    @Override
                    public Observable<BaseResponse> call(Device device) {
                        // Only num and nick_name go to the server here, so iconPosition is kept
                        // only by the local save below.
                        return ApiClient.setRecordInfo(device.did, entry.num, entry.nick_name);
                    }
                })
                .map(new Func1<BaseResponse, BaseResponse>() {
                    @Override
                    public BaseResponse call(BaseResponse baseResponse) {
                        // The whole entry is written locally only after status 1; any other status
                        // reaches the caller with local data unchanged.
                        if (baseResponse.status == 1) {
                            new JxshEntryDao().save(entry);
                        }
                        return baseResponse;
                    }
                });
    }

}
