/*
 * Runs a ten-slot phone book screen for the current device. It fills the slots from the local
 * cache and then from the server's white list. The user can fill a slot from the system contacts,
 * and edits are saved in a fixed order. The submit click checks the phones, then
 * sendPhoneBookCommands sends one device command per group of five numbers, one after another.
 * Only when all of them finish does uploadPhoneBook post the ten numbers with the stored whiteId
 * and reload. The contacts list is shared in place with the adapter, so each change is followed by
 * notifyDataSetChanged.
 */
package com.lanlerio.aqsh.module.fun.babycontact.presenter;

import android.Manifest;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiClient;

import com.lanlerio.aqsh.data.dao.ContactDao;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.data.subscriber.ResponseCodeChecker;
import com.lanlerio.aqsh.data.entity.Contact;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.ui.fun.babycontact.adapter.BabyContactsAdapter2;
import com.lanlerio.aqsh.ui.fun.babycontact.view.BabyContactsActivity;
import com.lanlerio.aqsh.utils.DeviceUtils;
import com.lanlerio.aqsh.utils.PhoneSelectDialog;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseCmdResponse;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.securitysdk.response.FindWhiteInfoResponse;
import com.lanlerio.util.log.LogHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Serves as the adapter's click listener, so a tapped slot arrives in onItemClick.
 */
public class BabyContactsPresenter extends BaseAction<BabyContactsActivity> implements BabyContactsAdapter2.OnContactClickListener {
    /**
     * This same list instance is handed to the adapter, so it is cleared and refilled in place
     * rather than replaced. initContactList seeds ten blank slots, and the loaders replace its
     * contents only with lists of exactly ten.
     */
    private final List<Contact> contacts = new ArrayList<>(10);

    /**
     * Created in initContactList. The load callbacks notify it, which is why onCreate builds the
     * list before it starts the load.
     */
    private BabyContactsAdapter2 adapter;

    private boolean firstLoad = true;

    /**
     * Id of the first white-list record from the last successful load. uploadPhoneBook sends it
     * back together with the ten numbers.
     */
    private long whiteId;

    public BabyContactsPresenter(BabyContactsActivity view) {
        super(view);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerOnClickListener(mView.getSubmitButton(), new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Scans for the first slot whose phone is non-empty and fails the phone pattern;
                // empty slots pass. If one is found, the list scrolls to it and nothing is sent.
                for(int i = 0 ; i < contacts.size() ; i ++){
                    Contact contact = contacts.get(i);
                    if(!TextUtils.isEmpty(contact.phone) && !StringHelper.matches(mView.getContext().getString(R.string.reg_phone_book_phone), contact.phone)){
                        mView.getContactList().scrollToPosition(i);
                        return;
                    }
                }
                sendPhoneBookCommands();
            }
        });
        // The adapter must exist before the callbacks of loadPhoneBook notify it.
        initContactList();
        loadPhoneBook();
    }

    private void loadPhoneBook() {
        // Cached type-0 contacts for the device replace the slots only while firstLoad is set and
        // only when exactly ten are stored. This happens before the network call, so if the
        // request fails, the cached numbers still show when onError refreshes the adapter.
        registerSubscription("findPhoneBookData", Observable.just(mView.getApp().getCurrentDevice()).map(new Func1<Device, Device>() {                //加载缓存中的通讯录
            @Override
            public Device call(Device device) {
                if(firstLoad){
                    ContactDao dao = new ContactDao();
                    List<Contact> contactList = dao.findByTypeAndDid(0, device.getDid());
                    if(contactList != null && contactList.size() == 10){
                        contacts.clear();
                        contacts.addAll(contactList);
                    }
                }
                return device;
            }
        }).flatMap(new Func1<Device, Observable<FindWhiteInfoResponse>>() {                    //加载通讯录
            @Override
            public Observable<FindWhiteInfoResponse> call(Device device) {
                return ApiClient.getWhiteList(mView.getApp().getCurrentDevice().getDid(), mView.getApp().getCurrentDevice().getDidId());
            }
        }).map(new Func1<FindWhiteInfoResponse, List<Contact>>() {
            @Override
            public List<Contact> call(FindWhiteInfoResponse response) {
                // A status other than 1, or missing data, throws and ends the chain in onError.
                // Otherwise the first record's id is kept in whiteId, and that record is parsed
                // into type-0 contacts for the current device.
                if(response.status == 1 && response.data != null){
                    whiteId = response.data.get(0).id;
                    return FindWhiteInfoResponse.parseContacts(response.data.get(0), 0, mView.getApp().getCurrentDevice().getDid());
                }
                throw new RuntimeException();
            }
        }).map(new Func1<List<Contact>, List<Contact>>() {
            @Override
            public List<Contact> call(List<Contact> contacts) {
                // A parsed list replaces this device's type-0 cache, which is what the cache step
                // at the start of the chain reads on a later load.
                if(contacts != null){
                    new ContactDao().replaceByDidAndType(0, mView.getApp().getCurrentDevice().getDid(), contacts);
                }
                return contacts;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<List<Contact>>() {
            @Override
            public void onNext(List<Contact> contacts1) {
                super.onNext(contacts1);
                // Slots change only for a list of exactly ten. The adapter is refreshed in
                // onCompleted or onError, not here.
                if(contacts1 != null && contacts1.size() == 10){
                    contacts.clear();
                    contacts.addAll(contacts1);
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                adapter.notifyDataSetChanged();
            }
        }));
    }

    private void initContactList() {
        RecyclerView contactList = mView.getContactList();
        contactList.setLayoutManager(new LinearLayoutManager(mView.getContext(), LinearLayoutManager.VERTICAL, false));
        // Ten blank type-0 slots for the current device. The adapter shows ten rows, and the
        // index-based upload can read positions 0 to 9.
        for(int i = 0 ; i < 10 ; i ++){
            Contact contact = new Contact();
            contact.name = "";
            contact.phone = "";
            contact.did = mView.getApp().getCurrentDevice().getDid();
            contact.type = 0;
            contacts.add(contact);
        }
        contactList.setAdapter(adapter = new BabyContactsAdapter2(mView.getContext(), contacts, this));
    }

    private void uploadPhoneBook(final List<Contact> allContacts){
        final Device device = mView.getApp().getCurrentDevice();
        // Posts the phones of slots 0 to 9 by index, together with whiteId, so the list must hold
        // at least ten contacts.
        registerSubscription("modifyPhoneBookInfo", Observable.just(allContacts).flatMap(new Func1<List<Contact>, Observable<BaseResponse>>() {
            @Override
            public Observable<BaseResponse> call(List<Contact> contacts) {
                return ApiClient.updateDeviceRecords(device.getDidId(), device.getDid(), whiteId, contacts.get(0).phone, contacts.get(1).phone, contacts.get(2).phone, contacts.get(3).phone, contacts.get(4).phone, contacts.get(5).phone, contacts.get(6).phone, contacts.get(7).phone, contacts.get(8).phone, contacts.get(9).phone);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new NetworkSubscriber<BaseResponse>(mView) {
            @Override
            public void onNext(BaseResponse response) {
                super.onNext(response);
                // The server message is shown whatever the status. Status 1 reloads the phone book
                // so the slots show what was stored.
                mView.showShortToast(response.message);
                if(response.status == 1){
                    loadPhoneBook();
                }
            }
        }));
    }

    private void sendPhoneBookCommands(){
        final List<Contact> allContacts = contacts;
        // With ten slots, groupCount is 2: group 0 takes slots 0 to 4 and group 1 takes slots 5 to
        // 9. Integer division drops any remainder, so with eleven slots the eleventh would not be
        // sent.
        final int groupCount = allContacts.size() / 5;
        final Map<Integer, List<Contact>> groupedContacts = new LinkedHashMap<>(groupCount);
        for(int i = 0 ; i < groupCount ; i ++){
            List<Contact> contacts = new ArrayList<>(5);
            for(int j = i * 5 ; j < 5 * (i + 1) ; j ++){
                contacts.add(allContacts.get(j));
            }
            groupedContacts.put(i, contacts);
        }

        // The group key indexes this array, so group 0 sends D24 and group 1 sends D25. The array
        // has entries for two groups only.
        final String[] commands = new String[]{"D24", "D25"};
        // Holds the built commands in group order. Each send polls the next one off the head.
        final Queue<String> cmds = new LinkedBlockingDeque<>(3);

        for(Map.Entry<Integer, List<Contact>> entry : groupedContacts.entrySet()){
            StringBuilder sb = new StringBuilder();
            // For example, group 1 builds test?dev_id=DID&com=D25&param1=...&param5=..., with each
            // phone URL-encoded.
            sb.append("test?dev_id=").append(mView.getApp().getCurrentDevice().getDid()).append("&com=").append(commands[entry.getKey()]);
            for(int i = 0 ; i < entry.getValue().size() ; i ++){
                Contact contact = entry.getValue().get(i);
                sb.append("&param").append(i + 1).append("=").append(StringHelper.urlEncode(contact.phone));
            }
            cmds.offer(sb.toString());
        }

        mView.showLoadingDialog();

        // Recursive step. Once a response has passed ResponseCodeChecker, this polls the next
        // command, sends it and flatMaps itself again. When the queue is empty it emits the last
        // response. With two commands the sends run D24 then D25, and each one starts only after
        // the previous one has been checked.
        final Func1<BaseCmdResponse, Observable<BaseCmdResponse>> rx = new Func1<BaseCmdResponse, Observable<BaseCmdResponse>>() {
            @Override
            public Observable<BaseCmdResponse> call(BaseCmdResponse baseCmdResponse) {
                if(cmds.isEmpty()){
                    return Observable.just(baseCmdResponse);
                }
                return ApiClient.sendBaseCommand(cmds.poll()).map(new ResponseCodeChecker<BaseCmdResponse>()).flatMap(this);
            }
        };

        registerSubscription("savePhoneBooks", Observable.just(groupedContacts).flatMap(new Func1<Map<Integer,List<Contact>>, Observable<BaseCmdResponse>>() {
            @Override
            public Observable<BaseCmdResponse> call(Map<Integer, List<Contact>> integerListMap) {
                // The first command is sent here and rx chains the rest; the map argument is not
                // read.
                return ApiClient.sendBaseCommand(cmds.poll()).map(new ResponseCodeChecker<BaseCmdResponse>()).flatMap(rx);
            }
        }).map(new ResponseCodeChecker<BaseCmdResponse>()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetworkSubscriber<BaseCmdResponse>(mView) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        LogHelper.print("------发送指令成功------");
                        // Reached only after the chain completes without error, so the server copy
                        // is posted only once every group command has gone through.
                        uploadPhoneBook(allContacts);
                    }
                }));
    }

    public void updateContactPhone(final int position, String phone) {
        // Writes the phone into the slot and redraws the list; showPhoneChooser calls this with
        // the number the user picked.
        if(position >= 0 && position <= contacts.size()){
            contacts.get(position).phone = phone;
            adapter.notifyDataSetChanged();
        }
    }

    public void openContactPicker(final int position){
        LogHelper.info("--------------读取联系人----------------");
        // Passes the slot position along when it launches the contact picker.
        DeviceUtils.pickContact(mView.getActivity(), position);
    }

    @Override
    public void onItemClick(int position) {
        // If READ_CONTACTS is not granted, only a permission-denied toast is shown; no permission
        // request is made here.
        if(ContextCompat.checkSelfPermission(mView.getContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED){
            openContactPicker(position);
        }else{
            mView.showShortToast(com.jph.takephoto.R.string.permission_denied);
        }
    }

    public void showPhoneChooser(final int position, final String[] phones){
        // A null array, or one with at most one number, shows the no-data toast and opens no
        // dialog. Otherwise the chosen index selects the number written into the slot.
        if(phones == null || phones.length <= 1){
            mView.showShortToast(mView.getContext().getString(R.string.contact_no_data));
            return;
        }
        new PhoneSelectDialog(mView.getContext(), phones, new PhoneSelectDialog.OnPhoneSelectedListener() {
            @Override
            public void onPhoneSelected(int phoneIndex) {
                updateContactPhone(position, phones[phoneIndex]);
            }
        }).show();
    }
}
