/*
 * Loads temperature readings for a device from a local cache and from the server, and keeps the
 * cache in step with what the server returns. fetchTemps maps each response on an I/O thread,
 * saving each entry under the device id, then hands the list to the view on the main thread with
 * the same type the view passed in. loadTempFormat reads the unit row for the current device and
 * user the same way, falling back to 0. Both subscriptions are registered under fixed keys through
 * the base class.
 */
package com.lanlerio.aqsh.temp.tempOriginal;

import com.activeandroid.query.Delete;
import com.lanlerio.aqsh.advertise.TempEntryDao;
import com.lanlerio.aqsh.data.entity.TempEntry;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.ui.common.core.BaseRefreshAction;
import com.lanlerio.securitysdk.response.TempResponse;

import app.api.ApiClient;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

class TemperaturePresenter extends BaseRefreshAction<TemperatureView> implements TemperatureAction {

    private TempEntryDao tempDao;

    TemperaturePresenter(TemperatureView view) {
        super(view);
        if (tempDao == null) {
            tempDao = new TempEntryDao();
        }
    }

    private Integer getTempFormat(User user) {
        // Uses the app's current device rather than a passed id, together with this user; with no
        // row the unit is 0.
        TempEntry entry = tempDao.findByUser(mView.getApp().getCurrentDevice().did, user.userId);
        if (entry != null) {
            return entry.tempFormat;
        } else {
            return 0;
        }
    }

    @Override
    public void loadLocalTemps(String did, int type) {
        // Reads the cache on the calling thread; a null or empty result shows nothing, so the
        // view's list stays as it was.
        List<TempEntry> tempEntries = tempDao.listByDid(did);
        if (tempEntries != null && !tempEntries.isEmpty()) {
            mView.showTemps(tempEntries, type);
        }
    }

    @Override
    public void fetchTemps(String did, int type, String createTime) {
        registerSubscription("findBodyTempLog", ApiClient.getTemp(did, type, createTime)
                .map(new Func1<TempResponse, List<TempEntry>>() {
                    @Override
                    public List<TempEntry> call(TempResponse tempResponse) {
                        List<TempEntry> tempEntries = new ArrayList<>();
                        // A status other than 1 yields an empty list that still reaches showTemps,
                        // and for type 1 that empties the on-screen list.
                        if (tempResponse.status == 1) {
                            if (type != 2) {
                                // For types 1 and 3, the cache for this device is wiped and
                                // rewritten with just this response; the unit choice (flag 2) stays.
                                // A type 2 page is added to the cache.
                                new Delete().from(TempEntry.class).where("did = ?", did).and("flag <> ?", TempEntry.FLAG_TEMP_FORMAT).execute();
                            }
                            for (TempEntry entry : tempResponse.data) {
                                // The did is stamped on each entry before saving so that
                                // listByDid(did) finds it on the next cached load.
                                entry.did = did;
                                tempDao.save(entry);
                                tempEntries.add(entry);
                            }
                        }
                        return tempEntries;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<TempEntry>>() {
                    @Override
                    public void onNext(List<TempEntry> tempEntries) {
                        super.onNext(tempEntries);
                        // type is captured from the call, so the view merges the page the way its
                        // caller asked.
                        mView.showTemps(tempEntries, type);
                    }
                }));
    }

    @Override
    public void loadTempFormat() {
        // Observable.just reads the current user immediately on the calling thread; only the
        // database lookup in map runs on the I/O thread.
        registerSubscription("loadTempFormatRecord",
                Observable.just(mView.getApp().getCurrentUser())
                .map(user -> getTempFormat(user))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Integer>() {
                    @Override
                    public void onNext(Integer integer) {
                        super.onNext(integer);
                        mView.showTempFormat(integer);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Any failure in the chain, such as a missing user, still gives the view a
                        // unit of 0.
                        mView.showTempFormat(0);
                    }
                }));
    }
}
