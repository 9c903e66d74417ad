/*
 * Drives the voice timer clock screen: it owns the list shown by TMClockAdapter and handles the
 * adapter's switch and row callbacks. When created, it fills that list from the
 * VoiceTMClockInfoDao cache; on each pull-to-refresh, it loads from the server. A server load
 * sorts clocks by snum and compares them with the shown list to request voice downloads. It then
 * writes them to the cache and replaces the list on the main thread. onCreate must run before any
 * load or callback, because it creates the adapter that every update notifies.
 */
package com.lanlerio.aqsh.alarm.alarmClock.tm;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.lanlerio.aqsh.activity.old.TMClockInfoSettingActivity;
import com.lanlerio.aqsh.alarm.alarmClock.AlarmClockContract;
import com.lanlerio.aqsh.alarm.alarmClock.AlarmClockView;
import com.lanlerio.aqsh.event.EventBus;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.VoiceTMClockInfo;
import com.lanlerio.aqsh.events.BaseEvent;
import com.lanlerio.aqsh.events.VoiceClockEvent;
import com.lanlerio.aqsh.advertise.VoiceTMClockInfoDao;
import com.lanlerio.aqsh.data.dao.BaseDao;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.utils.request.ClockRequests;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.AddTelBookXInfoResponse;
import com.lanlerio.securitysdk.response.FindVoiceTMClockInfoResponse;
import com.lanlerio.util.log.LogHelper;
import app.api.ApiClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TMClockPresenter extends BaseAction<AlarmClockView> implements AlarmClockContract, TMClockAdapter.ClockActionListener {
    /**
     * Shared by reference with the adapter, so each change here is followed by
     * adapter.notifyDataSetChanged on the main thread; it is also the local copy that
     * downloadVoiceFiles compares server data against.
     */
    private final List<VoiceTMClockInfo> clockList = new ArrayList<>(3);
    private TMClockAdapter adapter;

    /**
     * Limit on how many clocks the add button allows; stays 3 until a successful server response
     * supplies max_count.
     */
    private int maxCount = 3;

    public TMClockPresenter(AlarmClockView view) {
        super(view);
    }

    /**
     * Decides for each received clock whether its voice file must be fetched, by matching it to an
     * entry of clockList with the same did and snum. It mutates and returns the same list: every
     * entry gets the current device's did, and a match with an unchanged upload_time inherits the
     * local file path. A download is requested by posting a VoiceClockEvent with code 101 that
     * holds the device and the clock; nothing is downloaded here.
     */
    private List<VoiceTMClockInfo> downloadVoiceFiles(List<VoiceTMClockInfo> clockInfoList) {
        if (clockInfoList != null) {
            Device curDevice = mView.getApp().getCurrentDevice();
            int count = clockList.size();

            for (VoiceTMClockInfo receivedClock : clockInfoList) {
                receivedClock.did = curDevice.did;
                if (count > 0) { // 本地clocks有数据
                    boolean sameData = false; // 远程数据是否在本地存在

                    for (int i = 0; i < count; i++) {
                        VoiceTMClockInfo clockInfo = clockList.get(i);
                        // Since did was just set to the current device, this matches on snum for
                        // that device's clocks; the break keeps only the first match.
                        if (receivedClock.did.equals(clockInfo.did) && receivedClock.snum == clockInfo.snum) {
                            // File.deleteOnExit only schedules removal for when the VM exits, so
                            // the file stays on disk meanwhile.
                            if (TextUtils.isEmpty(receivedClock.upload_time)) { // 远程没数据，清除需要删除的本地文件
                                if (clockInfo.local != null) {
                                    File file = new File(clockInfo.local);
                                    file.deleteOnExit();
                                }
                            } else if (receivedClock.upload_time.equals(clockInfo.upload_time)) { // 远程和本地都有数据
                                // Copying the path here lets the later saveAll keep it in the
                                // cache.
                                receivedClock.local = clockInfo.local;
                                // 本地没有文件则重新下载
                                if (!TextUtils.isEmpty(receivedClock.voice_path)
                                        && (TextUtils.isEmpty(receivedClock.local) || !new File(receivedClock.local).exists())) {
                                    // Re-requested when a voice path exists but there is no
                                    // recorded local path or the file at it is gone.
                                    BaseEvent downloadEvent = new VoiceClockEvent();
                                    downloadEvent.code = 101;
                                    downloadEvent.device = curDevice;
                                    downloadEvent.data = receivedClock;
                                    EventBus.getInstance().post(downloadEvent);
                                }
                            } else { // 上传时间不同，需要重新下载文件
                                // A changed upload_time means the cached file is outdated, so a
                                // new download is requested whenever a voice path exists.
                                if (!TextUtils.isEmpty(receivedClock.voice_path)) { // 下载
                                    LogHelper.print("----------------下载语音------------------");
                                    LogHelper.print("-----------------------" + receivedClock.voice_path);
                                    BaseEvent downloadEvent = new VoiceClockEvent();
                                    downloadEvent.code = 101;
                                    downloadEvent.device = curDevice;
                                    downloadEvent.data = receivedClock;
                                    EventBus.getInstance().post(downloadEvent);
                                }
                            }
                            // Marked as found even when nothing was requested, so the unmatched
                            // branch below never runs for this clock.
                            sameData = true;
                            break;
                        }
                    }

                    // 本地不存在的时候才发送请求
                    if (!sameData) {
                        LogHelper.print("----------------下载语音------------------");
                        LogHelper.print("-----------------------" + receivedClock.voice_path);
                        // Unmatched clocks are downloaded only when both upload_time and
                        // voice_path are set.
                        if (!TextUtils.isEmpty(receivedClock.upload_time) && !TextUtils.isEmpty(receivedClock.voice_path)) {
                            BaseEvent downloadEvent = new VoiceClockEvent();
                            downloadEvent.code = 101;
                            downloadEvent.device = curDevice;
                            downloadEvent.data = receivedClock;
                            EventBus.getInstance().post(downloadEvent);
                        }
                    }
                } else { // 远程有数据，本地无数据，需要下载文件
                    LogHelper.print("----------------下载语音------------------");
                    LogHelper.print("-----------------------" + receivedClock.voice_path);
                    // The same rule applies when clockList is empty, for example on a first load
                    // with no cache.
                    if (!TextUtils.isEmpty(receivedClock.upload_time) && !TextUtils.isEmpty(receivedClock.voice_path)) {
                        BaseEvent downloadEvent = new VoiceClockEvent();
                        downloadEvent.code = 101;
                        downloadEvent.device = curDevice;
                        downloadEvent.data = receivedClock;
                        EventBus.getInstance().post(downloadEvent);
                    }
                }
            }
        }

        return clockInfoList;
    }

    /**
     * Fetches the device's clocks and falls back to the cache when the response status is not 1.
     * On the io scheduler it then sorts, compares and saves them before replacing clockList on the
     * main thread. Both completion and error end the pull-to-refresh spinner.
     */
    private void loadClocksFromServer() {
        Device curDevice = mView.getApp().getCurrentDevice();
        registerSubscription("find", ClockRequests.findVoiceClock(curDevice)
                        .map(new Func1<FindVoiceTMClockInfoResponse, List<VoiceTMClockInfo>>() {
                            @Override
                            public List<VoiceTMClockInfo> call(FindVoiceTMClockInfoResponse findVoiceTMClockInfoResponse) {
                                BaseDao<VoiceTMClockInfo> dao = new VoiceTMClockInfoDao();
                                List<VoiceTMClockInfo> ret;
                                // Only status 1 takes the server data and max_count, which the add
                                // button reads on the main thread; any other status reuses the
                                // cached rows.
                                if (findVoiceTMClockInfoResponse.status == 1) {
                                    maxCount = findVoiceTMClockInfoResponse.max_count;
                                    ret = findVoiceTMClockInfoResponse.data;
                                } else {
                                    ret = dao.findByDid(mView.getApp().getCurrentDevice().did);
                                }
                                return ret;
                            }
                        })
                        .map(new Func1<List<VoiceTMClockInfo>, List<VoiceTMClockInfo>>() {
                            @Override
                            public List<VoiceTMClockInfo> call(List<VoiceTMClockInfo> voiceTMClockInfos) {
                                BaseDao<VoiceTMClockInfo> dao = new VoiceTMClockInfoDao();
                                // This runs before the null check, so the delete happens even when
                                // there is no list to save.
                                dao.deleteByDidChecked(mView.getApp().getCurrentDevice().did);
                                if (voiceTMClockInfos != null) {
                                    // Ascending snum, the same order the cache load uses, so both
                                    // sources list clocks alike.
                                    Collections.sort(voiceTMClockInfos, new Comparator<VoiceTMClockInfo>() {
                                        @Override
                                        public int compare(VoiceTMClockInfo lhs, VoiceTMClockInfo rhs) {
                                            return lhs.snum - rhs.snum;
                                        }
                                    });
                                    // Must run before saveAll, because it sets did and carries
                                    // local paths onto the entries that are then persisted.
                                    downloadVoiceFiles(voiceTMClockInfos);
                                    dao.saveAll(voiceTMClockInfos);
                                }
                                return voiceTMClockInfos;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<List<VoiceTMClockInfo>>() {

                            @Override
                            public void onNext(List<VoiceTMClockInfo> voiceTMClockInfos) {
                                super.onNext(voiceTMClockInfos);
                                // The server result replaces the list wholesale; a null or empty
                                // result leaves it empty.
                                clockList.clear();
                                if (voiceTMClockInfos != null && !voiceTMClockInfos.isEmpty()) {
                                    clockList.addAll(voiceTMClockInfos);
                                }
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onCompleted() {
                                super.onCompleted();
                                mView.getSwipeLayout().setRefreshing(false);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                mView.getSwipeLayout().setRefreshing(false);
                            }
                        }));
    }

    @Override
    public void onItemClick(VoiceTMClockInfo clockInfo) {
        // Opens the settings screen for this clock, passing it as a parcelable under KEY_DATA.
        Intent intent = new Intent(mView.getContext(), TMClockInfoSettingActivity.class);
        intent.putExtra("KEY_DATA", clockInfo);
        mView.getContext().startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // On RESULT_OK the returned clock is appended unless clockList already contains it,
            // which depends on how VoiceTMClockInfo defines equals.
            VoiceTMClockInfo clockInfo = data.getParcelableExtra("KEY_DATA");
            if (!clockList.contains(clockInfo)) {
                clockList.add(clockInfo);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mView.getTitleRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the default maxCount of 3 and three clocks listed, a toast is shown instead
                // of opening the editor.
                if (clockList.size() >= maxCount) {
                    mView.showShortToast(R.string.voice_count_overflow_1);
                } else {
                    Intent intent = new Intent(mView.getContext(), TMClockInfoSettingActivity.class);
                    mView.getContext().startActivity(intent);
                }
            }
        });

        // The adapter gets clockList itself, not a copy, and this presenter as its listener.
        adapter = new TMClockAdapter(mView.getContext(), clockList, this);
        RecyclerView recyclerView = mView.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(mView.getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        SwipeToLoadLayout swipeToLoadLayout = mView.getSwipeLayout();
        // Only pull-to-refresh is used; its refresh listener performs the server load.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadClocksFromServer();
            }
        });

        // 加载缓存数据
        registerSubscription("loadDataFromCache",
                Observable.just(mView.getApp().getCurrentDevice())
                        .map(new Func1<Device, List<VoiceTMClockInfo>>() {
                                 @Override
                                 public List<VoiceTMClockInfo> call(Device device) {
                                     // Reads the cache for the device that was current when
                                     // onCreate ran, on the io scheduler.
                                     BaseDao<VoiceTMClockInfo> dao = new VoiceTMClockInfoDao();
                                     return dao.findByDid(device.did);
                                 }
                             }
                        )
                        .map(new Func1<List<VoiceTMClockInfo>, List<VoiceTMClockInfo>>() {
                            @Override
                            public List<VoiceTMClockInfo> call(List<VoiceTMClockInfo> clockInfos) {
                                if (clockInfos != null) {
                                    Collections.sort(clockInfos, new Comparator<VoiceTMClockInfo>() {
                                        @Override
                                        public int compare(VoiceTMClockInfo lhs, VoiceTMClockInfo rhs) {
                                            return lhs.snum - rhs.snum;
                                        }
                                    });
                                }

                                return clockInfos;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<List<VoiceTMClockInfo>>() {
                            @Override
                            public void onNext(List<VoiceTMClockInfo> clockInfos) {
                                super.onNext(clockInfos);
                                // Cached clocks fill the list only while it is still empty, so a
                                // server result that arrived first is not overwritten by older
                                // cached data.
                                if (clockInfos != null && !clockInfos.isEmpty() && clockList.isEmpty()) {
                                    clockList.addAll(clockInfos);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        })
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted to the layout's queue so the spinner is set after the current UI work; this runs
        // on every resume.
        mView.getSwipeLayout().post(new Runnable() {
            @Override
            public void run() {
                mView.getSwipeLayout().setRefreshing(true);
            }
        });
    }

    @Override
    public void onSwitchToggled(final VoiceTMClockInfo clockInfo, final int position) {
        mView.showLoadingDialog();
        // Flips the flag: 2 becomes 1 and any other value becomes 2, so an entry shown as on is
        // sent as off.
        final int switchFlag = clockInfo.switch_flag == 2 ? 1 : 2;

        String didId = mView.getApp().getCurrentDevice().didId;
        String did = mView.getApp().getCurrentDevice().did;
        String time = clockInfo.time;
        int type = clockInfo.type;
        String week_days = null;
        // week_days is sent only for type 3 clocks and is null otherwise.
        if (type == 3) {
            week_days = clockInfo.week_days;
        }

        // The whole entry is re-uploaded with the same snum; only the flag changes.
        registerSubscription("onSwitchTouched", ApiClient.uploadScheduleEntry(didId, did, time, type, week_days, clockInfo.content, null, null, clockInfo.snum, switchFlag)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetworkSubscriber<AddTelBookXInfoResponse>(mView) {
                    @Override
                    public void onNext(AddTelBookXInfoResponse addTelBookXInfoResponse) {
                        super.onNext(addTelBookXInfoResponse);
                        mView.showShortToast(addTelBookXInfoResponse.message);
                        // The server's message is shown either way, but the entry and switch
                        // change only on status 1. Otherwise the switch stays as it was, because
                        // the adapter blocks its own toggling.
                        if (addTelBookXInfoResponse.status == 1) {
                            clockInfo.switch_flag = (byte) switchFlag;
                            adapter.notifyDataSetChanged();
                        }
                    }
                }));
    }
}
