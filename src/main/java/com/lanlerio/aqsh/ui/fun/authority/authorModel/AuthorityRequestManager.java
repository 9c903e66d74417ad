/*
 * A process-wide singleton that fetches pending authorization entries for the current user and
 * opens the request dialog. Both loads call the same API with a different type byte, keep only
 * entries whose status is 1, and post the result through UserDeviceListEvent tagged 1 or 2.
 * Subscriptions are stored per tag, so starting a load again cancels the earlier one with the same
 * tag.
 */
package com.lanlerio.aqsh.ui.fun.authority.authorModel;

import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.data.entity.UserDeviceInfo;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.events.UserDeviceListEvent;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.securitysdk.response.FindUserDeviceInfoResponse;
import com.lanlerio.util.log.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.api.ApiClient;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class AuthorityRequestManager {
    private static AuthorityRequestManager instance;
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();
    private final Map<String, Subscription> mSubscriptionsMap = new HashMap<>();
    private AccountManagerFragment accountManagerFragment;
    /**
     * The instance is created on the first call, and every later call returns that same instance.
     */
    public static AuthorityRequestManager getInstance(){
        if(instance ==null){
            instance =new AuthorityRequestManager();
        }
        return instance;
    }

    /**
     * Removing the old tag first keeps at most one live subscription per tag;
     * CompositeSubscription.remove unsubscribes the subscription it drops, so an earlier request
     * still in flight is cancelled and never posts.
     */
    private void addSubscription(String tag, Subscription subscription){
        removeSubscription(tag);
        mSubscriptionsMap.put(tag, subscription);
        mSubscriptions.add(subscription);
    }
    private void removeSubscription(String tag){
        mSubscriptions.remove(mSubscriptionsMap.get(tag));
        mSubscriptionsMap.remove(tag);
    }


    public void loadApplyRequests(){
        // The current user is read on the calling thread before the request is made, so a user
        // must already be set.
        User user=AQSHApplication.getInstance().getCurrentUser();
        addSubscription("findApplyAuthorNum", ApiClient.getDeviceInfoByUser(user.userId, user.loginname, (byte) 1)
                .map(new Func1<FindUserDeviceInfoResponse, List<UserDeviceInfo>>() {
                    @Override
                    public List<UserDeviceInfo> call(FindUserDeviceInfoResponse response) {
                       List<UserDeviceInfo> infos=new ArrayList<>();
                        // A response status other than 1, or a null data list, produces an empty
                        // list, and that empty list is still posted; entries with statuses 1, 2, 1
                        // produce a list of two.
                        if(response.status==1&&response.data!=null)
                            for(UserDeviceInfo info:response.data){
                                if(info.status==1)
                                    infos.add(info);
                            }
                        return  infos;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<UserDeviceInfo>>(){
                    @Override
                    public void onNext(List<UserDeviceInfo> infos) {
                        super.onNext(infos);
                        UserDeviceListEvent.sendDeviceList(infos,1);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LogHelper.debug("LiXian =====findApplyAuthorNum==== e "+e.toString());
                    }
                })
        );
    }

    public void loadWaitingRequests(){
        User user=AQSHApplication.getInstance().getCurrentUser();
        addSubscription("findWaitingAuthored", ApiClient.getDeviceInfoByUser(user.userId, user.loginname, (byte) 2)
                .map(new Func1<FindUserDeviceInfoResponse, List<UserDeviceInfo>>() {
                    @Override
                    public List<UserDeviceInfo> call(FindUserDeviceInfoResponse response) {
                        List<UserDeviceInfo> infos=new ArrayList<>();
                        if(response.status==1&&response.data!=null)
                        for(UserDeviceInfo info:response.data){
                            if(info.status==1)
                                infos.add(info);
                        }
                        return infos;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<UserDeviceInfo>>(){
                    @Override
                    public void onNext(List<UserDeviceInfo> infos) {
                        super.onNext(infos);
                        UserDeviceListEvent.sendDeviceList(infos,2);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        UserDeviceListEvent.sendDeviceList(new ArrayList<UserDeviceInfo>(),2);
                    }
                })
        );
    }

    /**
     * A null or empty list, or a missing activity, is ignored. Any dialog this manager opened
     * earlier is dismissed first, so at most one of its own request dialogs is on screen, and the
     * new dialog receives a copy of the list.
     */
    public void showApplyRequests(List<UserDeviceInfo> infos, BaseActivity activity){
        if(infos==null||infos.isEmpty()||activity==null) return;
        if(accountManagerFragment!=null){
            accountManagerFragment.dismiss();
            accountManagerFragment=null;
        }
        accountManagerFragment=AccountManagerFragment.newInstance(infos);
        accountManagerFragment.show(activity.getSupportFragmentManager(),null);
    }
}
