/*
 * Presenter for the security guard screen that fills the view with the device's entries and then
 * with its alarm information. loadAlarm shows remote entries with stored icon positions merged in,
 * while loadEntries shows local entries only. Each shows its list first and starts findAlarmInfo
 * only after its entries arrive, so the alarm lookup is chained behind a successful entry load.
 * Network and storage work is subscribed on an IO thread, and results reach the view on the main
 * thread.
 */
package com.lanlerio.aqsh.ui.fun.jxsh.action;

import com.lanlerio.aqsh.data.dao.JxshEntryDao;
import com.lanlerio.aqsh.data.entity.AlarmInfo;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.JxshEntry;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.ui.fun.jxsh.contract.SecurityGuardPresenter;
import com.lanlerio.aqsh.ui.fun.jxsh.contract.SecurityGuardView;
import com.lanlerio.aqsh.ui.fun.jxsh.service.JxshService;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class JxshInfoPresenter extends BaseAction<SecurityGuardView> implements SecurityGuardPresenter {

    private JxshEntryDao dao;


    public JxshInfoPresenter(SecurityGuardView view) {
        super(view);
        if(dao==null)
            dao=new JxshEntryDao();
    }

    /**
     * Fetches alarm info for the device using the given last alarm time, a fixed argument of 300,
     * the local dao and the current user's id. Both callers pass null as the time.
     */
    private void findAlarmInfo(String lastAlarmTime, Device device) {
        registerSubscription("findJxshInfo",
                JxshService.fetchAlarm(device, lastAlarmTime,300, dao, mView.getApp().getCurrentUser().userId)
                        .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<AlarmInfo>() {
                            @Override
                            public void onNext(AlarmInfo alarmInfo) {
                                super.onNext(alarmInfo);
                                mView.closeDialog();
                                mView.showAlarm(alarmInfo);
                            }

                            // On failure the dialog is still closed and showAlarm receives null,
                            // so the view must accept a null alarm.
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                mView.closeDialog();
                                mView.showAlarm(null);
                            }
                        }));
    }

    /**
     * There is no onError override here, so a failed remote fetch shows no entries and never
     * starts the alarm lookup.
     */
    @Override
    public void loadAlarm(final Device device) {
        registerSubscription("findSetWifiInfo",
                JxshService.fetchEntries(device)
                .map(JxshService.mergeIconPositions(device))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<JxshEntry>>() {
                    @Override
                    public void onNext(List<JxshEntry> jxshEntries) {
                        super.onNext(jxshEntries);
                        mView.showEntries(jxshEntries);
                        findAlarmInfo(null,device);
                    }
                }));
    }

    @Override
    public void loadEntries(final Device device){
        registerSubscription("loadSetWifiInfo",
                JxshService.fetchLocalEntries(device)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<JxshEntry>>() {
                    @Override
                    public void onNext(List<JxshEntry> jxshEntries) {
                        super.onNext(jxshEntries);
                        mView.showEntries(jxshEntries);
                        findAlarmInfo(null,device);
                    }
                }));
    }
}
