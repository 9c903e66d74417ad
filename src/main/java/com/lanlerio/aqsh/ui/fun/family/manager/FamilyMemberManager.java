/*
 * Loads a device's family members from a local cache or from the server, keeps the cache in step
 * with server results, and reports every outcome as a FamilyMemberEvent instead of returning it.
 * Each request runs its mapping step on the IO scheduler and delivers on the main thread. Requests
 * are tracked under a fixed string key, so starting one cancels any earlier request still pending
 * under the same key. loadFamilyInfo falls back to fetchFamilyInfo when reading the cache fails,
 * and both put the type-1 entry first.
 */
package com.lanlerio.aqsh.ui.fun.family.manager;

import android.text.TextUtils;

import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.FamilyMemberEntry;
import com.lanlerio.aqsh.data.dao.FamilyMemberDao;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.securitysdk.response.FamilyMemberResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.api.ApiClient;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class FamilyMemberManager {

    /**
     * Created lazily on the first getInstance call and then shared by every caller.
     */
    private static FamilyMemberManager instance;

    private FamilyMemberManager() {
        if (familyDao == null) {
            familyDao = new FamilyMemberDao();
        }
    }

    public static FamilyMemberManager getInstance() {
        if (instance == null) {
            instance = new FamilyMemberManager();
        }
        return instance;
    }

    private final CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * 防重复提交
     */
    private final Map<String, Subscription> pendingSubscriptions = new HashMap<String, Subscription>();

    private FamilyMemberDao familyDao;

    /**
     * Replaces any earlier request under the same key: removing it from the composite subscription
     * unsubscribes it, so only the newest request for a key delivers results.
     */
    private void addSubscription(String key, Subscription subscription) {
        removeSubscription(key);
        pendingSubscriptions.put(key, subscription);
        subscriptions.add(subscription);
    }

    private void removeSubscription(String key) {
        Subscription subscription = pendingSubscriptions.get(key);
        subscriptions.remove(subscription);
        pendingSubscriptions.remove(key);
    }

    /**
     * 删除
     */
    public void deleteMember(final FamilyMemberEntry member) {
        // Success is judged only by status 1; both a rejected response and a transport error post
        // a failed update carrying the same member object that was passed in.
        addSubscription("deleteAccount", ApiClient.updateSettingTime(member.user_id, member.did, 4)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        if (response.status == 1) {
                            FamilyMemberEvent.postMemberUpdate(true, member);
                        } else {
                            FamilyMemberEvent.postMemberUpdate(false, member);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        FamilyMemberEvent.postMemberUpdate(false, member);
                    }
                }));
    }

    public void fetchFamilyInfo(final String did) {
        String tmpDid = did;
        // An empty or null did falls back to the currently selected device.
        if (TextUtils.isEmpty(tmpDid)) {
            tmpDid = AQSHApplication.getInstance().getCurrentDevice().did;
        }

        final long userID = AQSHApplication.getInstance().getCurrentUser().userId;
        // Final copy of the resolved did for use inside the mapping callback, since tmpDid is
        // reassigned above.
        final String requestDid = tmpDid;

        addSubscription("findDeviceFamilyInfo",
                ApiClient.getFamilyMembers(userID, tmpDid, "KHDIW")
                        .map(new Func1<FamilyMemberResponse, List<FamilyMemberEntry>>() {
                            @Override
                            public List<FamilyMemberEntry> call(FamilyMemberResponse response) {
                                List<FamilyMemberEntry> data = new ArrayList<FamilyMemberEntry>();
                                // A status other than 1 yields an empty list, which is still
                                // posted as a normal result.
                                if (response.status == 1) {
                                    if (response.data != null && !response.data.isEmpty()) {
                                        FamilyMemberEntry entry;
                                        for (int i = 0; i < response.data.size(); i++) {
                                            entry = response.data.get(i);

                                            // 添加到列表中，主账号放在第一个
                                            if (entry.type == 1) {
                                                entry.isMainManger = entry.user_id == userID;
                                                data.add(0, entry);
                                            } else {
                                                entry.isMainManger = false;
                                                data.add(entry);
                                            }
                                        }

                                        // The cache is replaced only when the server returned at
                                        // least one entry, so an empty server list leaves older
                                        // cached rows untouched.
                                        if (familyDao == null) {
                                            familyDao = new FamilyMemberDao();
                                        }
                                        familyDao.deleteByUserAndDid(userID, requestDid);
                                        familyDao.saveAll(data);
                                    }
                                }

                                return data;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<List<FamilyMemberEntry>>() {
                            @Override
                            public void onNext(List<FamilyMemberEntry> response) {
                                super.onNext(response);
                                FamilyMemberEvent.postMemberList(response);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // Null, not an empty list, marks a failed fetch for list
                                // subscribers.
                                FamilyMemberEvent.postMemberList(null);
                            }
                        }));
    }

    public void loadFamilyInfo(final long userID, final String did) {
        // Uses a different key from fetchFamilyInfo, so a cache read and a server fetch can be
        // pending at the same time without cancelling each other.
        addSubscription("queryDeviceFamilyInfo", Observable.just(did)
                .map(new Func1<String, List<FamilyMemberEntry>>() {
                    @Override
                    public List<FamilyMemberEntry> call(String s) {
                        List<FamilyMemberEntry> data = new ArrayList<FamilyMemberEntry>();

                        if (familyDao == null) {
                            familyDao = new FamilyMemberDao();
                        }

                        // Runs on the IO scheduler because subscribeOn applies to this mapping
                        // step.
                        List<FamilyMemberEntry> tmp = familyDao.findByUserAndDid(userID, s);
                        if (tmp != null && !tmp.isEmpty()) {
                            FamilyMemberEntry entry;
                            for (int i = 0; i < tmp.size(); i++) {
                                entry = tmp.get(i);
                                // Same ordering and main-manager rule as fetchFamilyInfo, here
                                // checked against the userID argument rather than the current
                                // user.
                                if (entry.type == 1) {
                                    entry.isMainManger = entry.user_id == userID;
                                    data.add(0, entry);
                                } else {
                                    entry.isMainManger = false;
                                    data.add(entry);
                                }
                            }
                        }

                        // An empty cache posts an empty list and does not trigger a server fetch.
                        return data;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<FamilyMemberEntry>>() {
                    @Override
                    public void onNext(List<FamilyMemberEntry> familyMemberEntries) {
                        super.onNext(familyMemberEntries);
                        FamilyMemberEvent.postMemberList(familyMemberEntries);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Only a failed cache read reaches the server; the original did is passed
                        // on, so an empty value is resolved to the current device there.
                        FamilyMemberManager.this.fetchFamilyInfo(did);
                    }
                }));
    }
}
