/*
 * Fetches the current device's own card and its list of card friends and passes both to
 * DeviceCardView. onCreate starts both requests. Each runs on the io scheduler and reports on the
 * main thread, so the two callbacks are not ordered against each other. loadCardFriends is public
 * and can be run again on its own, for example from pull-to-refresh.
 */
package com.lanlerio.aqsh.ui.fun.newfriends.action;

import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.ui.fun.newfriends.view.DeviceCardView;
import com.lanlerio.securitysdk.response.CardFriendsResponse;
import com.lanlerio.securitysdk.response.CardInfoResponse;

import app.api.ApiClient;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CardFriendsPresenter extends BaseAction<DeviceCardView> {


    public CardFriendsPresenter(DeviceCardView view) {
        super(view);
    }

    private void loadCardInfo() {
        registerSubscription("findCardInfo", ApiClient.getCardInfo(mView.getApp().getCurrentDevice().did, mView.getApp().getCurrentDevice().didId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new NetworkSubscriber<CardInfoResponse>(mView) {
            @Override
            public void onNext(CardInfoResponse cardInfoResponse) {
                // A status other than 1 passes null, which the view treats as a missing card.
                if (cardInfoResponse.status == 1) {
                    mView.showDeviceCard(cardInfoResponse.card_info);
                } else {
                    mView.showDeviceCard(null);
                }
            }
        }));
    }


    public void loadCardFriends() {
        registerSubscription("findCardFriends", ApiClient.getCardFriends(mView.getApp().getCurrentDevice().did, mView.getApp().getCurrentDevice().didId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new NetworkSubscriber<CardFriendsResponse>(mView) {
            @Override
            public void onNext(CardFriendsResponse cardFriendsResponse) {
                // A failed status, a null list or an empty list all become null, which the view
                // shows as the empty state.
                if (cardFriendsResponse.status == 1 && cardFriendsResponse.friend_card_list != null && cardFriendsResponse.friend_card_list.size() > 0) {
                    mView.showDeviceCards(cardFriendsResponse.friend_card_list);
                } else {
                    mView.showDeviceCards(null);
                }
            }
        }));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        loadCardInfo();
        loadCardFriends();
    }
}
