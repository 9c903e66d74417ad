/*
 * Presenter for adding a new entry. It asks a device to scan through a command built by
 * CommandUrls.buildCommandD127, parses the reply into candidate entries, and then submits the
 * chosen one with a nickname. When the submit succeeds, the entry is also saved locally with the
 * server-assigned number and the chosen icon position, and the view is told to show its empty
 * state.
 */
package com.lanlerio.aqsh.ui.fun.jxsh.action;

import android.text.TextUtils;

import com.lanlerio.aqsh.data.dao.JxshEntryDao;
import com.lanlerio.aqsh.data.entity.JxshEntry;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.ui.fun.jxsh.contract.SetNewWifiPresenter;
import com.lanlerio.aqsh.ui.fun.jxsh.contract.SetNewWifiView;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.FindJxshResponse;
import com.lanlerio.securitysdk.response.FindSelectionWifiResponse;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import app.api.ApiClient;
import app.command.CommandUrls;

public class JxshSearchPresenter extends BaseAction<SetNewWifiView> implements SetNewWifiPresenter {

    public JxshSearchPresenter(SetNewWifiView view) {
        super(view);
    }

    @Override
    public void searchWifi(String did) {
        // A null or empty did falls back to the current device's did.
        final String cmd = CommandUrls.buildCommandD127(TextUtils.isEmpty(did) ? mView.getApp().getCurrentDevice().did : did);
        mView.showLoadingDialog(R.string.searching);
        registerSubscription("findWifiInfo",
                ApiClient.getSelectionWifi(cmd).map(new Func1<FindSelectionWifiResponse, List<JxshEntry>>() {
                    @Override
                    public List<JxshEntry> call(FindSelectionWifiResponse response) {
                        List<JxshEntry> wifis = new ArrayList<>();
                        // Only code 200 is parsed, and any other code yields an empty list that
                        // still reaches onNext and shows the send-success toast. Token 0 is
                        // skipped and token 1 holds the entry count. Each entry then takes two
                        // tokens: a hex-encoded name decoded by StringHelper.hexToString, followed
                        // by the ssid. For a count of 2, entry 0 reads tokens 2 and 3 and entry 1
                        // reads tokens 4 and 5, so the reply needs at least 2 + 2 × count tokens.
                        if (response.code == 200) {
                            List<String> tokens = response.data;
                            if (tokens != null && !tokens.isEmpty()) {
                                // A non-numeric count, or fewer tokens than the count needs,
                                // throws inside map and ends in onError, which passes a null list
                                // and shows the offline toast.
                                int size = Integer.valueOf(tokens.get(1));
                                for (int i = 0; i < size; i++) {
                                    JxshEntry wifi = new JxshEntry();
                                    wifi.name = StringHelper.hexToString(tokens.get(i * 2 + 2));
                                    wifi.ssid = tokens.get(i * 2 + 3);
                                    wifis.add(wifi);
                                }
                            }
                        }
                        return wifis;
                    }
                })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new BaseSubscriber<List<JxshEntry>>() {
            @Override
            public void onNext(List<JxshEntry> wifiList) {
                super.onNext(wifiList);
                mView.showWifiList(wifiList);
                mView.showShortToast(R.string.send_success);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mView.showWifiList(null);
                mView.showShortToast(R.string.device_off_online);
            }
        }));
    }

    @Override
    public void setWifi(final String did, final JxshEntry entry, final String nickname, final int iconPosition) {
        mView.showLoadingDialog(R.string.committing);
        registerSubscription("addJxshInfo",
                ApiClient.addJxshInfo(did, entry.name, entry.ssid, nickname)
                .map(new Func1<FindJxshResponse, Boolean>() {
                    @Override
                    public Boolean call(FindJxshResponse response) {
                        // This runs on the IO thread, so the local save happens off the main
                        // thread. The new entry shadows the parameter and keeps only did, user id,
                        // the server's num, the nickname and the icon position, without the
                        // scanned name or ssid.
                        if(response.status == 1) {
                            JxshEntry entry = new JxshEntry();
                            entry.did = did;
                            entry.userId = mView.getApp().getCurrentUser().userId;
                            entry.num = response.num;
                            entry.nick_name = nickname;
                            entry.iconPosition = iconPosition;
                            JxshEntryDao dao = new JxshEntryDao();
                            dao.save(entry);
                            return true;
                        }else
                            return false;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean success) {
                        super.onNext(success);
                        if(success) {
                            mView.showShortToast(R.string.commit_success);
                            mView.showEmpty();
                        }else {
                            mView.showShortToast(R.string.commit_fail);
                        }
                    }

                    // Failures here show the no-network message, unlike scan errors, which show
                    // the device-offline message.
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mView.showShortToast(R.string.no_net_connected);
                    }
                }));
    }
}
