/*
 * Page-lifecycle contract whose loadRecords takes a device and a user and hands the resulting
 * Record list to the nested RecordCallback instead of returning it.
 */
package com.lanlerio.aqsh.trail.presenter;

import com.lanlerio.aqsh.data.bean.Record;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

import java.util.List;

public interface RecordView extends PageLifecycle {

    interface RecordCallback {
        void onRecords(List<Record> records);
    }

    void loadRecords(Device device, User user, RecordCallback callback);
}
