/*
 * Builds the current device's interaction history, grouped by month, from pages of the local
 * database plus newer records fetched from the server. shownEntries is the flat list. Its first
 * item sets the start time of the server query, and its last item is the cursor for the next local
 * page. The view's getInteractEntries list holds the month groups, and both methods edit its first
 * or last group so they stay in step with shownEntries. loadInteractList(true) runs on create and,
 * after the first local page, calls loadInteractListFromServer. That method removes duplicates
 * against cachedEntries, prepends the new records and saves them.
 */
package com.lanlerio.aqsh.ui.fun.newfriends.action;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.InteractChildEntry;
import com.lanlerio.aqsh.data.entity.InteractEntry;
import com.lanlerio.aqsh.data.dao.InteractChildDao;
import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.ui.fun.newfriends.view.InteractView;
import com.lanlerio.securitysdk.response.InteractResponse;
import com.lanlerio.util.DateUtils2;
import com.lanlerio.util.log.LogHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.api.ApiClient;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class InteractPresenter extends BaseAction<InteractView> {

    private InteractChildDao interactStore;

    /**
     * Every entry loaded so far, in display order. Local pages are appended at the end and server
     * records are inserted at the front.
     */
    private List<InteractChildEntry> shownEntries = new ArrayList<>();

    /**
     * Unflagged rows read from the database for this device. They are used only to find duplicates
     * of incoming server records.
     */
    private List<InteractChildEntry> cachedEntries = new ArrayList<>();

    public InteractPresenter(InteractView view) {
        super(view);
        if (interactStore == null) {
            interactStore = new InteractChildDao();
        }
    }

    /**
     * 新交互信息和缓存中交互表中该设备的交互信息可能重复。需要删除缓存中已存在的 交互信息。
     *
     * @param serverInteractDataList 服务器返回的交互信息
     */
    private void removeDuplicateEntries(List<InteractChildEntry> serverInteractDataList) {
        // Only server entries with flag 0 are checked. A cached entry matches when type and rdid
        // are equal and c_time falls on the same day.
        for (InteractChildEntry serverEntry : serverInteractDataList) {
            if (serverEntry.flag == 0) {
                for (InteractChildEntry cacheEntry : cachedEntries) {
                    if (serverEntry.type == cacheEntry.type && serverEntry.rdid.equals(cacheEntry.rdid) && DateUtils2.isSameDayDates(serverEntry.c_time, cacheEntry.c_time)) {
                        // The matching row is deleted, then the first shown child with the same
                        // type, rdid, flag and day is removed from each month group. The break
                        // right after remove ends the for-each loop before it advances over the
                        // changed list. The outer break limits each server entry to one cached
                        // match.
                        interactStore.delete(cacheEntry);
                        LogHelper.debug("Nordvik InteractAction 删除数据库中重复的微聊互动信息 cacheEntry = " + cacheEntry.toString());
                        for (InteractEntry showEntry : mView.getInteractEntries()) {
                            for (InteractChildEntry childEntry : showEntry.datas) {
                                if (childEntry.type == cacheEntry.type && childEntry.rdid.equals(cacheEntry.rdid)
                                        && childEntry.flag == cacheEntry.flag
                                        && DateUtils2.isSameDayDates(childEntry.c_time, cacheEntry.c_time)) {
                                    showEntry.datas.remove(childEntry);
                                    LogHelper.debug("Nordvik 已展示互动明细列表中，删除数据库中重复的微聊互动信息 showEntry = " + cacheEntry.toString());
                                    break;
                                }
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * 从数据库中，查询所有的微聊的互动信息，用于去重操作。
     */
    private void loadCachedEntries() {
        // Runs asynchronously and fills cachedEntries on the main thread when the query finishes.
        // The server request started right after it by loadInteractListFromServer is not ordered
        // against it.
        Observable<String> cacheObservable = Observable.just(mView.getApp().getCurrentDevice().did);
        registerSubscription("queryAllInteractWeChatInfo", cacheObservable.map(new Func1<String, List<InteractChildEntry>>() {
            @Override
            public List<InteractChildEntry> call(String did) {
                return interactStore.findUnflagged(did);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new NetworkSubscriber<List<InteractChildEntry>>(mView) {
            @Override
            public void onNext(List<InteractChildEntry> dbEntries) {
                cachedEntries.clear();
                cachedEntries.addAll(dbEntries);
            }
        }));
    }

    /**
     * With isRefresh false, the page starts before the last shown c_time. A refresh passes a null
     * cursor and then also queries the server.
     */
    public void loadInteractList(boolean isRefresh) {
        Date lastTime = null;
        if (!isRefresh) {
            if (shownEntries.size() > 0) {
                lastTime = shownEntries.get(shownEntries.size() - 1).c_time;
            }
        }
        final Date pageTime = lastTime;
        //最终查询到的数据源
        Observable<Device> observable = Observable.just(mView.getApp().getCurrentDevice());
        //查询数据
        registerSubscription("findInteractListFormLocal", observable.map(new Func1<Device, List<InteractChildEntry>>() {
            @Override
            public List<InteractChildEntry> call(Device device) {
                return interactStore.findPageBefore(device.did, pageTime);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map(new Func1<List<InteractChildEntry>, Integer>() {
            @Override
            public Integer call(List<InteractChildEntry> datas) {

                if (datas != null && datas.size() > 0) {
                    InteractEntry temp = null;
                    String month = "";
                    // The last shown group is taken out and reopened so that older entries of the
                    // same month join it. If the page has months M, M, N and the last group is M,
                    // the two M entries join it, N starts a new group, and M is added back when N
                    // begins.
                    if (shownEntries.size() > 0 && mView.getInteractEntries().size() > 0) {
                        temp = mView.getInteractEntries().get(mView.getInteractEntries().size() - 1);
                        month = temp.date;
                        mView.getInteractEntries().remove(temp);
                    }

                    shownEntries.addAll(datas);
                    for (int i = 0; i < datas.size(); i++) {
                        InteractChildEntry entry = datas.get(i);
                        String date = DateUtils2.getMonthString(DateUtils2.addTimeZoneOffset(entry.c_time));
                        if (!month.equals(date)) {
                            if (temp != null) {
                                mView.getInteractEntries().add(temp);//把之前上一个月的数据加进去
                            }

                            temp = new InteractEntry();
                            temp.datas = new ArrayList<>();
                            temp.date = date;
                            temp.datas.add(entry);

                            // The final entry has no later one to close its group, so the group is
                            // added here.
                            if (i == datas.size() - 1) {
                                mView.getInteractEntries().add(temp);
                            }

                            month = date;
                        } else {
                            temp.datas.add(entry);
                            if (i == datas.size() - 1) {
                                mView.getInteractEntries().add(temp);
                            }
                        }
                    }
                } else {
                    //这种情况是表示上拉加载，没有新数据了的情况
                    mView.refreshList();
                }
                // Called after the local page is in place, so the server start time comes from the
                // newest record already shown.
                if (isRefresh) {
                    loadInteractListFromServer();
                }
                return 1;
            }
        }).subscribe(new NetworkSubscriber<Integer>(mView) {
            @Override
            public void onNext(Integer integer) {
                mView.showContent();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mView.showContent();
            }
        }));
    }

    public void loadInteractListFromServer() {
        loadCachedEntries();
        String startTime = null;
        // With nothing shown, startTime stays null and is passed to getInteract as null.
        if (shownEntries != null && shownEntries.size() > 0) {
            InteractChildEntry topEntry = shownEntries.get(0);
            if (topEntry != null) {
                startTime = DateUtils2.formatDate("yyyy-MM-dd HH:mm:ss", topEntry.c_time);
            }
        }
        registerSubscription("findInteractListFormServer", ApiClient.getInteract(mView.getApp().getCurrentDevice().did, startTime).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new NetworkSubscriber<InteractResponse>(mView) {
            @Override
            public void onNext(InteractResponse interactResponse) {
                // A failed status or an empty payload only restores the content view and leaves
                // the list and the database unchanged.
                if (interactResponse.status != 1 || interactResponse.data == null || interactResponse.data.size() <= 0) {
                    mView.showContent();
                    return;
                }

                removeDuplicateEntries(interactResponse.data);

                InteractEntry temp = null;
                String month = "";
                // The first shown group is reopened so that new records of the same month merge
                // into it, mirroring the paging code but at the front.
                if (shownEntries.size() > 0 && mView.getInteractEntries().size() > 0) {
                    temp = mView.getInteractEntries().get(0);
                    month = temp.date;
                    mView.getInteractEntries().remove(temp);
                }

                shownEntries.addAll(0, interactResponse.data);
                int size = interactResponse.data.size();

                Device device = mView.getApp().getCurrentDevice();
                // Walking backwards while inserting at index 0 keeps the server's order in both
                // the groups and their children. Each entry also gets the device did before being
                // saved.
                for (int i = size - 1; i >= 0; i--) {//逆序处理
                    InteractChildEntry entry = interactResponse.data.get(i);
                    entry.did = device.did;
                    String date = DateUtils2.getMonthString(DateUtils2.addTimeZoneOffset(entry.c_time));
                    if (!month.equals(date)) {
                        if (temp != null) {
                            mView.getInteractEntries().add(0, temp);//把之前上一个月的数据加进去
                        }

                        temp = new InteractEntry();
                        temp.datas = new ArrayList<>();
                        temp.date = date;
                        temp.datas.add(0, entry);

                        if (i == 0) {
                            mView.getInteractEntries().add(0, temp);
                        }

                        month = date;
                    } else {
                        temp.datas.add(0, entry);
                        if (i == 0) {
                            mView.getInteractEntries().add(0, temp);
                        }
                    }
                }

                // Saved after the grouping loop, because that loop is what sets did on each entry.
                interactStore.saveAll(interactResponse.data);
                LogHelper.info("插入数据库成功");
                mView.showContent();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mView.showContent();
            }
        }));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The first load is a refresh, so a local page is shown first and then updated from the
        // server.
        loadInteractList(true);
    }
}
