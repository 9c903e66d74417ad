/*
 * Shows a device's stored alarm messages in a paged list, optionally joined by device-password
 * messages fetched from the server. onCreate builds the list over alarmList, then either runs
 * requestAlarmInfo first (when launched with PARAM2 true) or goes straight to loadDevPwdIfNeeded.
 * requestAlarmInfo calls AlarmLoader one second later, then always continues with
 * loadDevPwdIfNeeded. That method picks loadDevPwdInfo, which fills devPwdInfoList and then calls
 * loadAlarmInfos(false), or calls loadAlarmInfos(false) directly. Each loadAlarmInfos(false) reads
 * one 40-row page from AlarmInfoDao, appends it to alarmList and merges the password entries once;
 * dateFormat is created there lazily and read by row binding.
 */
package com.lanlerio.aqsh.msgCenter.msgType;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.AlarmInfo;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.FindDevPwdEntry;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.data.dao.AlarmInfoDao;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.ui.common.dialog.SgAlertDialog;
import com.lanlerio.aqsh.ui.common.dialog.SgDialog;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.FindDevPwdResponse;
import com.lanlerio.util.DateUtils2;
import com.lanlerio.util.log.LogHelper;

import app.alarm.data.AlarmLoader;
import app.api.ApiClient;
import app.rx.action.AbstractResponseAction;
import app.rx.action.EmptyErrorAction;
import app.rx.action.MappingFunc;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Presenter tied to an AlarmInfoView through BaseAction; every view call goes through mView.
 */
public class AlarmInfoPresenter extends BaseAction<AlarmInfoView> {
    /**
     * Backing list of the adapter, mutated in place on the main thread. Nothing in this class
     * clears it, so each page load appends after what is already shown.
     */
    private final List<AlarmInfo> alarmList = new ArrayList<>();
    private BaseQuickAdapter<AlarmInfo, BaseViewHolder> alarmAdapter;
    /**
     * Built lazily in the third map stage of loadAlarmInfos and read by row binding for every
     * displayed time.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Set once the password entries have been appended to alarmList, so later loadMore pages do
     * not append them again.
     */
    private boolean devPwdMerged;
    /**
     * Filled by loadDevPwdInfo with addAll, so repeated calls accumulate entries here.
     */
    private List<AlarmInfo> devPwdInfoList = new ArrayList<>();
    private SgDialog alertDialog;

    AlarmInfoPresenter(AlarmInfoView view) {
        super(view);
    }

    /**
     * 私有方法：加载设备密码消息
     */
    private void loadDevPwdInfo() {
        // The dialog is closed in both the success and error callbacks before the stored page is
        // loaded.
        mView.showLoadingDialog();
        User user = mView.getApp().getCurrentUser();
        Device device = mView.getApp().getCurrentDevice();
        // The request runs on the io scheduler and its result is handled on the main thread, where
        // the list and dialogs are touched.
        registerSubscription("findPwdInfo", ApiClient.getDevicePassword(user.getUserId(), device.did)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractResponseAction<FindDevPwdResponse>() {
                    @Override
                    public void accept(FindDevPwdResponse response) {
                        mView.closeDialog();
                        // Only status 1 with non-empty data adds entries. Any other outcome still
                        // falls through to loadAlarmInfos(false), so the stored page loads
                        // regardless.
                        if (response.status == 1) {
                            List<FindDevPwdEntry> data = response.data;
                            if (data != null && data.size() > 0) {
                                List<AlarmInfo> devInfoList = new ArrayList<>();
                                for (int i = 0; i < response.data.size(); i++) {
                                    AlarmInfo ai = new AlarmInfo();
                                    FindDevPwdEntry info = response.data.get(i);
                                    // Each server entry becomes a type 9 row flagged mIsDevPwd.
                                    // The flag makes the paging loop in loadAlarmInfos skip it and
                                    // makes binding show its own text with the time.
                                    ai.type = 9;
                                    ai.mIsDevPwd = true;
                                    ai.createtime = DateUtils2.parseDateOrNow("yyyy-MM-dd HH:mm:ss", info.ctime);
                                    ai.message = info.content;
                                    devInfoList.add(ai);
                                }
                                devPwdInfoList.addAll(devInfoList);
                            }
                        }
                        // Calls loadAlarmInfos(false) rather than loadDevPwdIfNeeded, so the
                        // password request is not repeated.
                        loadAlarmInfos(false);
                    }
                }, new EmptyErrorAction() {
                    @Override
                    public void call(Throwable error) {
                        // Mirrors the success path, so a failed request still loads stored rows
                        // and leaves the loading state.
                        super.call(error);
                        mView.closeDialog();
                        loadAlarmInfos(false);
                    }
                }));
    }

    /**
     * 公有方法：请求到预警消息
     */
    public void requestAlarmInfo() {
        // An empty alarm device id means the app's current device; otherwise the device is looked
        // up by id. The same rule is used in binding and in loadAlarmInfos.
        Device device = TextUtils.isEmpty(mView.getAlarmDeviceId())
                ? mView.getApp().getCurrentDevice()
                : mView.getDeviceById(mView.getAlarmDeviceId());
        // delay emits on RxJava's computation scheduler by default, so the flatMap's DAO read and
        // loader call run there one second after subscription.
        registerSubscription("findAlarmInfo", Observable.just(device).delay(1, TimeUnit.SECONDS)
                .flatMap(new MappingFunc<Device, Observable<List<AlarmInfo>>>() {
                    @Override
                    public Observable<List<AlarmInfo>> transform(Device d) {
                        // With no stored alarm for this device, date stays null and is passed to
                        // the loader as null.
                        AlarmInfo latestAlarmInfo = new AlarmInfoDao().findLatest(d.did);

                        String date = null;
                        if (latestAlarmInfo != null) {
                            date = DateUtils2.formatDatePattern("yyyy-MM-dd HH:mm:ss", latestAlarmInfo.createtime);
                        }

                        // The emitted list itself is not read by the subscriber; the screen is
                        // filled afterwards from AlarmInfoDao.
                        return AlarmLoader.loadAlarms(d, date, 300);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractResponseAction<List<AlarmInfo>>() {
                    @Override
                    public void accept(List<AlarmInfo> alarmInfos) {
                        // Success and error run the same two steps, so a failed sync still shows
                        // stored rows. Afterwards all type 9 rows of this device get status 0.
                        loadDevPwdIfNeeded();
                        new AlarmInfoDao().updateStatusByType(device.did, 9, 0);
                    }
                }, new AbstractResponseAction<Throwable>() {
                    @Override
                    public void accept(Throwable error) {
                        loadDevPwdIfNeeded();
                        new AlarmInfoDao().updateStatusByType(device.did, 9, 0);
                    }
                }));
    }

    public void loadDevPwdIfNeeded() {
        // Password messages are requested only when the current device passes isDmEnabled and this
        // list shows type 9. The check uses the current device even when an alarm device id is
        // set.
        if (DeviceStatusUtils.isDmEnabled(mView.getApp().getCurrentDevice()) && mView.getType() == 9) {
            loadAlarmInfos(true);
        } else {
            loadAlarmInfos(false);
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        RecyclerView recyclerView = mView.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(mView.getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(mView.getContext(), DividerItemDecoration.VERTICAL));
        // The adapter is built directly over alarmList, so appending to that list plus a
        // data-change notification is enough to show new rows.
        recyclerView.setAdapter(alarmAdapter = new BaseQuickAdapter<AlarmInfo, BaseViewHolder>(R.layout.device_item_alarm_info_type, alarmList) {
            @Override
            protected void m(BaseViewHolder helper, AlarmInfo item) {

                helper.m(com.bytedance.R.id.icon, mView.getAlarmIcon(item.type));

                // Status 1 passes true for the icon view and any other status passes false.
                if (item.status == 1) {
                    helper.v(com.bytedance.R.id.icon, true);
                } else {
                    helper.v(com.bytedance.R.id.icon, false);
                }

                // Type 9 rows hide the separate time view and let the label wrap, because their
                // time is appended to the label text. Other types show the time in the data view.
                if (item.type == 9) {
                    helper.j(R.id.data).setVisibility(View.GONE);
                    ((TextView) helper.j(R.id.label)).setSingleLine(false);
                } else {
                    ((TextView) helper.j(R.id.label)).setSingleLine(true);
                    helper.j(R.id.data).setVisibility(View.VISIBLE);
                    helper.x(R.id.data, dateFormat.format(item.createtime));
                }

                // Label text depends on type. Types other than 3, 4, 7, 8 and 9 get no label from
                // this method.
                switch (item.type) {
                    case 3:
                        // Type 3 without a message falls back to the fixed out-of-zone title;
                        // otherwise the message is formatted into the safe-zone text.
                        if (TextUtils.isEmpty(item.message)) {
                            helper.w(R.id.label, R.string.device_title_outofzone);
                        } else {
                            String str2 = String.format(Locale.getDefault(), mView.getText(R.string.device_format_out_of_safezone).toString(), item.message != null ? item.message : "");
                            helper.x(R.id.label, str2);
                        }
                        break;
                    case 7:
                        String inStr = String.format(Locale.getDefault(), mView.getText(R.string.jxsh_format_in).toString(), item.message);
                        helper.x(R.id.label, inStr);
                        break;
                    case 8:
                        String outStr = String.format(Locale.getDefault(), mView.getText(R.string.jxsh_format_out).toString(), item.message);
                        helper.x(R.id.label, outStr);
                        break;
                    case 9:
                        if (item.mIsDevPwd) {
                            // Example: message "123456" shows as "123456", four spaces, then the
                            // formatted time.
                            String str = item.message + "    " + dateFormat.format(item.createtime);
                            helper.x(R.id.label, str);
                        } else {
                            Device device = TextUtils.isEmpty(mView.getAlarmDeviceId())
                                    ? mView.getApp().getCurrentDevice()
                                    : mView.getDeviceById(mView.getAlarmDeviceId());
                            // Stored type 9 rows format the message and the device's nickname into
                            // the authcode tip.
                            String str = String.format(Locale.getDefault(), mView.getText(R.string.device_alarm_authcode_tip).toString(), item.message, device.nickname);
                            String val = str + "    " + dateFormat.format(item.createtime);
                            helper.x(R.id.label, val);
                        }
                        break;
                }
                // Type 4 is set after the switch, so in-zone rows always show the fixed in-zone
                // title.
                if (item.type == 4) {
                    helper.w(R.id.label, R.string.device_title_inofzone);
                }
            }
        });
        alarmAdapter.Q(Integer.MAX_VALUE);
        alarmAdapter.onAttachedToRecyclerView(recyclerView);
        alarmAdapter.q(recyclerView);
        alarmAdapter.R(false);
        // The callback passed here calls loadMore, which appends the next stored page.
        alarmAdapter.W(new BaseQuickAdapter.l_2() {
            @Override
            public void a() {
                loadMore();
            }
        }, recyclerView);
        alarmAdapter.U(new BaseQuickAdapter.h_2() {
            @Override
            public boolean a(BaseQuickAdapter adapter, View view, int position) {
                if (adapter.y() != null && adapter.y().d() == view.getId()) {
                    adapter.y().i(2);
                    loadMore();
                    return true;
                }

                return false;
            }
        });
        alarmAdapter.V(new BaseQuickAdapter.j_2() {
            @Override
            public void a(BaseQuickAdapter adapter, View view, int position) {
                if (adapter.y() != null && adapter.y().d() == view.getId()) {
                    adapter.y().i(2);
                    loadMore();
                }

                // Tapping a type 3 row opens a dialog with the same safe-zone text as its label.
                // position indexes alarmList directly, since that list backs the adapter.
                if (adapter.y() != null && alarmList.get(position).type == 3) {
                    alertDialog = SgAlertDialog.newInstance(String.format(Locale.getDefault(), mView.getText(R.string.device_format_out_of_safezone).toString(), alarmList.get(position).message != null ? alarmList.get(position).message : ""));
                    alertDialog.show(mView.getDialogFragmentManager(), null);
                }
            }
        });

        // The loading state ends when a load result calls showContent or showEmpty.
        mView.getManager().showLoading();

        // PARAM2 true syncs alarms from the loader first; otherwise only stored rows are read.
        boolean isFromNotification = mView.getIntent().getBooleanExtra("PARAM2", false);
        if (isFromNotification) {
            requestAlarmInfo();
        } else {
            loadDevPwdIfNeeded();
        }

        mView.getType();
    }


    /**
     * true fetches password entries first, and that path comes back here with false. false reads
     * one page.
     */
    public void loadAlarmInfos(final boolean fromDevPwd) {
        LogHelper.info("加载设备消息时是否要查询手表密码消息：" + fromDevPwd);

        if (!fromDevPwd) {
            final Device device = TextUtils.isEmpty(mView.getAlarmDeviceId())
                    ? mView.getApp().getCurrentDevice()
                    : mView.getDeviceById(mView.getAlarmDeviceId());
            // The whole alarmList is handed to the chain so the next page can be keyed on what is
            // already loaded. The map stages run on io, and the result is applied on the main
            // thread.
            registerSubscription("loadAlarmInfo", Observable.just(alarmList).map(new MappingFunc<List<AlarmInfo>, List<AlarmInfo>>() {
                        @Override
                        public List<AlarmInfo> transform(List<AlarmInfo> alarmInfos) {
                            // page from the id of the last loaded message
                            long l;
                            // alarmList is kept newest first, so its last stored entry (not a
                            // password entry) holds the smallest loaded id and the next page starts
                            // below it. A list with no stored entry starts at Long.MAX_VALUE, which
                            // gives the newest page. Pages hold at most 40 rows.
                            l = Long.MAX_VALUE;
                            // Example: ids 120, 110, 100 followed by a merged password entry leave
                            // l at 100, because the flagged entry is skipped.
                            for (AlarmInfo info : alarmInfos) {
                                if (!info.mIsDevPwd) {
                                    l = info.alarmInfoId;
                                }
                            }

                            // Types 7 and 8 share one query that takes no type argument. Type 3
                            // also fetches type 4 rows, so in-zone messages appear with
                            // out-of-zone ones. Other types filter on their own type.
                            int type = mView.getType();
                            if (type == 7 || type == 8) {
                                return new AlarmInfoDao().findTypedPageBefore(device.did, l, 40);
                            } else if (type == 3) {
                                return new AlarmInfoDao().findByTwoTypesPage(device.did, type, l, 40, 4);
                            } else {
                                return new AlarmInfoDao().findByTypePage(device.did, type, l, 40);
                            }
                        }
                    }).map(new MappingFunc<List<AlarmInfo>, List<AlarmInfo>>() {
                        @Override
                        public List<AlarmInfo> transform(List<AlarmInfo> alarmInfos) {
                            // Orders by alarmInfoId descending: ids 100, 120, 110 become 120, 110,
                            // 100, keeping alarmList newest first across pages.
                            Collections.sort(alarmInfos, new Comparator<AlarmInfo>() {
                                @Override
                                public int compare(AlarmInfo alarmInfo, AlarmInfo t1) {
                                    return alarmInfo.alarmInfoId < t1.alarmInfoId ? 1 : -1;
                                }
                            });

                            return alarmInfos;
                        }
                    }).map(new MappingFunc<List<AlarmInfo>, List<AlarmInfo>>() {
                        @Override
                        public List<AlarmInfo> transform(List<AlarmInfo> alarmInfos) {
                            // Created once before any row is bound with a time, using the app's
                            // date_time_format string.
                            if (dateFormat == null) {
                                dateFormat = DateUtils2.createDateFormatWithContext(mView.getText(R.string.date_time_format).toString(),
                                        AQSHApplication.getInstance());
                            }

                            for (AlarmInfo alarmInfo : alarmInfos) {
                                // Each loaded row's createtime is shifted by the time-zone offset.
                                // Password entries never pass through this stage.
                                alarmInfo.createtime = DateUtils2.addTimeZoneOffset(alarmInfo.createtime);
                            }

                            return alarmInfos;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new AbstractResponseAction<List<AlarmInfo>>() {
                        @Override
                        public void accept(List<AlarmInfo> alarmInfos) {
                            if (alarmInfos != null) {
                                if (alarmInfos.isEmpty()) {
                                    alarmAdapter.I();
                                } else {
                                    // A non-empty page is appended after the rows already shown
                                    // and the list is redrawn.
                                    alarmList.addAll(alarmInfos);
                                    mView.getRecyclerView().getAdapter().notifyDataSetChanged();
                                    alarmAdapter.H();
                                }
                            } else {
                                alarmAdapter.K();
                            }

                            // Password entries are appended once, after the first page's rows.
                            // Example: a 40-row page plus 2 entries gives 42 rows; the next page
                            // is keyed on the last stored id, not on the entries.
                            if (!devPwdMerged && !devPwdInfoList.isEmpty()) {
                                alarmList.addAll(devPwdInfoList);
                                devPwdMerged = true;
                            }

                            // The empty or content state depends on the whole alarmList, merged
                            // password entries included.
                            if (alarmList.isEmpty()) {
                                mView.getManager().showEmpty();
                            } else {
                                mView.getManager().showContent();
                            }
                        }
                    }, new AbstractResponseAction<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            // On failure the screen still leaves the loading state, based on what
                            // alarmList already holds.
                            if (alarmList.isEmpty()) {
                                mView.getManager().showEmpty();
                            } else {
                                mView.getManager().showContent();
                            }
                            alarmAdapter.K();
                        }
                    }));
        } else {
            loadDevPwdInfo();
        }
    }

    /**
     * Reads only the next stored page and never fetches the password entries again.
     */
    public void loadMore() {
        LogHelper.info("加载更多消息");
        loadAlarmInfos(false);
    }
}
