/*
 * After a successful upload, stores the full contact list in the local ContactDao and passes the
 * response on unchanged to the presenter. Entries lacking a device id or a phone are not saved, so
 * the blank padding added by PhoneBookPresenter2 is skipped.
 */
package com.lanlerio.aqsh.ui.fun.phonebook;

import android.text.TextUtils;

import com.lanlerio.aqsh.data.dao.BaseDao;
import com.lanlerio.aqsh.data.dao.ContactDao;
import com.lanlerio.aqsh.data.entity.Contact;
import com.lanlerio.securitysdk.response.BaseResponse;

import java.util.List;

import rx.functions.Func1;

class SaveContactsFunc implements Func1<BaseResponse, BaseResponse> {
    final BatchSplitFunc splitFunc;
    final List contacts;

    SaveContactsFunc(BatchSplitFunc batchsplitfunc, List list) {
        splitFunc = batchsplitfunc;
        contacts = list;
    }

    @Override
    public BaseResponse call(BaseResponse baseResponse) {
        // Nothing is saved unless the upload reported status 1.
        if (baseResponse.status == 1) {
            BaseDao<Contact> contactDao = new ContactDao();
            for (Contact contact : (List<Contact>) contacts) {
                if (!TextUtils.isEmpty(contact.did) && !TextUtils.isEmpty(contact.phone)) {
                    contactDao.save(contact);
                }
            }
        }
        return baseResponse;
    }
}
