/*
 * Presenter for editing a device's numbered contact list. onDeviceAction reads one stored contact
 * by device id, type and slot number off the main thread and hands it to the view's
 * onContactDeleted. onContactSaved reads the current list, puts the new or edited contact into it,
 * and pads it with blank entries up to a slot count. It then passes the list to BatchSplitFunc,
 * which sends the device commands, uploads the list and stores it locally. On a response status of
 * 1 the screen reports success, sets RESULT_OK and finishes. Both pipelines are registered under
 * string keys with registerSubscription.
 */
package com.lanlerio.aqsh.ui.fun.phonebook;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.lanlerio.aqsh.data.dao.ContactDao;
import com.lanlerio.aqsh.data.entity.Contact;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.TelBookX;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PhoneBookPresenter2 extends BaseAction<ContactEditCallback> implements PhoneBookActionCallback {

    public PhoneBookPresenter2(ContactEditCallback view) {
        super(view);
    }

    @Override
    public void onDeviceAction(Device device, final int type, final int snum) {
        // The DAO lookup runs on the io scheduler, and the view callback runs on the main thread.
        registerSubscription("loadPhoneBook", Observable.just(device)
                .map(new Func1<Device, Contact>() {
                    @Override
                    public Contact call(Device device) {
                        ContactDao contactDao = new ContactDao();
                        return contactDao.findBySnum(device.did, type, snum);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Contact>() {
                    @Override
                    public void onNext(Contact contact) {
                        super.onNext(contact);
                        ((ContactEditCallback) mView).onContactDeleted(contact);
                    }
                }));
    }

    @Override
    public void onContactSaved(@Nullable final Contact editing, Device device, final int type, final String name, final String phone) {
        // count is both the padded list length and BatchSplitFunc's slotCount; SendContactsFunc
        // reads entries by fixed index up to 10 or 15, so the list it gets must reach that length.
        final int count = AppHelper.getRefreshInterval(device);
        registerSubscription("modifyPhoneAction",
                com.lanlerio.aqsh.advertise.ContactDao.searchContacts(device.did, type)
                        .map(new Func1<List<Contact>, List<Contact>>() {
                            @Override
                            public List<Contact> call(List<Contact> contacts) {
                                ArrayList<Contact> temp = new ArrayList<>(count);

                                // A new contact gets this type and device id but keeps its default
                                // snum; an edited one is updated in place.
                                Contact modify = editing;
                                if (modify == null) {
                                    modify = new Contact();
                                    modify.type = type;
                                    modify.did = device.did;
                                }
                                modify.name = name;
                                modify.phone = phone;

                                if (contacts != null) {
                                    temp.addAll(contacts);
                                    // The edited contact replaces the entry with the same snum. If
                                    // no entry matches, temp holds only the old list.
                                    if (editing != null) {
                                        int size = contacts.size();
                                        for (int i = 0; i < size; i++) {
                                            Contact item = contacts.get(i);
                                            if (item.snum == modify.snum) {
                                                temp.set(i, modify);
                                                break;
                                            }
                                        }
                                    } else {
                                        // A new contact goes after the existing ones, so with 7
                                        // stored it lands at index 7.
                                        temp.add(modify);
                                    }

                                    // Example: 7 stored plus 1 new gives 8, and with count 10 two
                                    // blank entries are added. Blanks have an empty phone, so
                                    // SaveContactsFunc skips them.
                                    if (temp.size() < count) {
                                        // 补全
                                        int size = temp.size();
                                        int differ = count - size;
                                        for (int i = 0; i < differ; i++) {
                                            Contact item = new Contact();
                                            item.name = "";
                                            item.phone = "";
                                            temp.add(item);
                                        }
                                    }

                                } else {
                                    // With no stored list, the contact takes slot 0 and count
                                    // minus 1 blanks follow, for example 1 plus 9 when count is
                                    // 10.
                                    temp.add(modify);
                                    for (int i = 1; i < count; i++) {
                                        Contact item = new Contact();
                                        item.name = "";
                                        item.phone = "";
                                        temp.add(item);
                                    }
                                }

                                return temp;
                            }
                        })
                        .map(new Func1<List<Contact>, List<Contact>>() {
                            @Override
                            public List<Contact> call(List<Contact> contacts) {
                                return contacts;
                            }
                        })
                        .flatMap(new BatchSplitFunc(PhoneBookPresenter2.this, type, count))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new NetworkSubscriber<BaseResponse>(mView) {
                            @Override
                            public void onNext(BaseResponse response) {
                                super.onNext(response);
                                ((ContactEditCallback) mView).closeDialog();
                                // Any other status only closes the dialog and leaves the screen
                                // open.
                                if (response.status == 1) {
                                    ((ContactEditCallback) mView).showShortToast(R.string.set_success);
                                    ((ContactEditCallback) mView).getBaseActivity().setResult(Activity.RESULT_OK);
                                    ((ContactEditCallback) mView).finish();
                                }
                            }
                        })
        );
    }

    @Override
    public void onTelBookSaved(@Nullable TelBookX editing, Device device, @Nullable File mAvatarFile, String name, String phone, int type) {

    }
}
