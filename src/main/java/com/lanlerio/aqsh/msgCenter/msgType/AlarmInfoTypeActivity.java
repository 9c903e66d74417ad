package com.lanlerio.aqsh.msgCenter.msgType;

import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.data.dao.AlarmInfoDao;
import com.lanlerio.aqsh.data.entity.AlarmInfo;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.ui.common.core.BaseStatusLayoutActivity;
import com.lanlerio.dawoodwatches.R;

/**
 * The messages of one alarm type for one device. PARAM is the type (3 also lists type 4, 7 also
 * lists type 8), PARAM2 is true when opened from a notification (the presenter then syncs from the
 * server first) and PARAM3 is the device id, empty for the current device.
 */
@Router(value = "device/alarmInfoType", intParams = "PARAM")
public class AlarmInfoTypeActivity extends BaseStatusLayoutActivity<AlarmInfoPresenter> implements AlarmInfoView {

    /**
     * Title of a type's list, also its row label in the message center.
     */
    public static int getAlarmTitle(int type) {
        switch (type) {
            case AlarmInfo.TYPE_SOS:
                return R.string.device_alarm_item_sos;
            case AlarmInfo.TYPE_LOWER_BATTERY:
                return R.string.device_alarm_item_battery;
            case AlarmInfo.TYPE_OUT_OF_RANGE:
            case AlarmInfo.TYPE_INTO_RANGE:
                return R.string.device_alarm_item_outofzone;
            case AlarmInfo.TYPE_WATCH_REMOVE:
                return R.string.device_alarm_item_remove;
            case AlarmInfo.TYPE_FALLS_HEART:
                return R.string.device_alarm_item_falls;
            case AlarmInfo.TYPE_HOME_SCHOOL:
            case AlarmInfo.TYPE_HOME_SCHOOL_OUT:
                return R.string.device_alarm_item_home_school;
            default:
                return R.string.device_alarm_item_authcode;
        }
    }

    public static int getAlarmIconRes(int type) {
        switch (type) {
            case AlarmInfo.TYPE_SOS:
                return R.drawable.main_icon_device_sos;
            case AlarmInfo.TYPE_LOWER_BATTERY:
                return R.drawable.switchs_ic_battery;
            case AlarmInfo.TYPE_OUT_OF_RANGE:
            case AlarmInfo.TYPE_INTO_RANGE:
                return R.drawable.map_icon_device_zone;
            case AlarmInfo.TYPE_WATCH_REMOVE:
                return R.drawable.switchs_ic_remove;
            case AlarmInfo.TYPE_FALLS_HEART:
                return R.drawable.main_icon_device_falls;
            case AlarmInfo.TYPE_HOME_SCHOOL:
            case AlarmInfo.TYPE_HOME_SCHOOL_OUT:
                return R.drawable.ic_security_school;
            default:
                return R.drawable.ic_item_modify_pwd;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_alarm_info_type;
    }

    @Override
    public int getStatusViewId() {
        return R.id.recycler_view;
    }

    @Override
    public int getEmptyLayoutId() {
        return R.layout.layout_empty_alarm_info;
    }

    @Override
    public String getTitleString() {
        return getString(getAlarmTitle(getType()));
    }

    @Override
    public AlarmInfoPresenter getAction() {
        return new AlarmInfoPresenter(this);
    }

    @Override
    public RecyclerView getRecyclerView() {
        return findViewById(R.id.recycler_view);
    }

    @Override
    public String getAlarmDeviceId() {
        return getIntent().getStringExtra("PARAM3");
    }

    @Override
    public int getType() {
        return getIntent().getIntExtra("PARAM", AlarmInfo.TYPE_SOS);
    }

    @Override
    public Device getDeviceById(String deviceId) {
        return getApp().getDeviceByDid(deviceId);
    }

    @Override
    public FragmentManager getDialogFragmentManager() {
        return getSupportFragmentManager();
    }

    @Override
    public int getAlarmIcon(int type) {
        return getAlarmIconRes(type);
    }

    /**
     * The messages shown here count as read once the list is left, so the message center stops
     * counting them.
     */
    @Override
    protected void onDestroy() {
        Device device = TextUtils.isEmpty(getAlarmDeviceId()) ? getApp().getCurrentDevice() : getDeviceById(getAlarmDeviceId());
        if (device != null) {
            AlarmInfoDao dao = new AlarmInfoDao();
            int type = getType();
            dao.updateStatusByType(device.did, type, AlarmInfo.STATUS_DEFAULT);
            if (type == AlarmInfo.TYPE_OUT_OF_RANGE) {
                dao.updateStatusByType(device.did, AlarmInfo.TYPE_INTO_RANGE, AlarmInfo.STATUS_DEFAULT);
            } else if (type == AlarmInfo.TYPE_HOME_SCHOOL) {
                dao.updateStatusByType(device.did, AlarmInfo.TYPE_HOME_SCHOOL_OUT, AlarmInfo.STATUS_DEFAULT);
            }
        }
        super.onDestroy();
    }
}
