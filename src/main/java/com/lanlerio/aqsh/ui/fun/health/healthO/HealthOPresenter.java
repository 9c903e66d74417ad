/*
 * Loads one page of oxygen readings for a device and turns it into list rows. The response is
 * mapped off the main thread. Each reading's time is parsed, shifted by the time-zone offset and
 * written back in the same pattern, and a title row goes before each reading that starts a new
 * day. The result reaches the view's showOEntries on the main thread, and errors are reported as
 * an empty answer so the view still stops its spinners.
 */
package com.lanlerio.aqsh.ui.fun.health.healthO;

import android.text.TextUtils;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.HealthOEntry;
import com.lanlerio.aqsh.ui.fun.health.DeviceQueryView;
import com.lanlerio.aqsh.ui.fun.health.HealthBasePresenter;
import com.lanlerio.aqsh.ui.fun.health.HealthOEntryView;
import com.lanlerio.securitysdk.response.HealthOResponse;

import app.api.ApiClient;
import app.rx.action.AbstractResponseAction;
import app.rx.action.EmptyErrorAction;
import app.rx.action.MappingFunc;
import com.lanlerio.util.DateUtils2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HealthOPresenter extends HealthBasePresenter<HealthOEntryView> implements DeviceQueryView {

    public HealthOPresenter(HealthOEntryView view) {
        super(view);
    }

    @Override
    public void showDeviceQuery(final Device device, final String last, final String lastTime) {
        // "0" is the refresh signal shared with the fragment; it decides whether the view replaces
        // its list or appends to it.
        final boolean isRefresh = "0".equals(last);

        registerSubscription("findHistoryDatahealthO", ApiClient.getHealthO(device.did, device.didId, last)
                .map(new MappingFunc<HealthOResponse, List<HealthOEntry>>() {
                    @Override
                    public List<HealthOEntry> transform(final HealthOResponse response) {
                        final List<HealthOEntry> result = response.data;
                        if (result != null) {
                            List<HealthOEntry> sortedResult = new ArrayList<>();
                            // Starts from the previous page's last time. On a refresh this is
                            // empty, so the first reading always gets a title. Example: readings
                            // on day A, A, then B give title, A, A, title, B.
                            String lastDate = lastTime;
                            for (final HealthOEntry healthODataEntry : result) {
                                Date date = DateUtils2.addTimeZoneOffset(DateUtils2.parseDateOrNow("yyyy-MM-dd HH:mm:ss", healthODataEntry.c_time));
                                // c_time is overwritten with the shifted time, so the day
                                // comparison, the fragment's row times and the next page's
                                // lastTime all use it.
                                healthODataEntry.c_time = DateUtils2.formatDatePattern("yyyy-MM-dd HH:mm:ss", date);

                                // Insert a date title entry whenever a new day starts
                                if (TextUtils.isEmpty(lastDate) || !DateUtils2.isSameDay("yyyy-MM-dd HH:mm:ss", lastDate, healthODataEntry.c_time)) {
                                    HealthOEntry idHealthODataEntry = new HealthOEntry();
                                    idHealthODataEntry.isTitle = true;
                                    idHealthODataEntry.titleString = DateUtils2.formatDateSmart(date);
                                    sortedResult.add(idHealthODataEntry);
                                }

                                sortedResult.add(healthODataEntry);

                                // Each reading is compared only with the one before it, so a day
                                // that comes back after another day gets a second title.
                                lastDate = healthODataEntry.c_time;
                            }

                            return sortedResult;
                        }

                        // Null data passes through as null, which the subscriber answers the same
                        // way as an error.
                        return result;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractResponseAction<List<HealthOEntry>>() {
                    @Override
                    public void accept(List<HealthOEntry> result) {
                        if (result != null) {
                            HealthOEntry last = null;
                            // On a refresh, index 0 is always the title added for the first
                            // reading, so index 1 is that reading. With zero readings the list is
                            // empty and last stays null.
                            if (isRefresh && result.size() > 1) {
                                last = result.get(1);
                            }

                            mView.showOEntries(last, result, isRefresh);
                        } else {
                            mView.showOEntries(null, null, isRefresh);
                        }
                    }
                }, new EmptyErrorAction() {
                    @Override
                    public void call(Throwable e) {
                        super.call(e);
                        // The error answer still lets the view stop refreshing, and the null
                        // entries leave its list as it was.
                        mView.showOEntries(null, null, isRefresh);
                    }
                }));
    }
}
