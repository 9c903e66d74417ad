/*
 * Builds the message center list. onCreate ties a RecyclerView to an adapter backed by the items
 * field and starts one server sync. onResume and a successful sync both run loadUnreadCounts,
 * which counts unread alarms per type on the io thread and swaps the rows on the main thread.
 * items is the adapter's data list and is changed only on the main thread.
 */
package com.lanlerio.aqsh.msgCenter.msgList;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mzule.activityrouter.annotation.Router;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.data.dao.AlarmInfoDao;
import com.lanlerio.aqsh.data.entity.AlarmInfo;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.msgCenter.msgType.AlarmInfoTypeActivity;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.common.core.PageLifecycle;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.DateUtils2;

import java.util.ArrayList;
import java.util.List;

import app.alarm.data.AlarmLoader;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Message center of the current device: one row per alarm type with the number of its unread
 * messages. A row opens that type's list (device/alarmInfoType). New alarms are fetched from the
 * server when the page opens; the counts are read again each time the page shows.
 */
@Router(value = "device/alarmInfo")
public class MessageCenterActivity extends BaseActivity<PageLifecycle> {

    /**
     * Type 3 rows also count type 4, type 7 rows also count type 8, as their lists show both.
     */
    private static final int[] ALARM_TYPES = {AlarmInfo.TYPE_SOS, AlarmInfo.TYPE_LOWER_BATTERY,
            AlarmInfo.TYPE_OUT_OF_RANGE, AlarmInfo.TYPE_WATCH_REMOVE, AlarmInfo.TYPE_FALLS_HEART,
            AlarmInfo.TYPE_HOME_SCHOOL, AlarmInfo.TYPE_DEVICE_AUTHCODE};

    /**
     * One row: the alarm type and its unread count.
     */
    static class AlarmTypeItem {
        int type;
        int unreadCount;

        AlarmTypeItem(int type, int unreadCount) {
            this.type = type;
            this.unreadCount = unreadCount;
        }
    }

    /**
     * The adapter was built on this list, and loadUnreadCounts refills it in place rather than
     * replacing it, so the adapter always sees the current rows.
     */
    private final List<AlarmTypeItem> items = new ArrayList<>();
    private BaseQuickAdapter<AlarmTypeItem, BaseViewHolder> adapter;

    @Override
    public int getLayoutId() {
        return R.layout.act_message_center;
    }

    @Override
    public String getTitleString() {
        return getString(R.string.message_center);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new BaseQuickAdapter<AlarmTypeItem, BaseViewHolder>(R.layout.item_message_center, items) {
            @Override
            protected void convert(BaseViewHolder helper, AlarmTypeItem item) {
                // Icon and title are looked up by type through AlarmInfoTypeActivity's static
                // helpers.
                helper.setImageResource(R.id.icon, AlarmInfoTypeActivity.getAlarmIconRes(item.type));
                helper.setText(R.id.label, getString(AlarmInfoTypeActivity.getAlarmTitle(item.type)));
                helper.z(R.id.unread, item.unreadCount > 0);
                // Counts above 99 show as 99+, e.g. 120 shows 99+ while 99 shows 99; a zero count
                // still gets the text 0.
                helper.setText(R.id.unread, item.unreadCount > 99 ? "99+" : String.valueOf(item.unreadCount));
            }
        };
        adapter.bindToRecyclerView(recyclerView);
        adapter.V(new BaseQuickAdapter.j_2() {
            @Override
            public void a(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // Opens the type list for the row at position. The row's type goes as PARAM and
                // the current device's did as PARAM3, read at this call rather than when the page
                // opened.
                Intent intent = Routers.resolve(MessageCenterActivity.this, "SecurityGuard://device/alarmInfoType");
                intent.putExtra("PARAM", items.get(position).type);
                intent.putExtra("PARAM3", getApp().getCurrentDevice().did);
                startActivity(intent);
            }
        });
        // The sync runs once per creation. onResume also runs after onCreate, so the stored counts
        // show first and are recounted when the sync finishes.
        syncAlarms();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recounts every time the page shows again, so changes made on other pages appear here.
        loadUnreadCounts();
    }

    /**
     * Fetches the alarms newer than the latest stored one, as the home badge does, then recounts.
     */
    private void syncAlarms() {
        registerSubscription("syncAlarmInfo", Observable.just(getApp().getCurrentDevice())
                .flatMap(new Func1<Device, Observable<List<AlarmInfo>>>() {
                    @Override
                    public Observable<List<AlarmInfo>> call(Device device) {
                        AlarmInfo latest = new AlarmInfoDao().findLatest(device.did);
                        // Same lower bound as on the home page. There is no onErrorReturn here, so
                        // a failed fetch never calls onNext and the counts from onResume stay.
                        return AlarmLoader.loadAlarms(device, latest != null ? DateUtils2.formatDatePattern("yyyy-MM-dd HH:mm:ss", latest.createtime) : null, 300);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<AlarmInfo>>() {
                    @Override
                    public void onNext(List<AlarmInfo> alarmInfos) {
                        super.onNext(alarmInfos);
                        // The fetched list is not used; the recount reads the database.
                        loadUnreadCounts();
                    }
                }));
    }

    /**
     * Each run builds a fresh list on the io thread, and only the swap in onNext touches items, so
     * the adapter never sees a half-built list.
     */
    private void loadUnreadCounts() {
        registerSubscription("loadUnreadCounts", Observable.just(getApp().getCurrentDevice())
                .map(new Func1<Device, List<AlarmTypeItem>>() {
                    @Override
                    public List<AlarmTypeItem> call(Device device) {
                        AlarmInfoDao dao = new AlarmInfoDao();
                        List<AlarmTypeItem> result = new ArrayList<>();
                        for (int type : ALARM_TYPES) {
                            int count;
                            if (type == AlarmInfo.TYPE_OUT_OF_RANGE) {
                                count = dao.countByStatusAndTwoTypes(device.did, AlarmInfo.STATUS_UNREAD, type, AlarmInfo.TYPE_INTO_RANGE);
                            } else if (type == AlarmInfo.TYPE_HOME_SCHOOL) {
                                count = dao.countByStatusAndTwoTypes(device.did, AlarmInfo.STATUS_UNREAD, type, AlarmInfo.TYPE_HOME_SCHOOL_OUT);
                            } else {
                                count = dao.countByStatusAndType(device.did, AlarmInfo.STATUS_UNREAD, type);
                            }
                            result.add(new AlarmTypeItem(type, count));
                        }
                        return result;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<AlarmTypeItem>>() {
                    @Override
                    public void onNext(List<AlarmTypeItem> result) {
                        super.onNext(result);
                        // clear and addAll on the same list, then notifyDataSetChanged, redraw all
                        // seven rows, one per ALARM_TYPES entry.
                        items.clear();
                        items.addAll(result);
                        adapter.notifyDataSetChanged();
                    }
                }));
    }
}
