/*
 * Drives the phone book screen. It fills a list from locally cached contacts, then refreshes that
 * list from the server, and lets the user edit or delete an entry through an action sheet. One
 * contacts list, created in showItems, backs the adapter; the loaders clear and refill it in place
 * and call refreshView to redraw. Deleting rebuilds a slot list with the chosen entry blanked and
 * hands it to PhoneBookSyncFlow, which sends device commands, uploads the list and saves it.
 * showItems must run first, because it sets the list, adapter, swipe layout and page size that
 * everything else reads.
 */
package com.lanlerio.aqsh.ui.fun.phonebook;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.data.entity.Contact;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.advertise.ContactDao;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.image.ui.ActionSheet;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PhoneBookPresenter extends BaseAction<PhoneBookPageView> implements PhoneBookListCallback {

    /**
     * The slot count given to showItems; the content view stays enabled only while fewer contacts
     * than this are shown.
     */
    private int pageSize;
    /**
     * Read only as the type argument when deleting, and it stays 1 in this class.
     */
    private int page = 1;
    private List<Contact> contacts;
    private SwipeToLoadLayout swipeLayout;
    private BaseQuickAdapter<Contact, BaseViewHolder> adapter;

    public PhoneBookPresenter(PhoneBookPageView mView) {
        super(mView);
    }

    /**
     * Reads cached contacts of the given type, blanks the one whose snum matches the target while
     * keeping every other contact in its slot, and sends the whole list through PhoneBookSyncFlow.
     * The contact is removed from the screen only when the final status is 1.
     */
    private void deleteContact(final Contact contact, final int type, final int count) {
        mView.showLoadingDialog(R.string.command_sending);
        registerSubscription("deleteContactAction", ContactDao.searchContacts(mView.getApp().getCurrentDevice().did, type)
                .map(new Func1<List<Contact>, List<Contact>>() {
                    @Override
                    public List<Contact> call(List<Contact> contacts) {
                        List<Contact> filterContacts = new ArrayList<>(count);
                        // With no cached data, the result consists only of blank entries, and no
                        // slot is cleared.
                        if (contacts == null) {//拉取数据为空直接返回全是空数据的列表
                            for (int i = 1; i < count; i++) {
                                Contact emptyContact = new Contact();
                                emptyContact.name = "";
                                emptyContact.phone = "";
                                filterContacts.add(emptyContact);
                            }
                            return filterContacts;
                        }
                        filterContacts.addAll(contacts);
                        // Pads to count with blanks, e.g. count 10 with 7 cached gives three
                        // blanks at indices 7 to 9, so every later index lookup up to count finds
                        // an entry.
                        if (filterContacts.size() < count) {//如果列表不满足条数，空数据填满
                            int size = filterContacts.size();
                            for (int i = 0; i < (count - size); i++) {
                                Contact emptyContact = new Contact();
                                emptyContact.name = "";
                                emptyContact.phone = "";
                                filterContacts.add(emptyContact);
                            }
                        }
                        // Only the first entry whose snum matches the target's is replaced, and
                        // the blank stays at that index so later positions do not shift.
                        for (int i = 0; i < count; i++) {//清空指定下标的数据
                            if (filterContacts.get(i).snum == contact.snum) {
                                Contact emptyContact = new Contact();
                                emptyContact.name = "";
                                emptyContact.phone = "";
                                filterContacts.set(i, emptyContact);
                                break;
                            }
                        }
                        return filterContacts;
                    }
                }).map(new Func1<List<Contact>, List<Contact>>() {
                    // Identity step; the list passes through unchanged.
                    @Override
                    public List<Contact> call(List<Contact> sortContacts) {
                        return sortContacts;
                    }
                }).flatMap(new PhoneBookSyncFlow(this, type, count, contact))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetworkSubscriber<BaseResponse>(mView) {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);
                        // Status 1 is the same success value that ContactSaver checks before
                        // rewriting the stored contacts.
                        if (baseResponse.status == 1) {
                            PhoneBookPresenter.this.mView.showShortToast(R.string.delete_ok);
                            // Removes the same Contact instance that was taken from the list when
                            // the user clicked, then redraws.
                            contacts.remove(contact);
                            refreshView();
                        }
                    }
                }));
    }

    /**
     * Stops the pull-to-refresh spinner, switches between the empty and content states, and
     * enables the content view only while contacts.size() < pageSize; for example, 10 contacts
     * with pageSize 10 disables it.
     */
    private void refreshView() {
        swipeLayout.setRefreshing(false);
        if (contacts.isEmpty()) {
            mView.getManager().showEmpty();
        } else {
            mView.getManager().showContent();
        }
        mView.getContentView().setEnabled(contacts.size() < pageSize);
        adapter.notifyDataSetChanged();
    }

    /**
     * 同步亲情号码
     */
    public void findPhoneBook(Device device, final int count) {
        // Fetches type-1 contacts from the server for the device, filters them, caches them, and
        // replaces the list on the main thread. An error still calls refreshView, so the spinner
        // stops.
        registerSubscription("findPhoneBook", ContactDao.loadContacts(device.did, device.didId, count, 1)
                .map(ContactDao.contactFilter())
                .map(ContactDao.cacheContacts(device.did, 1))//保存
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<Contact>>() {
                    @Override
                    public void onNext(List<Contact> newList) {
                        super.onNext(newList);
                        contacts.clear();
                        // A null result leaves the list cleared, so refreshView shows the empty
                        // state.
                        if (newList != null) {
                            contacts.addAll(newList);
                        }
                        refreshView();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        refreshView();
                    }
                }));
    }

    /**
     * 加载本地联系人
     */
    public void loadPhoneBook(Device device, final int count) {
        // Reads type-1 contacts from the local cache only, which puts content on screen before the
        // server fetch in findPhoneBook completes.
        registerSubscription("loadPhoneBook", ContactDao.searchContacts(device.did, 1)
                .map(ContactDao.contactFilter())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<Contact>>() {
                    @Override
                    public void onNext(List<Contact> contactList) {
                        super.onNext(contactList);
                        contacts.clear();
                        if (contactList != null) {
                            contacts.addAll(contactList);
                        }
                        refreshView();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        refreshView();
                    }
                }));
    }

    @Override
    public void showItems(RecyclerView recyclerView, SwipeToLoadLayout swipeLayout, final int count) {
        this.pageSize = count;
        this.swipeLayout = swipeLayout;
        // The adapter is given this same list instance, so the later clear and addAll calls
        // followed by notifyDataSetChanged update its rows; assigning a new list to the field
        // would leave the adapter showing the old one.
        contacts = new ArrayList<>(count);
        recyclerView.setAdapter(adapter = new BaseQuickAdapter<Contact, BaseViewHolder>(R.layout.item_phone_book1, contacts) {
            @Override
            protected void m(BaseViewHolder helper, final Contact item) {
                helper.q(com.bytedance.R.id.icon, mView.getIndexOf(item.name))
                        .c(R.id.btn_edit)
                        .x(R.id.tv_name, item.name).x(R.id.tv_phone, item.phone);
            }
        });
        adapter.U(new BaseQuickAdapter.h_2() {
            @Override
            public boolean a(final BaseQuickAdapter adapter, View view, final int position) {
                // Guards against positions that no longer exist, because the loaders can clear and
                // refill the list at any time.
                if (position >= 0 && position < contacts.size()) {
                    final Contact contact = contacts.get(position);
                    if (view.getId() == R.id.btn_edit) {
                        new ActionSheet(mView.getContext()).createDialog()
                                .setTitle(contact.name)
                                .addItemRes(R.string.phone_book_edit, ActionSheet.SheetColor.BLACK, new ActionSheet.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(int which) {
                                        // Opens the edit screen with the contact's snum as PARAM;
                                        // request code 1001 makes onActivityResult reload both
                                        // sources on RESULT_OK.
                                        Intent intent = Routers.resolve(mView.getContext(), "SecurityGuard://device/editPhoneBook");
                                        intent.putExtra("PARAM", contact.snum);
                                        mView.getActivity().startActivityForResult(intent, 1001);
                                    }
                                })
                                .addItemRes(R.string.phone_book_delete, ActionSheet.SheetColor.Red, new ActionSheet.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(int which) {
                                        // page is passed as the type argument, so deletion works
                                        // on type 1.
                                        deleteContact(contact, page, count);
                                    }
                                }).show();
                        // Returns true only for the edit button; clicks on any other view fall
                        // through to false.
                        return true;
                    }
                }
                return false;
            }
        });
        // Pull-to-refresh asks the server only; the cache is not read again.
        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                findPhoneBook(mView.getApp().getCurrentDevice(), pageSize);
            }
        });
        // Tapping the content view opens the edit screen without PARAM, under the same request
        // code 1001.
        mView.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mView.openForResult("SecurityGuard://device/editPhoneBook", 1001);
            }
        });
        // Cache first, then server. Both write into the same list, so whichever onNext runs last
        // decides what is shown.
        loadPhoneBook(mView.getApp().getCurrentDevice(), pageSize);
        findPhoneBook(mView.getApp().getCurrentDevice(), pageSize);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a result that is not RESULT_OK, leaves the list as it is.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            loadPhoneBook(mView.getApp().getCurrentDevice(), pageSize);
            findPhoneBook(mView.getApp().getCurrentDevice(), pageSize);
        }
    }

}
