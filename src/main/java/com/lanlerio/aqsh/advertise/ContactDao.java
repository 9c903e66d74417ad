/*
 * Wraps contact lists from the server and the local database as RxJava streams. loadContacts
 * fetches the white list when type is 0 and the phone book for any other type, stores the returned
 * list id in DeviceConfig, and parses the entries. contactFilter and cacheContacts are Func1 steps
 * to map over such lists. searchContacts reads back what cacheContacts stored, because both go
 * through the data-layer ContactDao keyed by did and type.
 */
package com.lanlerio.aqsh.advertise;

import android.text.TextUtils;

import com.lanlerio.aqsh.data.entity.Contact;
import com.lanlerio.aqsh.data.entity.DeviceConfig;
import com.lanlerio.aqsh.data.dao.DeviceConfigDao;
import com.lanlerio.securitysdk.response.FindTelResponse;
import com.lanlerio.securitysdk.response.FindWhiteInfoResponse;

import app.api.ApiClient;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * 联系人dao
 */
public class ContactDao {

    /**
     * 电话本数据过滤
     */
    public static Func1<List<Contact>, List<Contact>> contactFilter(){
        // Drops any contact whose name or phone is null or empty and keeps the rest in order, so
        // [A/123, empty/456, B/null] becomes [A/123]. A null input gives null, not an empty list.
        return new Func1<List<Contact>, List<Contact>>() {
            @Override
            public List<Contact> call(List<Contact> contacts) {
                List<Contact> filterList = null;
                if (contacts != null){
                    filterList = new ArrayList<>(contacts.size());
                    for (Contact contact : contacts) {
                        if (TextUtils.isEmpty(contact.name) || TextUtils.isEmpty(contact.phone)){
                            continue;
                        }
                        filterList.add(contact);
                    }
                }
                return filterList;
            }
        };
    }

    /**
     * canEdit is used only on the phone-book branch, which every type other than 0 takes.
     */
    public static Observable<List<Contact>> loadContacts(final String did, final String account, final int canEdit, final int type) {

        return type == 0 ? ApiClient.getWhiteList(did, account).map(new Func1<FindWhiteInfoResponse, List<Contact>>() {
            @Override
            public List<Contact> call(FindWhiteInfoResponse findWhiteInfoResponse) {
                // Only status 1 counts as success. On success the id of the first data element is
                // saved as a DeviceConfig row for this did, and only that element is parsed. Any
                // other status gives an empty list.
                if (findWhiteInfoResponse.status == 1) {

                    // 保存白名单id
                    DeviceConfig config = new DeviceConfig();
                    config.did = did;
                    config.key = "KEY_BABY_CONTACT_ID";
                    config.value = String.valueOf(findWhiteInfoResponse.data.get(0).id);
                    new DeviceConfigDao().save(config);

                    return FindWhiteInfoResponse.parseContacts(findWhiteInfoResponse.data.get(0), type, did);
                } else {
                    return new ArrayList<>(0);
                }
            }
        }) : ApiClient.getTel(did, account).map(new Func1<FindTelResponse, List<Contact>>() {
            @Override
            public List<Contact> call(FindTelResponse findTelResponse) {
                if (findTelResponse.status == 1) {
                    // 保存电话本id
                    DeviceConfig config = new DeviceConfig();
                    config.did = did;
                    config.key = "KEY_PHONE_BOOK_ID";
                    config.value = String.valueOf(findTelResponse.data.get(0).id);
                    new DeviceConfigDao().save(config);
                    return FindTelResponse.parseContacts(findTelResponse.data.get(0), type, did, canEdit);
                } else {
                    return new ArrayList<>(0);
                }
            }
        });
    }




    /**
     * 搜索联系人
     */
    public static Observable<List<Contact>> searchContacts(String did, final int type) {
        // The database read runs inside map, so it happens when the Observable is subscribed to,
        // on the subscriber's scheduler, not when this method is called.
        return Observable.just(did).map(new Func1<String, List<Contact>>() {
            @Override
            public List<Contact> call(String did) {
                // Fully qualified because this class has the same simple name as the data-layer
                // ContactDao.
                com.lanlerio.aqsh.data.dao.ContactDao contactDao = new com.lanlerio.aqsh.data.dao.ContactDao();
                return contactDao.listByDidAndType(did, type);
            }
        });
    }

    public static Func1<List<Contact>, List<Contact>> cacheContacts(final String did, final int type){
       return new Func1<List<Contact>, List<Contact>>() {
            @Override
            public List<Contact> call(List<Contact> contacts) {
                com.lanlerio.aqsh.data.dao.ContactDao contactDao = new com.lanlerio.aqsh.data.dao.ContactDao();
                // Existing rows for did and type are always deleted first, so a null or empty list
                // leaves that cache empty. The input is returned unchanged so this step can sit in
                // a map chain.
                contactDao.deleteByDidAndType(did, type);
                if (contacts != null && !contacts.isEmpty()) {
                    contactDao.saveAll(contacts);
                }
                return contacts;
            }
        };
    }
}
