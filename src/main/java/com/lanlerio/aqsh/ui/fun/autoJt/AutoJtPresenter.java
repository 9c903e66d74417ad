/*
 * Loads and saves one device's auto-Jt setting and its contact list for an AutoJtView. onCreate
 * first fetches the setting through loadAutoJtSet. The view's showAutoJtSet then calls back into
 * loadTelBooks, so contacts are always requested after a settings load. loadTelBooks picks its
 * source from the view's isAutoJtEnabled answer: local contacts from ContactDao, or the server
 * phone book. All requests run on the io scheduler and report to the view on the main thread. Each
 * request is registered under a fixed name through registerSubscription.
 */
package com.lanlerio.aqsh.ui.fun.autoJt;

import android.text.TextUtils;

import app.api.ApiClient;
import app.rx.action.AbstractResponseAction;
import app.rx.action.DetailedResponseStatusHandler;
import app.rx.action.EmptyErrorAction;
import app.rx.action.ErrorHandlerAction;
import app.rx.action.MappingFunc;
import app.rx.action.ResponseStatusHandler;

import com.lanlerio.aqsh.advertise.ContactDao;
import com.lanlerio.aqsh.data.entity.Contact;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.TelBookX;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.AutoJtSetResponse;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.securitysdk.response.FindTelbookXInfoResponse;
import com.lanlerio.util.log.LogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AutoJtPresenter extends BaseAction<AutoJtView> {

    public AutoJtPresenter(AutoJtView view) {
        super(view);
    }

    public void loadAutoJtSet() {
        User user = mView.getApp().getCurrentUser();
        Device device = mView.getApp().getCurrentDevice();
        // The current user and device are read when the call is made, so the result belongs to
        // whichever device is current at that moment.
        registerSubscription("findAutoJtSet", ApiClient.getAutoJtSettings(user.userId, user.loginname, device.did)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DetailedResponseStatusHandler<AutoJtSetResponse>(mView) {
                    @Override
                    public void accept(AutoJtSetResponse response) {
                        super.accept(response);
                        // Only a response with status 1 and non-null data is read; its tels string
                        // is passed to the view unparsed.
                        if (response != null && response.status == 1 && response.data != null) {
                            // A status of 0 means auto answer is switched off
                            AutoJtPresenter.this.mView.showAutoJtSet(response.data.status == 0, response.data.tels);
                        } else {
                            // A failed status or missing data is shown as "disabled with no
                            // numbers", the same as a thrown error below, so the screen always
                            // leaves its refreshing state.
                            AutoJtPresenter.this.mView.showAutoJtSet(true, null);
                        }
                    }
                }, new EmptyErrorAction() {
                    @Override
                    public void call(Throwable throwable) {
                        super.call(throwable);
                        AutoJtPresenter.this.mView.showAutoJtSet(true, null);
                    }
                }));
    }

    public void loadTelBooks(Device device, int maxNum) {
        // The flag comes from the view's device-model check, not from the saved setting; false
        // loads local contacts, true loads the server phone book.
        boolean autoJtEnabled = mView.isAutoJtEnabled();
        if (!autoJtEnabled) {
            LogHelper.info("不带头像电话本查询");
            // The trailing 1 and maxNum are handed to ContactDao unchanged; maxNum is the
            // model-dependent limit computed by the activity.
            registerSubscription("findPhoneBook", ContactDao.loadContacts(device.did, device.didId, maxNum, 1).map(new MappingFunc<List<Contact>, List<TelBookX>>() {
                @Override
                public List<TelBookX> transform(List<Contact> unBindContacts) {
                    // A null contact list maps to null, which the view treats as an empty list.
                    List<TelBookX> telBookXES = null;
                    if (unBindContacts != null) {
                        telBookXES = new ArrayList<>(unBindContacts.size());
                        for (Contact unBindContact : unBindContacts) {
                            // Contacts missing a name or a phone are skipped; for three contacts
                            // where one has an empty phone, two entries are produced.
                            if (!TextUtils.isEmpty(unBindContact.name) && !TextUtils.isEmpty(unBindContact.phone)) {
                                TelBookX telBookX = new TelBookX();
                                // Only did, name and tel are copied, so path_type stays 0 and the
                                // activity loads the icon from path, which is unset here.
                                telBookX.did = unBindContact.did;
                                telBookX.name = unBindContact.name;
                                telBookX.tel = unBindContact.phone;
                                telBookXES.add(telBookX);
                            }
                        }
                    }
                    return telBookXES;
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new AbstractResponseAction<List<TelBookX>>() {
                        @Override
                        public void accept(List<TelBookX> telBookXES) {
                            AutoJtPresenter.this.mView.showTelBooks(telBookXES);
                        }
                    }, new EmptyErrorAction() {
                        @Override
                        public void call(Throwable throwable) {
                            super.call(throwable);
                            AutoJtPresenter.this.mView.showTelBooks(null);
                        }
                    }));
        } else {
            LogHelper.info("带头像电话本查询");
            registerSubscription("findTelBookX", ApiClient.getTelBookInfo(device.didId, device.did)
                    .map(new MappingFunc<FindTelbookXInfoResponse, List<TelBookX>>() {
                        @Override
                        public List<TelBookX> transform(FindTelbookXInfoResponse findTelbookXInfoResponse) {
                            // Any status other than 1 yields null, so the view clears its list
                            // instead of showing stale entries.
                            if (findTelbookXInfoResponse.status == 1) {
                                List<TelBookX> data = findTelbookXInfoResponse.data;
                                if (data != null){
                                    // The server list is sorted in place, ascending by snum; snum
                                    // values 3, 1, 2 come out as 1, 2, 3.
                                    Collections.sort(data, new Comparator<TelBookX>() {
                                        @Override
                                        public int compare(TelBookX o1, TelBookX o2) {
                                            return o1.snum - o2.snum;
                                        }
                                    });
                                }
                                return data;
                            }
                            return null;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new AbstractResponseAction<List<TelBookX>>() {
                        @Override
                        public void accept(List<TelBookX> telBookXES) {
                            AutoJtPresenter.this.mView.showTelBooks(telBookXES);
                        }
                    }, new EmptyErrorAction() {
                        @Override
                        public void call(Throwable throwable) {
                            super.call(throwable);
                            AutoJtPresenter.this.mView.showTelBooks(null);
                        }
                    }));
        }
    }

    /**
     * autoJt is 1 when the switch is on and 0 when it is off; jtTelStr is a comma-joined number
     * list or null.
     */
    public void saveAutoJtSet(final int autoJt, final String jtTelStr) {
        User user = mView.getApp().getCurrentUser();
        Device device = mView.getApp().getCurrentDevice();
        // The loading dialog is shown before the request is sent.
        mView.showLoadingDialog();
        registerSubscription("saveAutoJtSet", ApiClient.saveDeviceItem(user.userId, user.loginname, device.did, autoJt, jtTelStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseStatusHandler<BaseResponse>(mView) {
                    @Override
                    public void accept(BaseResponse baseResponse) {
                        super.accept(baseResponse);
                        // Only status 1 gives a toast and a status update; other outcomes go to
                        // ResponseStatusHandler and ErrorHandlerAction.
                        if (baseResponse != null && baseResponse.status == 1) {
                            AutoJtPresenter.this.mView.showShortToast(R.string.set_success);
                            // autoJt 0 passes true, which hides the number list; autoJt 1 shows
                            // it.
                            AutoJtPresenter.this.mView.showStatus(autoJt == 0);
                        }
                    }
                }, new ErrorHandlerAction(mView)));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        loadAutoJtSet();
    }
}
