/*
 * Loads the current device's friends into a list shared with a FriendsAdapter, and deletes one
 * after the user confirms. onCreate must run first: it builds the adapter over the same list that
 * the load and delete callbacks change, and those callbacks then refresh it. A delete goes through
 * a pair request. On success the entry is dropped and both the current device and the removed
 * friend's device are sent a command, by a base command URL first and by a second API call if that
 * fails. When the list ends up empty, a web view takes its place.
 */
package com.lanlerio.aqsh.h.b.friends.presenter;

import android.text.TextUtils;
import android.view.View;

import com.lanlerio.aqsh.data.bean.Friend;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.h.b.friends.adapter.FriendsAdapter;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.ui.common.dialog.AlertDialogBuilder;
import com.lanlerio.aqsh.ui.fun.friends.view.FriendsActivity;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseCmdResponse;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.securitysdk.response.FindFriendsResponse;

import app.api.ApiClient;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FriendsPresenter extends BaseAction<FriendsActivity> implements FriendsAdapter.OnFriendDeleteListener {
    /**
     * Shared with the adapter and changed only in the main-thread response callbacks.
     */
    private final List<Friend> friends = new ArrayList<>();
    private FriendsAdapter adapter;

    public FriendsPresenter(FriendsActivity view) {
        super(view);
    }

    @Override
    public void onDeleteClicked(final Friend friend) {
        // delete_friend_tips is a format string whose one argument is the friend's did.
        String message = String.format(mView.getContext().getString(R.string.delete_friend_tips), friend.did);
        new AlertDialogBuilder(mView.getContext())
                .build()
                .setMessage(message)
                .setMessageSingleLine(false)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteFriend(friend);
                    }
                })
                .show();
    }

    /**
     * With an empty friendDidId it sends D67; otherwise it sends D76 with friendDidId as param1.
     * There is no observeOn here, and only a plain BaseSubscriber receives the result.
     */
    private void sendFriendCmd(String didId, String friendDidId, String did) {
        Observable<?> responseObservable;

        if (TextUtils.isEmpty(friendDidId)) {
            responseObservable = ApiClient.sendFiveStrings(didId, "D67", null, didId, did);
        } else {
            responseObservable = ApiClient.sendFiveStrings(didId, "D76", "param1=" + friendDidId, didId, did);
        }

        responseObservable
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber());
    }

    private void deleteFriend(final Friend friend) {
        mView.showLoadingDialog();

        // Registered under the key onDeleteClicked; the response is handled on the main thread.
        registerSubscription("onDeleteClicked",
                ApiClient.sendPairRequest(friend.relation_id, mView.getApp().getCurrentDevice().getDid())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<BaseResponse>() {
                            @Override
                            public void onNext(BaseResponse response) {
                                super.onNext(response);
                                mView.showShortToast(response.message);

                                // Status 1 means success; the contains check lets the removal and
                                // the follow-up commands run only while the friend is still
                                // listed.
                                if (response.status == 1 && friends.contains(friend)) {
                                    friends.remove(friend);
                                    adapter.notifyDataSetChanged();

                                    // An empty list swaps to the web view; only loadFriends swaps
                                    // back.
                                    if (friends.isEmpty()) {
                                        mView.getWebView().setVisibility(View.VISIBLE);
                                        mView.getListView().setVisibility(View.GONE);
                                    }

                                    // Both devices get D67, since friendDidId is null, and each
                                    // uses the current device's didId as whoId.
                                    pingFriendDevice(mView.getApp().getCurrentDevice().getDid(), null, mView.getApp().getCurrentDevice().didId);
                                    pingFriendDevice(friend.did, null, mView.getApp().getCurrentDevice().didId);
                                }
                            }
                        }));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The adapter must exist before loadFriends, whose callback calls it.
        adapter = new FriendsAdapter(mView.getContext(), friends, this);
        mView.getListView().setAdapter(adapter);

        loadFriends();
    }

    private void loadFriends() {
        registerSubscription("findFriends", ApiClient.getFriends(mView.getApp().getCurrentDevice().getDid())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<FindFriendsResponse>() {
                    @Override
                    public void onNext(FindFriendsResponse response) {
                        super.onNext(response);

                        // Cleared before the status check, so a failed response or null data
                        // leaves the list empty and shows the web view.
                        friends.clear();
                        if (response.status == 1 && response.data != null) {
                            friends.addAll(response.data);

                            // Delete buttons show only when newpp is empty; setEditMode also
                            // refreshes the rows.
                            if (TextUtils.isEmpty(response.newpp)) {
                                adapter.setEditMode(true);
                            } else {
                                adapter.setEditMode(false);
                            }
                        }

                        if (friends.isEmpty()) {
                            mView.getWebView().setVisibility(View.VISIBLE);
                            mView.getListView().setVisibility(View.GONE);
                        } else {
                            mView.getWebView().setVisibility(View.GONE);
                            mView.getListView().setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }));
    }

    /**
     * Sends the command to the device; falls back to {@link #sendFriendCmd} when it fails.
     */
    private void pingFriendDevice(final String did, final String friendDidId, final String whoId) {
        String url;

        // A non-empty friendDidId selects D76 with it as param1; otherwise D67 with only dev_id.
        // Example: did X with no friendDidId gives test?dev_id=X&com=D67.
        if (!TextUtils.isEmpty(friendDidId)) {
            url = "test?dev_id=" + did + "&com=D76&param1=" + friendDidId;
        } else {
            url = "test?dev_id=" + did + "&com=D67";
        }

        registerSubscription(ApiClient.sendBaseCommand(url)
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<BaseCmdResponse>() {
                    @Override
                    public void onNext(BaseCmdResponse response) {
                        super.onNext(response);

                        // Any code other than 200 throws, and RxJava passes an exception thrown
                        // from onNext to onError, which runs the fallback.
                        if (response.code != 200) {
                            throw new RuntimeException();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Request failures come here too; the fallback gets the same three values.
                        sendFriendCmd(did, friendDidId, whoId);
                    }
                }));
    }
}
