/*
 * Uploads the whole contact list to the server once every queued device command has been sent and
 * the last response code is 200. It reads the list id stored in the DeviceConfig table for the
 * current device, using a different key per flow type. It then picks one of three ApiClient update
 * calls from the flow's type and count. Names and phones are read by fixed position from the slot
 * list built by the presenter, so that list must hold at least as many entries as the chosen call
 * reads.
 */
package com.lanlerio.aqsh.ui.fun.phonebook;

import app.api.ApiClient;
import com.lanlerio.aqsh.data.entity.Contact;
import com.lanlerio.aqsh.data.entity.DeviceConfig;
import com.lanlerio.aqsh.data.dao.DeviceConfigDao;
import com.lanlerio.aqsh.utils.ParseUtils;
import com.lanlerio.securitysdk.response.BaseCmdResponse;
import com.lanlerio.securitysdk.response.BaseResponse;

import java.util.List;
import java.util.Queue;

import rx.Observable;
import rx.functions.Func1;

class ContactUploader implements Func1<BaseCmdResponse, Observable<BaseResponse>> {
    final PhoneBookSyncFlow flow;
    final Queue<String> commands;
    final List contacts;

    ContactUploader(PhoneBookSyncFlow flow, Queue<String> commands, List contacts) {
        this.flow = flow;
        this.commands = commands;
        this.contacts = contacts;
    }

    @Override
    public Observable<BaseResponse> call(BaseCmdResponse baseCmdResponse) {
        // The queue is the same instance CommandChainMapper drains, so isEmpty here confirms that
        // every command was sent.
        if (baseCmdResponse.code == 200 && commands.isEmpty()) {
            DeviceConfigDao configDao = new DeviceConfigDao();
            // Type 1 uses the phone book id key; every other type uses the baby contact key.
            DeviceConfig deviceConfig = configDao.getByDidAndKey(flow.presenter.mView.getApp().getCurrentDevice().did,
                    flow.type == 1 ? "KEY_PHONE_BOOK_ID" : "KEY_BABY_CONTACT_ID");
            // id stays -1 when no config row exists; otherwise ParseUtils.parseLongOr supplies it,
            // with -1 as the fallback.
            long id = -1;
            if (deviceConfig != null) {//获取通讯录ID要从DeviceConfig表
                id = ParseUtils.parseLongOr(deviceConfig.value, -1);
            }
            if (flow.type == 1) {
                // For type 1, a count of exactly 15 sends all fifteen name and phone pairs
                // (indices 0 to 14). Any other count falls through to the shorter call below.
                if (flow.count == 15) {//15条联系人时使用完整的接口
                    return ApiClient.updateDeviceSettingsFull(flow.presenter.mView.getApp().getCurrentDevice().didId, flow.presenter.mView.getApp().getCurrentDevice().did,
                            ((Contact) contacts.get(0)).name, ((Contact) contacts.get(0)).phone,
                            ((Contact) contacts.get(1)).name, ((Contact) contacts.get(1)).phone,
                            ((Contact) contacts.get(2)).name, ((Contact) contacts.get(2)).phone,
                            ((Contact) contacts.get(3)).name, ((Contact) contacts.get(3)).phone,
                            ((Contact) contacts.get(4)).name, ((Contact) contacts.get(4)).phone,
                            ((Contact) contacts.get(5)).name, ((Contact) contacts.get(5)).phone,
                            ((Contact) contacts.get(6)).name, ((Contact) contacts.get(6)).phone,
                            ((Contact) contacts.get(7)).name, ((Contact) contacts.get(7)).phone,
                            ((Contact) contacts.get(8)).name, ((Contact) contacts.get(8)).phone,
                            ((Contact) contacts.get(9)).name, ((Contact) contacts.get(9)).phone,
                            ((Contact) contacts.get(10)).name, ((Contact) contacts.get(10)).phone,
                            ((Contact) contacts.get(11)).name, ((Contact) contacts.get(11)).phone,
                            ((Contact) contacts.get(12)).name, ((Contact) contacts.get(12)).phone,
                            ((Contact) contacts.get(13)).name, ((Contact) contacts.get(13)).phone,
                            ((Contact) contacts.get(14)).name, ((Contact) contacts.get(14)).phone, id);
                }
                // Reads indices 0 to 9 only, so with count 10 every slot is sent.
                return ApiClient.updateDeviceSettingsPart(flow.presenter.mView.getApp().getCurrentDevice().didId, flow.presenter.mView.getApp().getCurrentDevice().did,
                        ((Contact) contacts.get(0)).name, ((Contact) contacts.get(0)).phone,
                        ((Contact) contacts.get(1)).name, ((Contact) contacts.get(1)).phone,
                        ((Contact) contacts.get(2)).name, ((Contact) contacts.get(2)).phone,
                        ((Contact) contacts.get(3)).name, ((Contact) contacts.get(3)).phone,
                        ((Contact) contacts.get(4)).name, ((Contact) contacts.get(4)).phone,
                        ((Contact) contacts.get(5)).name, ((Contact) contacts.get(5)).phone,
                        ((Contact) contacts.get(6)).name, ((Contact) contacts.get(6)).phone,
                        ((Contact) contacts.get(7)).name, ((Contact) contacts.get(7)).phone,
                        ((Contact) contacts.get(8)).name, ((Contact) contacts.get(8)).phone,
                        ((Contact) contacts.get(9)).name, ((Contact) contacts.get(9)).phone, id);
            }
            // Types other than 1 send phone numbers only, ten of them. In this call the id comes
            // before the numbers rather than after them.
            return ApiClient.updateDeviceRecords(flow.presenter.mView.getApp().getCurrentDevice().didId, flow.presenter.mView.getApp().getCurrentDevice().did, id,
                    ((Contact) contacts.get(0)).phone,
                    ((Contact) contacts.get(1)).phone,
                    ((Contact) contacts.get(2)).phone,
                    ((Contact) contacts.get(3)).phone,
                    ((Contact) contacts.get(4)).phone,
                    ((Contact) contacts.get(5)).phone,
                    ((Contact) contacts.get(6)).phone,
                    ((Contact) contacts.get(7)).phone,
                    ((Contact) contacts.get(8)).phone,
                    ((Contact) contacts.get(9)).phone);
        }
        // Reached when the code is not 200 or commands are still queued.
        return null;
    }
}
