/*
 * Connects the family member screen to FamilyMemberManager through the event bus. loadMembers asks
 * the manager to fetch members, and subscribeMemberEvents receives the resulting list and update
 * events on the main thread. A list event replaces the view's data, and a successful update
 * removes the member from the local store and from the adapter. Every accepted event and every
 * error closes the dialog and ends with performAction, so the screen redraws.
 */
package com.lanlerio.aqsh.ui.fun.family;

import android.text.TextUtils;

import com.lanlerio.aqsh.event.EventBus;
import com.lanlerio.aqsh.data.entity.FamilyMemberEntry;
import com.lanlerio.aqsh.data.dao.FamilyMemberDao;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.ui.common.core.BaseRefreshAction;
import com.lanlerio.aqsh.ui.fun.family.manager.FamilyMemberEvent;
import com.lanlerio.aqsh.ui.fun.family.manager.FamilyMemberManager;
import com.lanlerio.dawoodwatches.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FamilyMemberPresenter extends BaseRefreshAction<FamilyMemberView> {

    private FamilyMemberDao memberApi;

    FamilyMemberPresenter(FamilyMemberView view) {
        super(view);
        if (memberApi == null) memberApi = new FamilyMemberDao();
    }

    private void deleteMember(FamilyMemberEntry member) {
        if (member != null && memberApi != null) {
            // Removes the local record keyed by the current user's id, the member's user id and
            // the member's device id.
            memberApi.deleteByMainAndUserAndDid(mView.getApp().getCurrentUser().userId, member.user_id, member.did);
        }
    }

    public void loadMembers() {
        // PARAM is the router string parameter; when it is absent or empty, the current device is
        // used instead.
        String did = mView.getIntent().getStringExtra("PARAM");
        if (TextUtils.isEmpty(did)) did = mView.getApp().getCurrentDevice().did;
        // The results arrive later as events rather than as a return value.
        FamilyMemberManager.getInstance().fetchFamilyInfo(did);
    }

    public void subscribeMemberEvents() {
        registerSubscription("registerFindMemberListener",
                EventBus.getInstance().ofType(FamilyMemberEvent.class)
                        .filter(new Func1<FamilyMemberEvent, Boolean>() {
                            @Override
                            public Boolean call(FamilyMemberEvent familyMemberEvent) {
                                // Only list and update events pass this filter; other member
                                // events are ignored by this screen.
                                return familyMemberEvent.code == FamilyMemberEvent.EVENT_MEMBER_LIST
                                        || familyMemberEvent.code == FamilyMemberEvent.EVENT_MEMBER_UPDATE;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<FamilyMemberEvent>() {
                            @Override
                            public void onNext(FamilyMemberEvent event) {
                                super.onNext(event);
                                mView.closeDialog();
                                if (event.code == FamilyMemberEvent.EVENT_MEMBER_LIST) {
                                    mView.setData(event.members);
                                } else if (event.code == FamilyMemberEvent.EVENT_MEMBER_UPDATE) {
                                    if (event.success) {
                                        deleteMember(event.member);
                                        // List.remove matches by equals, and the adapter's list is
                                        // changed before the redraw.
                                        mView.getAdapter().getData().remove(event.member);
                                        mView.performAction();
                                    } else {
                                        mView.showShortToast(R.string.failed);
                                    }
                                }
                                // Runs for every accepted event, including failed updates, so the
                                // refresh indicators always stop.
                                mView.performAction();
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                super.onError(throwable);
                                mView.closeDialog();
                                // An error also closes the dialog and stops the indicators,
                                // keeping the previous list on screen.
                                mView.performAction();
                            }
                        })
        );
    }
}
