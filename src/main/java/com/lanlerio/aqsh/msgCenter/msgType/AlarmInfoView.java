package com.lanlerio.aqsh.msgCenter.msgType;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.ui.common.core.ManagedActivity;

public interface AlarmInfoView extends ManagedActivity {
    RecyclerView getRecyclerView();

    /**
     * An empty value means the app's current device. (Not named getDeviceId: Context has an int
     * getDeviceId() since API 34, which an activity implementing this view would clash with.)
     */
    String getAlarmDeviceId();

    /**
     * Alarm type listed; type 9 enables the password merge.
     */
    int getType();

    Device getDeviceById(String deviceId);

    FragmentManager getDialogFragmentManager();
    int getAlarmIcon(int type);
}
