/*
 * Uploads the contact list to the server once every batch command has been sent. The record id is
 * read from DeviceConfigDao under a key chosen by type, and the endpoint is chosen from type and
 * slotCount. Type 1 sends 15 or 10 name and phone pairs. Any other type sends 10 phones only. Each
 * endpoint reads the list by fixed index.
 */
package com.lanlerio.aqsh.ui.fun.phonebook;

import app.api.ApiClient;
import com.lanlerio.aqsh.data.dao.DeviceConfigDao;
import com.lanlerio.aqsh.data.entity.Contact;
import com.lanlerio.aqsh.data.entity.DeviceConfig;
import com.lanlerio.aqsh.utils.ParseUtils;
import com.lanlerio.securitysdk.response.BaseCmdResponse;
import com.lanlerio.securitysdk.response.BaseResponse;

import java.util.List;
import java.util.Queue;

import rx.Observable;
import rx.functions.Func1;

class SendContactsFunc implements Func1<BaseCmdResponse, Observable<BaseResponse>> {
    final BatchSplitFunc splitFunc;
    /**
     * The same queue NextCommandFunc drains; it must be empty here.
     */
    final Queue queue;
    /**
     * The padded list built by PhoneBookPresenter2, read by fixed index.
     */
    final List contacts;

    SendContactsFunc(BatchSplitFunc batchsplitfunc, Queue queue1, List list) {
        splitFunc = batchsplitfunc;
        queue = queue1;
        contacts = list;
    }

    @Override
    public Observable<BaseResponse> call(BaseCmdResponse baseCmdResponse) {
        // Returns no observable unless the last command's code is 200 and no queued command is
        // left unsent.
        if (baseCmdResponse.code != 200 || !queue.isEmpty()) {
            return null;
        }
        ContactEditCallback view = (ContactEditCallback) splitFunc.presenter.mView;
        DeviceConfig crmRecord = (new DeviceConfigDao()).getByDidAndKey(view.getApp().getCurrentDevice().did,
                splitFunc.type != 1 ? "KEY_BABY_CONTACT_ID" : "KEY_PHONE_BOOK_ID");
        // -1 is used when no record is stored; otherwise the stored value is parsed with -1 passed
        // as the fallback.
        long crmId = crmRecord != null ? ParseUtils.parseLongOr(crmRecord.value, -1) : -1L;
        if (splitFunc.type == 1) {
            // The 15-slot form reads indexes 0 through 14, so it needs at least 15 entries.
            if (splitFunc.slotCount == 15) {
                return ApiClient.updateDeviceSettingsFull(view.getApp().getCurrentDevice().didId, view.getApp().getCurrentDevice().did, ((Contact) contacts.get(0)).name, ((Contact) contacts.get(0)).phone, ((Contact) contacts.get(1)).name, ((Contact) contacts.get(1)).phone, ((Contact) contacts.get(2)).name, ((Contact) contacts.get(2)).phone, ((Contact) contacts.get(3)).name, ((Contact) contacts.get(3)).phone, ((Contact) contacts.get(4)).name, ((Contact) contacts.get(4)).phone, ((Contact) contacts.get(5)).name, ((Contact) contacts.get(5)).phone, ((Contact) contacts.get(6)).name, ((Contact) contacts.get(6)).phone, ((Contact) contacts.get(7)).name, ((Contact) contacts.get(7)).phone, ((Contact) contacts.get(8)).name, ((Contact) contacts.get(8)).phone, ((Contact) contacts.get(9)).name, ((Contact) contacts.get(9)).phone, ((Contact) contacts.get(10)).name, ((Contact) contacts.get(10)).phone, ((Contact) contacts.get(11)).name, ((Contact) contacts.get(11)).phone, ((Contact) contacts.get(12)).name, ((Contact) contacts.get(12)).phone, ((Contact) contacts.get(13)).name, ((Contact) contacts.get(13)).phone, ((Contact) contacts.get(14)).name, ((Contact) contacts.get(14)).phone, crmId);
            }
            // Every other type 1 slot count sends the first 10 pairs; anything past index 9 is not
            // sent.
            return ApiClient.updateDeviceSettingsPart(view.getApp().getCurrentDevice().didId, view.getApp().getCurrentDevice().did, ((Contact) contacts.get(0)).name, ((Contact) contacts.get(0)).phone, ((Contact) contacts.get(1)).name, ((Contact) contacts.get(1)).phone, ((Contact) contacts.get(2)).name, ((Contact) contacts.get(2)).phone, ((Contact) contacts.get(3)).name, ((Contact) contacts.get(3)).phone, ((Contact) contacts.get(4)).name, ((Contact) contacts.get(4)).phone, ((Contact) contacts.get(5)).name, ((Contact) contacts.get(5)).phone, ((Contact) contacts.get(6)).name, ((Contact) contacts.get(6)).phone, ((Contact) contacts.get(7)).name, ((Contact) contacts.get(7)).phone, ((Contact) contacts.get(8)).name, ((Contact) contacts.get(8)).phone, ((Contact) contacts.get(9)).name, ((Contact) contacts.get(9)).phone, crmId);
        }
        // Any type other than 1 sends only the first 10 phones, with no names.
        return ApiClient.updateDeviceRecords(view.getApp().getCurrentDevice().didId, view.getApp().getCurrentDevice().did, crmId, ((Contact) contacts.get(0)).phone, ((Contact) contacts.get(1)).phone, ((Contact) contacts.get(2)).phone, ((Contact) contacts.get(3)).phone, ((Contact) contacts.get(4)).phone, ((Contact) contacts.get(5)).phone, ((Contact) contacts.get(6)).phone, ((Contact) contacts.get(7)).phone, ((Contact) contacts.get(8)).phone, ((Contact) contacts.get(9)).phone);
    }
}
