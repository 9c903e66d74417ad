/*
 * Presenter for the drag reminder list, which keeps three alarm slots, fills them from the server
 * or a local cache, and switches one on or off with a device command followed by a server update.
 * onCreate sets up the default slots, the adapter and the refresh listener; onResume turns on
 * refreshing, and loadClocks runs from that refresh listener. A toggle first makes sure a remote
 * record id is known, fetching it if needed, then sends the command, checks the response code and
 * calls one of three update endpoints chosen by row. Both loading and toggling store the remote id
 * in remoteId, which onItemClick then passes on to the settings screen.
 */
package com.lanlerio.aqsh.alarm.alarmClock.drag;

import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.alarm.alarmClock.AlarmClockContract;
import com.lanlerio.aqsh.alarm.alarmClock.AlarmClockView;
import com.lanlerio.aqsh.alarm.alarmClock.clock.AlarmClockAdapter;
import com.lanlerio.aqsh.exception.ServerException;
import com.lanlerio.aqsh.data.dao.ClockDao;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.data.subscriber.ResponseCodeChecker;
import com.lanlerio.aqsh.data.entity.Clock;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.aqsh.utils.request.ClockRequests;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseCmdResponse;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.securitysdk.response.FindClockResponse;

import app.api.ApiClient;
import app.command.CommandUrls;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 拖药提醒
 */
public class DragClockPresenter extends BaseAction<AlarmClockView>
        implements AlarmClockContract, AlarmClockAdapter.ClockActionListener {
    /**
     * Shared with the adapter as its backing list, so the list is edited in place and never
     * replaced.
     */
    private final List<Clock> clocks = new ArrayList<>(3);
    private AlarmClockAdapter adapter;

    /**
     * Id of the server-side clock record; it stays 0 until a load or a toggle fetches it, and
     * onItemTouch checks for a value above 0.
     */
    private long remoteId;

    public DragClockPresenter(AlarmClockView view) {
        super(view);
    }

    private void loadClocks() {
        Subscription subscribe = ClockRequests.findClockSchedule(mView.getApp().getCurrentDevice())
                .map(new Func1<FindClockResponse, List<Clock>>() {
                    @Override
                    public List<Clock> call(FindClockResponse response) {
                        ClockDao clockDao = new ClockDao();
                        // Only the first entry of response.data is parsed and stored, and its id
                        // becomes remoteId.
                        if (response.status == 1 && response.data != null) {
                            List<Clock> list = FindClockResponse.parseDragClockList(response.data.get(0), mView.getApp().getCurrentDevice().did);

                            // Replaces this device's cached alarms, so the fallback below returns
                            // the last successful load.
                            clockDao.replaceAll(mView.getApp().getCurrentDevice().did, list);

                            remoteId = response.data.get(0).id;

                            return list;
                        }
                        // On a non-success status, type 1 alarms are read from the local store
                        // instead.
                        return clockDao.findByDidAndType(mView.getApp().getCurrentDevice().did, 1);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<Clock>>() {
                    @Override
                    public void onNext(List<Clock> clocks) {
                        super.onNext(clocks);
                        // An empty or null result leaves the current slots, such as the three
                        // defaults, unchanged.
                        if (clocks != null && !clocks.isEmpty()) {
                            DragClockPresenter.this.clocks.clear();
                            DragClockPresenter.this.clocks.addAll(clocks);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // The refresh indicator is turned off on completion and on error, so a
                        // failed load does not leave it spinning.
                        mView.getSwipeLayout().setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mView.getSwipeLayout().setRefreshing(false);
                    }
                });
        registerSubscription("find", subscribe);
    }

    @Override
    public void onItemTouch(final Clock clock, final int position) {
        //闹钟编号从1开始
        int _position = position + 1;

        // Both checks run on the local list before any loading dialog or network call, and show a
        // toast when they reject the change.
        if (AppHelper.isMidnightOpenChange(_position, clock, clocks, true)) {
            mView.showShortToast(mView.getContext().getString(R.string.not_allow) + " " + clock.clock_time);
            return;
        }

        if (AppHelper.hasClockConflict(_position, clock, clocks)) {
            mView.showShortToast(R.string.clock_can_not_repeat);
            return;
        }

        mView.showLoadingDialog();

        // The command carries the inverted clock_open, which is the state being requested; the
        // local flag changes only after the server confirms.
        String command = CommandUrls.buildCommandD87(clock.did,
                String.valueOf(_position),
                clock.clock_time,
                !clock.clock_open,
                clock.clock_type,
                clock.clock_week
        );

        Subscription subscribe = Observable.just(remoteId)
                .flatMap(new Func1<Object, Observable<BaseCmdResponse>>() {
                    @Override
                    public Observable<BaseCmdResponse> call(Object o) {
                        // When no record id is known yet, the clock record is fetched first to get
                        // it, and a non-success status stops the chain with an error.
                        if (remoteId > 0) {
                            return ApiClient.sendBaseCommand(command);
                        }

                        return ApiClient.getClock(mView.getApp().getCurrentDevice().didId, mView.getApp().getCurrentDevice().did)
                                .flatMap(new Func1<FindClockResponse, Observable<BaseCmdResponse>>() {
                                    @Override
                                    public Observable<BaseCmdResponse> call(FindClockResponse response) {
                                        if (response.status != 1) {
                                            throw new ServerException(mView.getContext().getString(R.string.send_failed));
                                        }
                                        if (response.data != null) {
                                            remoteId = response.data.get(0).id;
                                        }
                                        return ApiClient.sendBaseCommand(command);
                                    }
                                });
                    }
                })
                .map(new ResponseCodeChecker<BaseCmdResponse>())
                .flatMap(new Func1<BaseCmdResponse, Observable<BaseResponse>>() {
                    @Override
                    public Observable<BaseResponse> call(BaseCmdResponse response) {
                        // Chooses the endpoint by the zero-based row: position 1 and 2 each have
                        // their own call, and every other value, including 0, goes to
                        // updateDeviceStatusFlags.
                        switch (position) {
                            case 1:
                                return ApiClient.updateDeviceConfigFlags(
                                        remoteId,
                                        mView.getApp().getCurrentDevice().getDidId(),
                                        mView.getApp().getCurrentDevice().getDid(),
                                        clock.clock_time,
                                        clock.clock_type,
                                        !clock.clock_open,
                                        clock.clock_week
                                );

                            case 2:
                                return ApiClient.updateDeviceSettingsSwitch(
                                        remoteId,
                                        mView.getApp().getCurrentDevice().getDidId(),
                                        mView.getApp().getCurrentDevice().getDid(),
                                        clock.clock_time,
                                        clock.clock_type,
                                        !clock.clock_open,
                                        clock.clock_week
                                );

                            default:
                                return ApiClient.updateDeviceStatusFlags(
                                        remoteId,
                                        mView.getApp().getCurrentDevice().getDidId(),
                                        mView.getApp().getCurrentDevice().getDid(),
                                        clock.clock_time,
                                        clock.clock_type,
                                        !clock.clock_open,
                                        clock.clock_week
                                );
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetworkSubscriber<BaseResponse>(mView) {
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);

                        mView.showShortToast(response.message);
                        // The toast is shown for any status, but the switch is flipped and the
                        // list redrawn only when status is 1.
                        if (response.status == 1) {
                            clock.clock_open = !clock.clock_open;
                            adapter.notifyDataSetChanged();
                        }
                    }
                });

        registerSubscription("update", subscribe);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Three default drag slots are added so the list has rows before any load, and slot i
        // matches alarm number i.
        clocks.add(Clock.getDefaultClock("clock1", mView.getApp().getCurrentDevice().did, (byte) 1));
        clocks.add(Clock.getDefaultClock("clock2", mView.getApp().getCurrentDevice().did, (byte) 1));
        clocks.add(Clock.getDefaultClock("clock3", mView.getApp().getCurrentDevice().did, (byte) 1));
        adapter = new AlarmClockAdapter(mView.getContext(), clocks, this);

        RecyclerView recyclerView = mView.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(mView.getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);


        SwipeToLoadLayout swipeLayout = mView.getSwipeLayout();
        //禁用加载更多
        swipeLayout.setLoadMoreEnabled(false);
        //下拉刷新
        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadClocks();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted to the view's queue instead of run directly in onResume; this is the only place
        // here that turns refreshing on.
        mView.getSwipeLayout().post(new Runnable() {
            @Override
            public void run() {
                mView.getSwipeLayout().setRefreshing(true);
            }
        });
    }

    @Override
    public void onItemClick(Clock clock, int index) {
        // Ignored while a refresh is running, since the slot list may be replaced while it loads.
        if (mView.getSwipeLayout().isRefreshing()) {
            return;
        }

        Intent intent = Routers.resolve(mView.getContext(), "SecurityGuard://device/alarmSetting");
        byte reminderType = mView.getReminderType();

        intent.putExtra("PARAM", clock);
        // One-based alarm number, matching the numbering used by onItemTouch.
        intent.putExtra("PARAM2", index + 1);
        intent.putExtra("PARAM3", (int) reminderType);
        // This cast holds because clocks is created as an ArrayList.
        intent.putParcelableArrayListExtra("PARAM4", (ArrayList<Clock>) clocks);
        intent.putExtra("PARAM5", remoteId);

        mView.getContext().startActivity(intent);
    }
}
