/*
 * Loads step, weekly and blood-pressure data for a device and pushes the results to a
 * HealthDataListView. Each load subscribes on the io scheduler, delivers on the Android main
 * thread, and is handed to registerSubscription under its own key. Weekly records are turned from
 * running counters into per-record deltas by adjustSteps before display. Blood-pressure records
 * are time-shifted and interleaved with per-day title rows. Failures reach the view as null data,
 * and blood-pressure results carry a refresh flag derived from maxId.
 */
package com.lanlerio.aqsh.ui.fun.health;

import com.lanlerio.aqsh.data.bean.HealthData;
import com.lanlerio.aqsh.data.entity.BpmBloodPressure;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.advertise.HealthDao;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.securitysdk.response.FindBpInfoResponse;
import com.lanlerio.securitysdk.response.FindHealthBySevenDayResponse;
import com.lanlerio.util.DateUtils2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.rx.action.AbstractResponseAction;
import app.rx.action.EmptyErrorAction;
import app.api.ApiClient;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HealthDataPresenter extends BaseAction<HealthDataListView> {

    public HealthDataPresenter(HealthDataListView view) {
        super(view);
    }

    /**
     * 每条记录的步数与周转量减去上一条记录的原始值，第一条减去起始值
     */
    private void adjustSteps(List<HealthData> steps, int firstStep, int firstTurn) {
        // Works in place on the list's own objects, so the caller's list holds the deltas
        // afterwards. Null or empty lists are left untouched.
        if (steps != null && steps.size() > 0) {
            for (int i = 0; i < steps.size(); i++) {
                HealthData step = steps.get(i);

                int rawStep = step.step;
                // A raw value below the running baseline, as after a counter reset, is kept as it
                // is instead of going negative. Example: baseline 150 and raw 40 leaves 40, and 40
                // becomes the new baseline.
                if (rawStep >= firstStep) {
                    step.step = rawStep - firstStep;
                }

                int rawTurn = step.turnover;
                if (rawTurn >= firstTurn) {
                    step.turnover = rawTurn - firstTurn;
                }

                // The baseline moves to the raw value, not the adjusted one, so each record is
                // diffed against the previous raw counter. Example: firstStep 100 with raw steps
                // 150 and 230 gives 50 and then 80.
                firstTurn = rawTurn;
                firstStep = rawStep;
            }
        }
    }

    /**
     * Sends the date as a yyyy-MM-dd string. Any error shows an empty day by passing null to
     * showDayData.
     */
    public void loadStepByDate(Device device, Date queryDate) {
        final String dateString = DateUtils2.formatDatePattern("yyyy-MM-dd", queryDate);
        registerSubscription("findStepBySelDate",
                HealthDao.getHealthBySevenDay(device, dateString)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new AbstractResponseAction<HealthData>() {
                            @Override
                            public void accept(HealthData step) {
                                mView.showDayData(step);
                            }
                        }, new AbstractResponseAction<Throwable>() {
                            @Override
                            public void accept(Throwable e) {
                                mView.showDayData(null);
                            }
                        })
        );
    }

    /**
     * The view is only updated when status is 1; any other status gives no callback at all. An
     * error passes null to showWeeklyData.
     */
    public void loadWeeklyData(Device device) {
        registerSubscription("findWeeklyData",
                ApiClient.getHealthByDay(device.didId, device.did)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new AbstractResponseAction<FindHealthBySevenDayResponse>() {
                            @Override
                            public void accept(FindHealthBySevenDayResponse response) {
                                if (response.status == 1) {
                                    int oldStep = response.oldstep;
                                    int oldTurn = response.oldturnover;
                                    List<HealthData> list = response.data;
                                    // Uses the response's old step and turnover values as the
                                    // baseline for the first record of the week.
                                    adjustSteps(list, oldStep, oldTurn);

                                    mView.showWeeklyData(list);
                                }
                            }
                        }, new AbstractResponseAction<Throwable>() {
                            @Override
                            public void accept(Throwable e) {
                                mView.showWeeklyData(null);
                            }
                        })
        );
    }

    public void loadBpData(Device device, String maxId, Date date) {
        // A maxId of "0" marks a fresh load from the top, which is what BPFragment sends on
        // refresh; any other id is a load-more that appends.
        final boolean isRefresh = "0".equals(maxId);
        registerSubscription("queryBpmBloodPressure",
                ApiClient.getBpInfo(device.did, device.didId, maxId)
                        .map(new Func1<FindBpInfoResponse, List<BpmBloodPressure>>() {
                            @Override
                            public List<BpmBloodPressure> call(FindBpInfoResponse response) {
                                // A null data list passes through unchanged, so the view receives
                                // null.
                                List<BpmBloodPressure> list = response.data;
                                if (list != null) {
                                    // 按日期分组，每一天前插入一条标题
                                    List<BpmBloodPressure> listnew = new ArrayList<>();
                                    // The grouping starts from the caller's date, which on
                                    // load-more is the time of the last shown reading. A next page
                                    // that continues the same day therefore gets no duplicate
                                    // title.
                                    Date createDate = date;
                                    for (BpmBloodPressure Bpm : list) {
                                        Date timex = Bpm.createtime;
                                        // Each record's createtime is replaced in place by its
                                        // time-zone-shifted value, and the day comparison below
                                        // uses the shifted time.
                                        Bpm.createtime = DateUtils2.addTimeZoneOffset(timex);

                                        timex = Bpm.createtime;
                                        // A title row is inserted whenever a record falls on a
                                        // different day from the previous one, or when there is no
                                        // previous date. Example: date null and readings Mon
                                        // 09:00, Mon 08:00, Sun 20:00 give title Mon, Mon 09:00,
                                        // Mon 08:00, title Sun, Sun 20:00.
                                        if (createDate == null || !DateUtils2.isSameDayDates(createDate, timex)) {
                                            BpmBloodPressure title = new BpmBloodPressure();
                                            title.isTitle = true;
                                            title.titleString = DateUtils2.formatDateSmart(Bpm.createtime);

                                            listnew.add(title);
                                        }
                                        listnew.add(Bpm);

                                        // Tracks the previous record's day for the next
                                        // comparison.
                                        createDate = Bpm.createtime;
                                    }
                                    list = listnew;
                                }
                                return list;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new AbstractResponseAction<List<BpmBloodPressure>>() {
                            @Override
                            public void accept(List<BpmBloodPressure> list) {
                                mView.showBpData(list, isRefresh);
                            }
                        }, new EmptyErrorAction() {
                            @Override
                            public void call(Throwable throwable) {
                                // The base error handling runs first, then the view gets null with
                                // the same refresh flag so it can still stop its loading state.
                                super.call(throwable);
                                mView.showBpData(null, isRefresh);
                            }
                        })
        );
    }
}
