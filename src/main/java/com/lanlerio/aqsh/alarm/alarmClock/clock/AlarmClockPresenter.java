/*
 * Runs the alarm-clock screen for the current device, with three alarm slots shown through
 * AlarmClockAdapter. onCreate fills in three default clocks and connects the list and the
 * pull-to-refresh layout; a refresh loads the clocks from the server, or from the local ClockDao
 * if that fails, into the same list the adapter reads. A switch release checks the rules, sends a
 * device command with the opposite on/off state, then updates the server record for that slot, and
 * changes clock_open only after the server replies with success. For one-time alarms it also
 * caches a next ring time, which the adapter later uses to close alarms that have passed.
 */
package com.lanlerio.aqsh.alarm.alarmClock.clock;

import android.content.Intent;
import android.os.Parcelable;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.alarm.alarmClock.AlarmClockContract;
import com.lanlerio.aqsh.alarm.alarmClock.AlarmClockView;
import com.lanlerio.aqsh.data.dao.ClockDao;
import com.lanlerio.aqsh.data.entity.Clock;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.data.subscriber.ResponseCodeChecker;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.aqsh.utils.ParseUtils;
import com.lanlerio.aqsh.utils.request.ClockRequests;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseCmdResponse;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.securitysdk.response.FindClockResponse;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;
import app.api.ApiClient;
import app.command.CommandUrls;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AlarmClockPresenter extends BaseAction<AlarmClockView> implements AlarmClockContract, AlarmClockAdapter.ClockActionListener {
    /**
     * The list is final and is changed only in place (clear and addAll), because the adapter and
     * the settings intent both use this same object.
     */
    private final List<Clock> clocks = new ArrayList<>(3);
    private AlarmClockAdapter adapter;

    /**
     * This is the server record id from the last successful load; it stays 0 until then and is
     * sent with every slot update and with the settings screen.
     */
    private long remoteId;

    public AlarmClockPresenter(AlarmClockView view) {
        super(view);
    }

    private void loadClocks() {
        // The work is registered under "find", and mapping and database access run on the io
        // scheduler while the results are handled on the main thread.
        registerSubscription("find", ClockRequests.findClock(mView.getApp().getCurrentDevice())
                .map(new Func1<FindClockResponse, List<Clock>>() {
                    @Override
                    public List<Clock> call(FindClockResponse response) {
                        ClockDao clockDao = new ClockDao();
                        // On success only the first data entry is used: it is parsed, written over
                        // the local rows for this device id, and its id is kept. Otherwise the
                        // locally stored clocks are returned.
                        if (response.status == 1 && response.data != null) {
                            List<Clock> clocksFiltered = FindClockResponse.parseClockList(response.data.get(0), mView.getApp().getCurrentDevice().did);
                            clockDao.replaceAll(mView.getApp().getCurrentDevice().did, clocksFiltered);
                            remoteId = response.data.get(0).id;
                            return clocksFiltered;
                        } else {
                            return clockDao.findAllByDid(mView.getApp().getCurrentDevice().did);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<Clock>>() {
                    @Override
                    public void onNext(List<Clock> clocks1) {
                        super.onNext(clocks1);
                        // An empty or null result keeps the current rows, so the three default
                        // slots stay on screen.
                        if (clocks1 != null && !clocks1.isEmpty()) {
                            clocks.clear();
                            clocks.addAll(clocks1);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // The refresh indicator is stopped on both completion and error, so a
                        // failed load does not leave the spinner running.
                        mView.getSwipeLayout().setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mView.getSwipeLayout().setRefreshing(false);
                    }
                })
        );
    }

    /**
     * This works the same as the adapter's version: only two-character strings are parsed, and any
     * other length gives 0.
     */
    private int parseNumber(String s) {
        int num = 0;
        if (s.length() == 2) {
            if (s.startsWith("0"))
                s.replaceFirst("0", "");

            num = ParseUtils.parseIntOrZero(s);
        }

        return num;
    }

    /**
     * APP适配: 一次性闹钟，过期后，自动关闭>
     *
     * 需要缓存该闹钟的下一次提醒点
     */
    private void cacheNextRing(Clock clock, int type) {
        // Only one-time alarms are cached, and the value is written only when clock_time splits
        // into exactly two parts around ':'.
        if(clock.clock_type == 1) {
            LogHelper.info("一次闹钟缓存时间");

            PreferenceStore pref = PreferenceStore.getInstance(mView.getContext());
            long result = System.currentTimeMillis();

            String[] arr = clock.clock_time.split(":");
            if(arr.length == 2) {
                int hour = parseNumber(arr[0]);
                int minute = parseNumber(arr[1]);

                Calendar instance = Calendar.getInstance();
                instance.setTime(new Date());
                int hour1 = instance.get(Calendar.HOUR_OF_DAY);
                int minute1 = instance.get(Calendar.MINUTE);

                // If the alarm's time today has already passed, the value becomes 23:59 today;
                // otherwise it stays at now. At 10:00 (600), an alarm at 07:30 (450) stores today
                // at 23:59, while an alarm at 12:00 stores the current time.
                if(hour * 60 + minute < hour1 * 60 + minute1) {
                    // 设置为该天最后一刻
                    instance.set(Calendar.HOUR_OF_DAY, 23);
                    instance.set(Calendar.MINUTE, 59);
                    result = instance.getTime().getTime();
                }

                // The key comes from the slot number: 2 gives "clock2", 3 gives "clock3", and any
                // other value gives "clock1".
                switch (type) {
                    case 2:
                        pref.putLong2("clock2", result);
                        break;
                    case 3:
                        pref.putLong2("clock3", result);
                        break;
                    default:
                        pref.putLong2("clock1", result);
                        break;
                }
            }
        }
    }

    @Override
    public void onItemTouch(final Clock clock, final int position) {
        // Slots are numbered from 1, so a row position is sent as position + 1; a clock that
        // breaks either AppHelper rule shows a toast and no command is sent.
        if (AppHelper.isMidnightOpenChange(position + 1, clock, clocks, true)) {
            mView.showShortToast(mView.getContext().getString(R.string.not_allow) + " " + clock.clock_time);
            return;
        }
        if(AppHelper.hasClockConflict(position + 1, clock, clocks)) {
            mView.showShortToast(R.string.clock_can_not_repeat);
            return;
        }
        mView.showLoadingDialog();

        // The command asks for the opposite of the current clock_open, but the local flag does not
        // change until both the device call and the server call succeed.
        registerSubscription("update", ApiClient.sendBaseCommand(CommandUrls.buildCommandD21(
                clock.did, String.valueOf(position + 1), clock.clock_time, !clock.clock_open,
                clock.clock_type, clock.clock_week
        )).map(new ResponseCodeChecker<>())
                .flatMap(new Func1<BaseCmdResponse, Observable<BaseResponse>>() {
                    @Override
                    public Observable<BaseResponse> call(BaseCmdResponse response) {
                        // After the device command succeeds, the server record of that slot is
                        // updated (slot 1, 2, 3 as in ClockRequests.sendClockAdd). Any position
                        // other than 1 or 2 uses the slot 1 call.
                        switch (position) {
                            case 0:
                            default:
                                return ApiClient.setDeviceSwitch(remoteId, mView.getApp().getCurrentDevice().getDidId(), mView.getApp().getCurrentDevice().getDid(),
                                        clock.clock_time, clock.clock_type, !clock.clock_open, clock.clock_week);
                            case 1:
                                return ApiClient.updateDeviceSwitchFlag(remoteId, mView.getApp().getCurrentDevice().getDidId(), mView.getApp().getCurrentDevice().getDid(),
                                        clock.clock_time, clock.clock_type, !clock.clock_open, clock.clock_week);
                            case 2:
                                return ApiClient.updateDeviceFlagValue(remoteId, mView.getApp().getCurrentDevice().getDidId(), mView.getApp().getCurrentDevice().getDid(),
                                        clock.clock_time, clock.clock_type, !clock.clock_open, clock.clock_week);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetworkSubscriber<BaseResponse>(mView) {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);
                        mView.showShortToast(baseResponse.message);
                        // A reply message is shown for every status, but only status 1 flips the
                        // flag, caches the ring time for the slot and redraws, which updates the
                        // switch that the adapter keeps from toggling itself.
                        if (baseResponse.status == 1) {
                            clock.clock_open = !clock.clock_open;
                            cacheNextRing(clock, position + 1);
                            adapter.notifyDataSetChanged();
                        }
                    }
                })
        );
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Three default slots are added before any load, so the list always shows three rows even
        // when the load returns nothing.
        clocks.add(Clock.getDefaultClock("clock1", mView.getApp().getCurrentDevice().did));
        clocks.add(Clock.getDefaultClock("clock2", mView.getApp().getCurrentDevice().did));
        clocks.add(Clock.getDefaultClock("clock3", mView.getApp().getCurrentDevice().did));

        adapter = new AlarmClockAdapter(mView.getContext(), clocks, this);
        RecyclerView recyclerView = mView.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(mView.getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        SwipeToLoadLayout swipeToLoadLayout = mView.getSwipeLayout();
        swipeToLoadLayout.setLoadMoreEnabled(false);
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadClocks();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh state is set through post so it runs after the layout is attached; the null
        // check covers a view that is already gone.
        mView.getSwipeLayout().post(new Runnable() {
            @Override
            public void run() {
                SwipeToLoadLayout swipeLayout = mView.getSwipeLayout();
                if (swipeLayout != null) {
                    swipeLayout.setRefreshing(true);
                }
            }
        });
    }

    @Override
    public void onItemClick(Clock clock, int position) {
        // Taps are ignored while a refresh is running, so the settings screen never opens with a
        // list that is only half replaced.
        if (mView.getSwipeLayout().isRefreshing()) {
            return;
        }
        Intent intent = Routers.resolve(mView.getContext(), "SecurityGuard://device/alarmSetting");
        intent.putExtra("PARAM", clock);
        intent.putExtra("PARAM2", position + 1);
        intent.putExtra("PARAM3", mView.getReminderType());
        // The cast works because the field is an ArrayList; the whole list goes along, so the
        // settings screen can check the other slots.
        intent.putParcelableArrayListExtra("PARAM4", (ArrayList<? extends Parcelable>) clocks);
        intent.putExtra("PARAM5", remoteId);
        mView.getContext().startActivity(intent);
    }
}
