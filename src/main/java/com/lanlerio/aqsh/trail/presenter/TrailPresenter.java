/*
 * Builds a device's movement trail for a chosen time range and keeps a filter checkbox in step
 * with a stored device setting. loadRecords fetches position records and converts them in
 * convertRecords. It may append the device's last position, then hands the list to filterRecords,
 * which sorts it, clusters nearby points with mergeNearbyRecords, drops points whose implied speed
 * is implausible and fills stay times before the callback gets the result on the main thread.
 * onCreate loads the switch state through loadFilterSwitch and sends a flag change through
 * updateFilterSwitch on each touch release. The settingId and setting fields are written when that
 * load completes and keep their defaults (0 and null) until then.
 */
package com.lanlerio.aqsh.trail.presenter;

import android.view.MotionEvent;
import android.widget.CheckBox;

import androidx.annotation.NonNull;

import com.lanlerio.aqsh.data.dao.SettingDao;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.data.subscriber.StatusChecker;
import com.lanlerio.aqsh.data.bean.Record;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.DevicePosition;
import com.lanlerio.aqsh.data.entity.Setting;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.ui.edit.view.ItemEditView;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.ui.common.dialog.AlertDialogBuilder;
import com.lanlerio.aqsh.utils.CoordinateUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.securitysdk.response.FindLastPositionResponse;
import com.lanlerio.securitysdk.response.PositionRecordResponse;
import com.lanlerio.securitysdk.response.SettingResponse;
import com.lanlerio.util.DateUtils2;
import com.lanlerio.util.log.LogHelper;

import app.api.ApiClient;
import app.rx.view.ViewEvents;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import retrofit2.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TrailPresenter extends BaseAction<ItemEditView> implements RecordView {

    /**
     * Server-side id of the device setting; every flag request in updateFilterSwitch sends it.
     */
    private long settingId;
    /**
     * Last setting delivered by loadFilterSwitch; isFollowMode reads its upinterval, so while this
     * is null filterRecords uses the 900-second speed window.
     */
    private Setting setting;

    public TrailPresenter(ItemEditView view) {
        super(view);
    }

    /**
     * 填充该记录点所在位置停留时间
     *
     * @param recordList 原始查询到的轨迹列表
     * @param recordListTmp 过滤后的轨迹列表
     */
    private void fillStillTimes(List<Record> recordList, List<Record> recordListTmp) {
        // Each kept point's stay runs from its own index in recordList to just before the next
        // kept point's index. Example: kept points at original indexes 0, 4 and 7 in a list of 10
        // get stays orig[0] to orig[3] and orig[4] to orig[6], and the last is measured from
        // itself to orig[9]. Both lists must be non-empty, because the last step reads their final
        // elements.
        int size = recordListTmp.size();
        int startIndex = 0;
        int endIndex;
        for (int i = 0; i < size; i++) {
            // 过滤后的轨迹信息在原始轨迹列表的所在索引
            endIndex = recordList.indexOf(recordListTmp.get(i));
            if (i > 0) {
                // A kept point's stay can only be written once the next kept point's index is
                // known, hence the assignment to i - 1; indexOf finds the entries because
                // filterRecords passes the same objects in both lists.
                recordListTmp.get(i - 1).stillTime = formatStayTime(recordList.get(startIndex), recordList.get(endIndex - 1));
            }
            startIndex = endIndex;
        }
        // 最后一个点是与列表最后一个点来算停留时间(即自己所在位置的最后一个点)
        Record recordLast = recordListTmp.get(recordListTmp.size() - 1);
        Record recordLocationLast = recordList.get(recordList.size() - 1);
        recordLast.stillTime = formatStayTime(recordLast, recordLocationLast);
    }

    /**
     * Cuts both strings to 19 characters, the length of yyyy-MM-dd HH:mm:ss, which drops any
     * "&&date" suffix added by mergeNearbyRecords, so a merged record counts from its first date.
     * A string shorter than 19 characters makes the result 0, which speedBetween then treats as
     * one second.
     */
    private long dateDiffMillis(String start, String end) {
        if (start.length() >= 19) {
            start = start.substring(0, 19);
        } else {
            return 0;
        }

        if (end.length() >= 19) {
            end = end.substring(0, 19);
        } else {
            return 0;
        }

        return DateUtils2.diffMillis(start, end);
    }

    private List<Record> filterRecords(List<Record> recordList) {
        List<Record> recordListTmp = new ArrayList<>(recordList.size());
        // Sorts the caller's list in place by position date; the comparator returns 1 on a tie, so
        // two records never compare as equal.
        Collections.sort(recordList, new Comparator<Record>() {
            @Override
            public int compare(Record lhs, Record rhs) {
                int r = DateUtils2.compareDateStrings("yyyy-MM-dd HH:mm:ss", lhs.positiondate, rhs.positiondate);
                return r == 0 ? 1 : r;
            }
        });

        LogHelper.printKeyValue("TrailAction", "3.  recordList----" + recordList.size());
        // Keeps the sorted, unmerged list for fillStillTimes, which needs every raw point to
        // measure stays.
        List<Record> originalList = recordList;
        // 合并数据
        recordList = mergeNearbyRecords(recordList);

        LogHelper.printKeyValue("TrailAction", "4.  recordList----" + recordList.size());

        // Window in seconds around a datatype 2 or 3 record within which GPS speeds are gathered:
        // 900 normally, 300 in follow mode.
        int maxTime = 900;

        if (isFollowMode()) {
            LogHelper.info("当前是跟随模式");
            maxTime = 300;
        }

        // With a single merged record nothing is filtered here and the fallback below supplies the
        // result.
        if (recordList.size() > 1) {
            for (int i = 0; i < recordList.size(); i++) {
                Record record = recordList.get(i);
                switch (record.datatype) {
                    case 1:
                        // speed is in km/h, so * 1000 / 3600 gives m/s: zero and anything above
                        // 0.4 m/s (1.44 km/h) pass at once. Example: 1 km/h is about 0.28 m/s and
                        // goes to the slow branch.
                        if (record.speed == 0 || record.speed * 1000.0 / 3600.0 > 0.4) {
                            recordListTmp.add(record);
                        } else {
                            if (recordListTmp.size() > 0) {
                                // A slow GPS point is kept only when the latest kept GPS point
                                // lies in a different cell (lac1 or cid1 differs); if the kept
                                // list holds no GPS point at all, the loop ends without adding it.
                                for (int j = recordListTmp.size() - 1; j >= 0; j--) {
                                    Record temp = recordListTmp.get(j);
                                    if (1 == temp.datatype) {
                                        if (temp.lac1 != record.lac1 || record.cid1 != temp.cid1) {
                                            recordListTmp.add(record);
                                        }
                                        break;
                                    }
                                }
                            } else {
                                // The first kept point is accepted whatever its speed.
                                recordListTmp.add(record);
                            }
                        }
                        break;
                    case 3: {
                        // maxSpeed becomes the highest GPS speed in m/s among datatype 1 records
                        // within maxTime seconds of this one; because dateDiffMillis returns 0 for
                        // short date strings, such records always count as inside the window.
                        double maxSpeed = 0;

                        for (int j = 0; j < recordList.size(); j++) {
                            Record tempRecord = recordList.get(j);
                            if (1 == tempRecord.datatype) {
                                int diffNum = (int) (Math.abs(dateDiffMillis(record.positiondate, tempRecord.positiondate)) / (1000));
                                if (diffNum <= maxTime && diffNum >= 0) {
                                    maxSpeed = Math.max(tempRecord.speed * 1000.0 / 3600.0, maxSpeed);
                                }
                            }
                        }

                        // No nearby GPS speed gives a default limit of 8 m/s; otherwise a 0.5 m/s
                        // margin is added. Example: a nearby GPS speed of 36 km/h is 10 m/s, so
                        // the limit is 10.5 m/s.
                        if (maxSpeed == 0) {
                            maxSpeed = 8;
                        } else {
                            maxSpeed += 0.5;
                        }

                        // For the first record only a GPS successor is compared, and break leaves
                        // the switch, not the loop. If the successor is not GPS, control falls
                        // through to the final else, which adds the record without a check.
                        if (i == 0) {
                            Record tempR = recordList.get(i + 1);
                            if (1 == tempR.datatype) {
                                if (maxSpeed > speedBetween(record, tempR)) {
                                    recordListTmp.add(record);
                                }
                                break;
                            }
                        }

                        // A middle record whose predecessor is GPS must first be plausible against
                        // it; it is then checked against the successor if that is GPS, else
                        // against the last kept point, or against the predecessor while nothing is
                        // kept yet.
                        if (i > 0 && i < recordList.size() - 1) {
                            Record tempO = recordList.get(i - 1);
                            if (1 == tempO.datatype) {
                                if (maxSpeed > speedBetween(record, tempO)) {
                                    Record tempR = recordList.get(i + 1);
                                    if (1 != tempR.datatype) {
                                        double temSpeed;
                                        if (recordListTmp.size() > 0) {
                                            temSpeed = speedBetween(record, recordListTmp.get(recordListTmp.size() - 1));
                                        } else {
                                            temSpeed = speedBetween(record, recordList.get(i - 1));
                                        }
                                        if (maxSpeed > temSpeed) {
                                            recordListTmp.add(record);
                                        }
                                    } else {
                                        if (maxSpeed > speedBetween(record, tempR)) {
                                            recordListTmp.add(record);
                                        }
                                    }
                                }
                            } else {
                                // With a non-GPS predecessor, the same successor-or-last-kept
                                // comparison decides on its own.
                                Record tempR = recordList.get(i + 1);
                                if (1 == tempR.datatype) {
                                    if (maxSpeed > speedBetween(record, tempR)) {
                                        recordListTmp.add(record);
                                    }
                                } else {
                                    double temSpeed;
                                    if (recordListTmp.size() > 0) {
                                        temSpeed = speedBetween(record, recordListTmp.get(recordListTmp.size() - 1));
                                    } else {
                                        temSpeed = speedBetween(record, recordList.get(i - 1));
                                    }
                                    if (maxSpeed > temSpeed) {
                                        recordListTmp.add(record);
                                    }
                                }
                            }
                        } else {
                            // The last record is compared with a GPS predecessor and stops there;
                            // otherwise it falls to the last-kept comparison below.
                            if (i == recordList.size() - 1) {
                                Record tempO = recordList.get(i - 1);
                                if (1 == tempO.datatype) {
                                    if (maxSpeed > speedBetween(record, tempO)) {
                                        recordListTmp.add(record);
                                    }

                                    break;
                                }
                            }

                            if (i > 0) {
                                double temSpeed;
                                if (recordListTmp.size() > 0) {
                                    temSpeed = speedBetween(record, recordListTmp.get(recordListTmp.size() - 1));
                                } else {
                                    temSpeed = speedBetween(record, recordList.get(i - 1));
                                }

                                if (maxSpeed > temSpeed) {
                                    recordListTmp.add(record);
                                }
                            } else {
                                recordListTmp.add(record);
                            }
                        }

                        break;
                    }
                    // Same speed limit and neighbour rules as datatype 3, except that a final
                    // record with a non-GPS predecessor is compared with that predecessor rather
                    // than with the last kept point.
                    case 2: {
                        double maxSpeed = 0;

                        for (int j = 0; j < recordList.size(); j++) {
                            Record tempRecord = recordList.get(j);
                            if (1 == tempRecord.datatype) {
                                int diffNum = (int) (Math.abs(dateDiffMillis(record.positiondate, tempRecord.positiondate)) / (1000));
                                if (diffNum <= maxTime && diffNum >= 0) {
                                    double speedTemp = tempRecord.speed * 1000.0 / 3600.0;
                                    if (maxSpeed < speedTemp) {
                                        maxSpeed = speedTemp;
                                    }
                                }
                            }
                        }

                        if (maxSpeed == 0) {
                            maxSpeed = 8;
                        } else {
                            maxSpeed += 0.5;
                        }

                        if (i == 0) {
                            Record tempR = recordList.get(i + 1);
                            if (1 == tempR.datatype) {
                                if (maxSpeed > speedBetween(record, tempR)) {
                                    recordListTmp.add(record);
                                }
                                break;
                            }
                        }

                        if (i > 0 && i < recordList.size() - 1) {
                            Record tempO = recordList.get(i - 1);
                            if (1 == tempO.datatype) {
                                if (maxSpeed > speedBetween(record, tempO)) {
                                    Record tempR = recordList.get(i + 1);
                                    if (1 != tempR.datatype) {
                                        double tempSpeed;
                                        if (recordListTmp.size() > 0) {
                                            tempSpeed = speedBetween(record, recordListTmp.get(recordListTmp.size() - 1));
                                        } else {
                                            tempSpeed = speedBetween(record, recordList.get(i - 1));
                                        }
                                        if (maxSpeed > tempSpeed) {
                                            recordListTmp.add(record);
                                        }
                                    } else {

                                        if (maxSpeed > speedBetween(record, recordList.get(i + 1))) {
                                            recordListTmp.add(record);
                                        }
                                    }

                                }
                            } else {
                                Record tempR = recordList.get(i + 1);
                                if (1 == tempR.datatype) {
                                    if (maxSpeed > speedBetween(record, tempR)) {
                                        recordListTmp.add(record);
                                    }
                                } else {
                                    double tempSpeed;
                                    if (recordListTmp.size() > 0) {
                                        tempSpeed = speedBetween(record, recordListTmp.get(recordListTmp.size() - 1));
                                    } else {
                                        tempSpeed = speedBetween(record, recordList.get(i - 1));
                                    }
                                    if (maxSpeed > tempSpeed) {
                                        recordListTmp.add(record);
                                    }
                                }
                            }
                        } else {
                            if (i == recordList.size() - 1) {
                                Record tempO = recordList.get(i - 1);
                                if (1 == tempO.datatype) {
                                    if (maxSpeed > speedBetween(record, tempO)) {
                                        recordListTmp.add(record);
                                    }

                                    break;
                                }
                            }

                            if (i == 0) {
                                recordListTmp.add(record);
                            } else {
                                if (maxSpeed > speedBetween(record, recordList.get(i - 1))) {
                                    recordListTmp.add(record);
                                }
                            }
                        }

                        break;
                    }
                    default:
                        break;
                }
            }
        }

        LogHelper.printKeyValue("TrailAction", "5.  recordListTmp----" + recordListTmp.size());
        // If every record was dropped, or only one merged record exists, the first merged record
        // is returned alone so the caller still gets a point; its date gains "&&" plus whatever
        // follows the first 19 characters of the last merged record's date.
        if (0 == recordListTmp.size() && recordList.size() > 0) {
            Record record1 = recordList.get(recordList.size() - 1);
            Record record2 = recordList.get(0);
            record2.positiondate = record2.positiondate + "&&" + record1.positiondate.substring(19);
            recordListTmp.add(record2);
        }

        // With an empty input list nothing is kept and no fallback applies, so the last-element
        // read in fillStillTimes throws; inside loadRecords that error reaches onError.
        fillStillTimes(originalList, recordListTmp);

        return recordListTmp;
    }

    /**
     * Reads the current device's setting from the local SettingDao; when none is stored it starts
     * from Setting.initDefaultSetting and blocks on the settings request, copying only settingId
     * and lbsOpen from the first returned item when status is 1. An IOException is printed and the
     * default setting is used. The result is applied on the main thread.
     */
    private void loadFilterSwitch(final CheckBox cbFilterSwitch) {
        registerSubscription("findFilterSwitch", Observable.just(mView.getApp().getCurrentDevice())
                .map(new Func1<Device, Setting>() {
                    @Override
                    public Setting call(Device device) {
                        // Runs on Schedulers.io because of the database read and the blocking
                        // network call.
                        SettingDao dao = new SettingDao();
                        Setting setting = dao.findSetting(device.getDid());
                        if (setting == null) {
                            try {
                                // 查询数据库不存在的话从网络查询
                                setting = Setting.initDefaultSetting(device.getDid());
                                Response<SettingResponse> response = ApiClient.getSettingsCall(device.getDidId(), device.getDid()).execute();
                                if (response.isSuccessful() && response.body().status == 1) {
                                    Setting tmp = SettingResponse.parseSetting(response.body().getData().get(0));
                                    if (tmp != null) {
                                        setting.settingId = tmp.settingId;
                                        setting.lbsOpen = tmp.lbsOpen;
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        return setting;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Setting>() {
                    @Override
                    public void onNext(Setting o) {
                        super.onNext(o);

                        if (o != null) {
                            settingId = o.settingId;
                            cbFilterSwitch.setChecked(o.lbsOpen);

                            // An upinterval of 60000 shows the sleep-mode dialog; isFollowMode
                            // checks for 60 instead.
                            if (o.upinterval == 60000) {
                                showSleepModeTip();
                            }
                            setting = o;
                        }

                    }
                }));
    }

    /**
     * Average speed in m/s between two records: metres from CoordinateUtils.distanceMeters divided
     * by whole seconds, with 0 s treated as 1 s. Example: 500 m over 50 s gives 10 m/s; points 800
     * ms apart divide by 1 because integer division gives 0.
     */
    private double speedBetween(Record record1, Record record2) {
        long timeTmp = Math.abs(dateDiffMillis(record1.positiondate, record2.positiondate)) / 1000;
        return CoordinateUtils.distanceMeters(record1.lat_co, record1.lng_co, record2.lat_co, record2.lng_co) / (timeTmp == 0 ? 1 : timeTmp);
    }

    /**
     * Copies each server record into a Record, shifting its date by the time zone offset and
     * reformatting it as yyyy-MM-dd HH:mm:ss. lac1 and cid1 are kept for the GPS cell check in
     * filterRecords.
     */
    @NonNull
    private List<Record> convertRecords(PositionRecordResponse trailResponse, boolean hasFilter) {
        List<Record> recordList = new ArrayList<>(trailResponse.getData().size());
        for (PositionRecordResponse.PositionRecord trail : trailResponse.getData()) {
            Record record = new Record();
            record.id = trail.id;
            record.speed = trail.speed;
            record.positiondate = DateUtils2.formatDatePattern("yyyy-MM-dd HH:mm:ss", DateUtils2.addTimeZoneOffset(DateUtils2.parseDateStrict("yyyy-MM-dd HH:mm:ss", trail.positiondate)));
            record.datatype = trail.datatype;
            record.cid1 = trail.cid1; // 用于过滤数据
            record.lac1 = trail.lac1; // 用于过滤数据
            record.lat_co = trail.lat_co;
            record.lng_co = trail.lng_co;
            record.lng = trail.lng;
            record.lat = trail.lat;
            // 只需要给GPS的点做偏移处理，其他点使用原始点
            if (record.datatype == 1) {
                // The converted position overwrites lat_co and lng_co, which all later distance
                // and merge checks read.
                double[] coords = CoordinateUtils.wgs84ToGcj02(record.lat, record.lng);
                record.lat_co = coords[0];
                record.lng_co = coords[1];
            }

            recordList.add(record);
        }
        return recordList;
    }

    /**
     * Collapses each run of consecutive records that stays within a drift distance of the run's
     * first record into that first record, which gets the run's mean lat_co/lng_co and the date
     * "first&&last". Records are changed in place, so the caller's sorted list sees the new
     * coordinates and dates too. With fewer than two records the input list itself is returned
     * unchanged.
     */
    private List<Record> mergeNearbyRecords(List<Record> srcRecords) {
        List<Record> destRecords = new ArrayList<>();
        Record tempRecord;
        if (2 > srcRecords.size()) {
            destRecords = srcRecords;
            return destRecords;
        }
        List<Record> localNeaByList = new ArrayList<>();
        localNeaByList.add(srcRecords.get(0));
        // x is the index of the current group's first record; each distance is measured from it,
        // not from the previous point.
        int x = 0;
        for (int i = 1; i < srcRecords.size(); i++) {
            // 按定位类型决定允许的漂移距离(米)
            double disDropTmp;
            if (2 == srcRecords.get(i).datatype) {
                disDropTmp = 300;
            } else if (3 == srcRecords.get(i).datatype) {
                disDropTmp = 100;
            } else {
                disDropTmp = 20;
            }
            // Example: a group starting at lat 30.0000 and a datatype 3 point at 30.0010 on the
            // same longitude are about 111 m apart, above 100 m, so the group closes and a new one
            // starts at this point.
            if (isBeyondDrift(srcRecords.get(x).lat_co, srcRecords.get(x).lng_co, srcRecords.get(i).lat_co, srcRecords.get(i).lng_co, disDropTmp)) {
                tempRecord = localNeaByList.get(0);
                // 取平均坐标
                double latitudeSum = tempRecord.lat_co;
                double longitudeSum = tempRecord.lng_co;
                for (int j = 1; j < localNeaByList.size(); j++) {
                    latitudeSum += localNeaByList.get(j).lat_co;
                    longitudeSum += localNeaByList.get(j).lng_co;
                }

                // Example: a group with lat_co 30.0001, 30.0002 and 30.0003 collapses to 30.0002.
                // A one-record group keeps its coordinates and gets "date&&date".
                tempRecord.lat_co = latitudeSum / localNeaByList.size();
                tempRecord.lng_co = longitudeSum / localNeaByList.size();
                tempRecord.positiondate = tempRecord.positiondate + "&&" + localNeaByList.get(localNeaByList.size() - 1).positiondate;
                destRecords.add(tempRecord);
                // 新的群組
                localNeaByList.clear();
                localNeaByList.add(srcRecords.get(i));
                x = i;
            } else {
                localNeaByList.add(srcRecords.get(i));
            }
        }

        // Flushes the last open group, which always holds at least one record because each reset
        // adds the current record.
        tempRecord = localNeaByList.get(0);
        double latitudeSum = tempRecord.lat_co;
        double longitudeSum = tempRecord.lng_co;
        for (int i = 1; i < localNeaByList.size(); i++) {
            latitudeSum += localNeaByList.get(i).lat_co;
            longitudeSum += localNeaByList.get(i).lng_co;
        }

        tempRecord.lat_co = latitudeSum / localNeaByList.size();
        tempRecord.lng_co = longitudeSum / localNeaByList.size();
        tempRecord.positiondate = tempRecord.positiondate + "&&" + localNeaByList.get(localNeaByList.size() - 1).positiondate;
        localNeaByList.clear();
        destRecords.add(tempRecord);
        return destRecords;
    }

    /**
     * Splits the absolute gap into whole hours and leftover whole minutes for the stay_time_format
     * resource; seconds are dropped. Example: 5,430,000 ms gives 1 hour and 30 minutes.
     */
    private String formatStayTime(Record record1, Record record2) {
        String type = "yyyy-MM-dd HH:mm:ss";
        long diffMillis = Math.abs(DateUtils2.diffMillisWithFormat(type, record1.positiondate, record2.positiondate));
        int hours = (int) (diffMillis / (1000 * 60 * 60));
        int minutes = (int) ((diffMillis - hours * (1000 * 60 * 60)) / (1000 * 60));
        String format = mView.getContext().getString(R.string.stay_time_format);
        return String.format(format, hours, minutes);
    }

    /**
     * Shows the sleep-mode notice with a multi-line message and one positive button that has no
     * listener.
     */
    private void showSleepModeTip() {
        new AlertDialogBuilder(mView.getContext()).build()
                .setMessage(mView.getContext().getString(R.string.sleep_mode_tip))
                .setPositiveButton(R.string.i_know, null)
                .setMessageSingleLine(false)
                .show();
    }

    // 近似计算两点距离(米)是否超过 drift
    private boolean isBeyondDrift(double lat1, double lng1, double lat2, double lng2, double drift) {
        // Flat-earth approximation: one degree is taken as 111319.5 m, and the longitude gap is
        // scaled by the cosine of the mean latitude, where dividing the sum by 114.6 halves it and
        // converts degrees to radians at about 57.3 degrees per radian. dLat1 holds the east-west
        // part and dLat2 the north-south part.
        double dLat1 = 111319.5 * (lng2 - lng1) * Math.cos((lat2 + lat1) / 114.6);
        double dLat2 = 111319.5 * (lat2 - lat1);
        return drift < Math.sqrt(dLat1 * dLat1 + dLat2 * dLat2);
    }

    /**
     * Sends a flag change for the current device with settingId after showing a loading dialog;
     * lbs captures the checkbox state at the moment of the release.
     */
    private void updateFilterSwitch(final CheckBox cb) {
        final Device d = mView.getApp().getCurrentDevice();
        final boolean lbs;

        if (cb.isChecked()) {
            lbs = true;
        } else {
            lbs = false;
        }

        mView.showLoadingDialog();

        // Flag byte 2 turns the switch on and 1 turns it off; lbs is the state before the tap, so
        // the byte asks for the other one. The checkbox itself is toggled only after a status-1
        // reply.
        registerSubscription("updateFilterSwitch",
                ApiClient.setDeviceFlag(d.getDidId(), d.getDid(), settingId, (byte) (lbs ? 1 : 2))
                        .map(new Func1<BaseResponse, BaseResponse>() {
                            @Override
                            public BaseResponse call(BaseResponse reponse) {
                                // The local copy is updated only on status 1 and only if a stored
                                // setting exists; it records !lbs, the state the request asked
                                // for.
                                if (reponse.status == 1) {
                                    SettingDao dao = new SettingDao();
                                    Setting setting = dao.findSetting(d.getDid());
                                    if (setting != null) {
                                        setting.lbsOpen = !lbs;
                                        dao.saveSetting(setting);
                                    }
                                }
                                return reponse;
                            }
                        })
                        .map(new StatusChecker<BaseResponse>())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new NetworkSubscriber<BaseResponse>(mView) {
                            @Override
                            public void onNext(BaseResponse baseResponse) {
                                super.onNext(baseResponse);

                                // A non-1 status throws with the server message; RxJava routes an
                                // exception from onNext to onError, and the checkbox stays as it
                                // was.
                                if (baseResponse.status == 1) {
                                    cb.toggle();
                                    TrailPresenter.this.mView.showShortToast(baseResponse.message);
                                } else {
                                    throw new RuntimeException(baseResponse.message);
                                }
                            }
                        }));
    }

    /**
     * True only when the loaded setting's upinterval is exactly 60; until loadFilterSwitch
     * delivers, setting is null and this returns false.
     */
    public boolean isFollowMode() {
        return setting != null && setting.upinterval == 60; // 看是不是跟随模式
    }

    /**
     * Times come from the view as yyyy-MM-dd HH:mm, as the ":00" appended below shows. When
     * diffMillisWithFormat reports a positive gap from begin to end, a toast about the order is
     * shown and nothing is requested, so the callback is never called. Otherwise the chain
     * fetches, converts, may append the last position and filters on an IO thread, then delivers
     * on the main thread.
     */
    @Override
    public void loadRecords(final Device device, User user, final RecordView.RecordCallback callback) {
        final String beginTime = mView.getBeginTime();
        final String endTime = mView.getHint();

        if (DateUtils2.diffMillisWithFormat("yyyy-MM-dd HH:mm", beginTime, endTime) > 0) {
            mView.showShortToast(R.string.begin_time_cannot_lager_than_later);
            return;
        }

        registerSubscription("searchTrail",
                ApiClient.getPositionRecords(device.getDidId(), device.getDid(), beginTime, endTime)
                        .map(new Func1<PositionRecordResponse, List<Record>>() {
                            @Override
                            public List<Record> call(PositionRecordResponse trailResponse) {
                                return convertRecords(trailResponse, mView.isChecked());
                            }
                        })
                        .map(new Func1<List<Record>, List<Record>>() {
                            @Override
                            public List<Record> call(List<Record> records) {
                                // Now is formatted after subtractTimeZoneOffset and compared with
                                // both range ends.
                                String currTime = DateUtils2.formatDatePattern("yyyy-MM-dd HH:mm:ss", DateUtils2.subtractTimeZoneOffset(new Date()));
                                // 开始时间小于当前时间，结束时间大于当前时间，那么获取最后位置作为结束点
                                if (DateUtils2.diffMillis(beginTime + ":00", currTime) < 0
                                        && DateUtils2.diffMillis(endTime + ":00", currTime) > 0) {
                                    try {
                                        // Blocking call on the IO thread: an unsuccessful response
                                        // appends nothing and an IOException is only printed, so
                                        // the trail still goes on. The appended record has lac1
                                        // and cid1 set to 0, gets the same date and coordinate
                                        // conversion as convertRecords, and filterRecords later
                                        // sorts it into place.
                                        Response<FindLastPositionResponse> response = ApiClient.getLastPositionCall(device.getDidId(), device.getDid()).execute();
                                        if (response.isSuccessful()) {
                                            FindLastPositionResponse lastPositionResponse = response.body();
                                            Record record = new Record();
                                            DevicePosition position = lastPositionResponse.getData().get(0);
                                            record.id = position.id;
                                            record.lng = position.lng;
                                            record.lat = position.lat;
                                            record.lat_co = position.lat_co;
                                            record.lng_co = position.lng_co;
                                            record.lac1 = 0;
                                            record.cid1 = 0;
                                            record.datatype = position.datatype;
                                            record.positiondate = DateUtils2.formatDatePattern("yyyy-MM-dd HH:mm:ss", DateUtils2.addTimeZoneOffset(DateUtils2.parseDateStrict("yyyy-MM-dd HH:mm:ss", position.positiondate)));
                                            record.speed = position.speed;
                                            // 根据类型判断是否偏移
                                            if (record.datatype == 1) {
                                                double[] coords = CoordinateUtils.wgs84ToGcj02(record.lat, record.lng);
                                                record.lat_co = coords[0];
                                                record.lng_co = coords[1];
                                            }

                                            records.add(record);
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                                return records;
                            }
                        })
                        .map(new Func1<List<Record>, List<Record>>() {
                            @Override
                            public List<Record> call(List<Record> records) {
                                if (records == null) {
                                    return null;
                                }
                                return filterRecords(records);
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<List<Record>>() {
                            @Override
                            public void onNext(List<Record> records) {
                                super.onNext(records);

                                // A null or empty result becomes an exception; RxJava passes it to
                                // onError, so the user sees the no-data toast instead of an empty
                                // trail. Errors from the request, conversion or filtering end at
                                // the same toast.
                                if (records == null || records.isEmpty()) {
                                    throw new RuntimeException();
                                }

                                if (callback != null) {
                                    callback.onRecords(records);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                mView.showShortToast(R.string.trail_no_data);
                            }
                        }));
    }

    /**
     * Connects the checkbox so that each touch release sends a flag change, then loads the stored
     * switch state.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        ViewEvents.touches(mView.getCheckBox())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<MotionEvent>() {
                    @Override
                    public void onNext(MotionEvent motionEvent) {
                        super.onNext(motionEvent);

                        // Only ACTION_UP acts, so one tap sends one request rather than one per
                        // touch event.
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            updateFilterSwitch(mView.getCheckBox());
                        }
                    }
                });

        loadFilterSwitch(mView.getCheckBox());
    }
}
