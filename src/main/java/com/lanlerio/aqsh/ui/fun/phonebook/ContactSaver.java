/*
 * After the upload step, replaces the stored contacts when the response status is 1. It returns
 * the response unchanged either way, so the subscriber still sees the status.
 */
package com.lanlerio.aqsh.ui.fun.phonebook;

import android.text.TextUtils;

import com.lanlerio.aqsh.data.entity.Contact;
import com.lanlerio.aqsh.data.dao.BaseDao;
import com.lanlerio.aqsh.data.dao.ContactDao;
import com.lanlerio.securitysdk.response.BaseResponse;

import java.util.List;

import rx.functions.Func1;

class ContactSaver implements Func1<BaseResponse, BaseResponse> {
    final PhoneBookSyncFlow flow;
    final List contacts;

    ContactSaver(PhoneBookSyncFlow flow, List contacts) {
        this.flow = flow;
        this.contacts = contacts;
    }

    @Override
    public BaseResponse call(BaseResponse baseCmdResponse) {
        if (baseCmdResponse.status == 1) {//成功才刷新保存
            BaseDao dao = new ContactDao();
            // The flow's target contact is deleted first. Entries with an empty did or phone are
            // then skipped, so blank padding slots built by the presenter are never saved.
            dao.delete(flow.contact);
            for (Contact contact : (List<Contact>) contacts) {
                if (!TextUtils.isEmpty(contact.did) && !TextUtils.isEmpty(contact.phone)) {
                    dao.save(contact);
                }
            }
        }
        return baseCmdResponse;
    }
}
