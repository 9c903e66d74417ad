/*
 * Presenter for phone book entries that can carry an avatar image. onDeviceAction reads one stored
 * entry by device id and slot number, ignoring type, and hands it to the view's onTelBookDeleted.
 * onTelBookSaved creates a fresh entry for the device when none is being edited. It then runs
 * TelBookXSubmitFunc, which compresses and uploads; TelBookXResultFunc then updates the same
 * object and stores it. A status of 1 closes the dialog and reports the updated entry; any other
 * status shows the server's message. Work runs on the io scheduler, and results arrive on the main
 * thread.
 */
package com.lanlerio.aqsh.ui.fun.phonebook;

import androidx.annotation.Nullable;

import com.lanlerio.aqsh.advertise.TelBookDao;
import com.lanlerio.aqsh.data.entity.Contact;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.TelBookX;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.AddTelBookXInfoResponse;

import java.io.File;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TelBookXPresenter extends BaseAction<ContactEditCallback> implements PhoneBookActionCallback {

    public TelBookXPresenter(ContactEditCallback view) {
        super(view);
    }

    @Override
    public void onDeviceAction(Device device, int type, final int snum) {
        registerSubscription("loadTelBookX", Observable.just(device)
                .map(new Func1<Device, TelBookX>() {
                    @Override
                    public TelBookX call(Device device) {
                        TelBookDao telBookDao = new TelBookDao();
                        return telBookDao.findBySnum(device.did, snum);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<TelBookX>() {
                    @Override
                    public void onNext(TelBookX telbookx) {
                        ((ContactEditCallback) mView).onTelBookDeleted(telbookx);
                    }
                }));
    }

    @Override
    public void onTelBookSaved(@Nullable TelBookX editing, Device device, @Nullable final File mAvatarFile, final String name, final String phone, final int type) {
        if (editing == null) {
            editing = new TelBookX();
            // A new entry only gets the device id here; its snum stays unset, which sends
            // TelBookXSubmitFunc down the add path.
            editing.did = device.did;
        }
        // This is the same object handed to TelBookXSubmitFunc. Because its map step runs before
        // onNext, the view receives it with snum, name, tel and upload_time already filled in. The
        // copy is needed because editing is reassigned and cannot be captured by the anonymous
        // subscriber.
        final TelBookX savedTelBook = editing;

        registerSubscription("submitAction", Observable.just(device)
                .flatMap(new TelBookXSubmitFunc(TelBookXPresenter.this, mAvatarFile, editing, name, phone, type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetworkSubscriber<AddTelBookXInfoResponse>(mView) {
                    @Override
                    public void onNext(AddTelBookXInfoResponse response) {
                        if (response.status == 1) {
                            ((ContactEditCallback) mView).closeDialog();
                            ((ContactEditCallback) mView).onTelBookUpdated(savedTelBook, ((ContactEditCallback) mView).getContext().getString(R.string.set_success));
                        } else {
                            ((ContactEditCallback) mView).showShortToast(response.message);
                        }
                    }
                })
        );
    }

    @Override
    public void onContactSaved(@Nullable Contact editing, Device device, int type, String name, String phone) {
    }
}
