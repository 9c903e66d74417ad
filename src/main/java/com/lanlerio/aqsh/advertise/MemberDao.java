/*
 * Loads a user's family members from the server and hands the result to a ListCallback on the main
 * thread. A lazily created shared instance exposes loadMembers, which maps the response to a list
 * and runs the request on the io scheduler. It then routes the outcome to onListLoaded or
 * onError2.
 */
package com.lanlerio.aqsh.advertise;

import com.lanlerio.aqsh.callback2.ListCallback;
import com.lanlerio.aqsh.data.entity.NewMemberEntry;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.securitysdk.response.MemberResponse;

import app.api.ApiClient;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 家庭成员dao
 */
public class MemberDao {


    private static MemberDao instance;

    public static MemberDao getInstance(){
        if (null == instance){
            instance = new MemberDao();
        }
        return instance;
    }


    /**
     * 获取家庭成员
     */
    public Subscription loadMembers(final User user, final ListCallback callback){
       // The returned Subscription is the caller's handle to unsubscribe before the result
       // arrives.
       return ApiClient.getMembers(user.getUserId(), user.loginname, 396)
                .map(new Func1<MemberResponse, List<NewMemberEntry>>() {

                    @Override
                    public List<NewMemberEntry> call(MemberResponse response) {
                        // Any status other than 1 yields an empty list, which onNext then reports
                        // as an error.
                        List<NewMemberEntry> list = new ArrayList<>();
                        if (response.status == 1){
                            list.addAll(response.data);
                        }
                        return list;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<NewMemberEntry>>() {

                    @Override
                    public void onNext(List<NewMemberEntry> newMemberEntries) {
                        super.onNext(newMemberEntries);
                        // An empty list goes to onError2 with a null throwable, so a failed status
                        // and an account with no members look the same to callers. onListLoaded
                        // only receives a non-empty list.
                        if (newMemberEntries == null || newMemberEntries.isEmpty()){
                            if (callback != null) {
                                callback.onError2(null);
                            }
                        }else{
                            if (callback != null) {
                                callback.onListLoaded(newMemberEntries);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Stream errors also go to onError2, here with the throwable. Every
                        // callback use is guarded against a null callback.
                        if (callback != null){
                            callback.onError2(e);
                        }
                    }
                });
    }
}
