/*
 * Loads and sends the device's power on/off schedule through DeviceRepository on an IO thread and
 * delivers results on the main thread. It keeps a two-entry list seeded with defaults, and fetched
 * entries replace members of the same type. That list is what the view receives, also when the
 * fetch fails. modifyItem sends one entry and reports the outcome by toast and through optional
 * success and failure callbacks.
 */
package com.lanlerio.aqsh.ui.fun.onoff;

import com.lanlerio.aqsh.data.entity.OnOffInfo;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.event.Callback2;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.ui.data.DeviceRepository;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

class OnOffPresenter extends BaseAction<OnOffView> implements OnOffAction {

    /**
     * Always holds the two entries from the constructor or their replacements, one per type; after
     * construction entries are only swapped, never added or removed.
     */
    private List<OnOffInfo> items = new ArrayList<>(2);

    OnOffPresenter(OnOffView iView) {
        super(iView);

        // Defaults: power off at 23:00, power on at 07:00
        OnOffInfo info = new OnOffInfo();
        info.status = 0;
        info.hour = 23;
        info.mint = 0;
        info.num = 0;
        info.type = 1;
        info.week = "1111111";
        items.add(info);

        OnOffInfo info1 = new OnOffInfo();
        info1.status = 0;
        info1.hour = 7;
        info1.mint = 0;
        info1.num = 0;
        info1.type = 0;
        info1.week = "1111111";
        items.add(info1);
    }

    /**
     * Swaps the fetched entry into the first slot with the same type, and an entry whose type
     * matches none is dropped; e.g. a fetched type 1 replaces the 23:00 default.
     */
    private void replaceItemByType(OnOffInfo info) {
        // Locked because the map step calling this runs on an IO thread.
        synchronized (items) {
            int i = -1;
            for (int j = 0; j < items.size(); j++) {
                if (items.get(j).type == info.type) {
                    i = j;
                    break;
                }
            }

            if (i > -1) {
                items.set(i, info);
            }
        }
    }

    @Override
    public void loadData() {
        registerSubscription(DeviceRepository.getInstance()
                .fetchOnOffInfo(mView.getApp().getCurrentDevice())
                .onErrorReturn(new Func1<Throwable, List<OnOffInfo>>() {
                    @Override
                    public List<OnOffInfo> call(Throwable throwable) {
                        // On a fetch error the current list stands in, so the map below receives
                        // it and each entry replaces itself, leaving it unchanged.
                        return items;
                    }
                }).map(new Func1<List<OnOffInfo>, List<OnOffInfo>>() {
                    @Override
                    public List<OnOffInfo> call(List<OnOffInfo> onOffInfos) {
                        if (onOffInfos != null && !onOffInfos.isEmpty()) {
                            for (int i = 0; i < onOffInfos.size(); i++) {
                                OnOffInfo info = onOffInfos.get(i);
                                replaceItemByType(info);
                            }
                        }
                        // Returns the presenter's list, not the fetched one, so the view always
                        // gets both types in a fixed order.
                        return items;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<OnOffInfo>>() {
                    @Override
                    public void onNext(List<OnOffInfo> onOffInfos) {
                        if (onOffInfos != null && !onOffInfos.isEmpty()) {
                            mView.showOnOffList(onOffInfos);
                        } else {
                            throw null;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Falls back to showing the current entries, so the list is still drawn
                        // and the spinner stops.
                        mView.showOnOffList(items);
                    }
                })
        );
    }

    @Override
    public void modifyItem(OnOffInfo info, final Callback2 ok, final Callback2 error) {
        mView.showLoadingDialog();
        registerSubscription(DeviceRepository.getInstance()
                .modifyOnOffItem(mView.getApp().getCurrentDevice(), info)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);
                        // A status of 1 counts as success; any other value takes the failure path,
                        // the same as an exception.
                        if (baseResponse.status == 1) {
                            mView.showShortToast(R.string.send_successfully);
                            // Both callbacks are optional; the time picker passes null for both.
                            if (ok != null) {
                                ok.call();
                            }
                        } else {
                            mView.showShortToast(R.string.send_failed);
                            if (error != null) {
                                error.call();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mView.showShortToast(R.string.send_failed);
                        if (error != null) {
                            error.call();
                        }
                    }
                })
        );
    }

}
