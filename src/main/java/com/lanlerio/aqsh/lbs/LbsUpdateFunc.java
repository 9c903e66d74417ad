/*
 * Map step in the LBS update chain. On status 1 it loads the device's setting from SettingDao,
 * sets lbsOpen, saves the setting and puts it into HomeDataCache. It then passes the response on
 * unchanged.
 */
package com.lanlerio.aqsh.lbs;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.Setting;
import com.lanlerio.aqsh.main.home.HomeDataCache;
import com.lanlerio.aqsh.data.dao.SettingDao;
import com.lanlerio.securitysdk.response.BaseResponse;

import rx.functions.Func1;

/**
 * Stores the new LBS state locally once the server has accepted it.
 */
public final class LbsUpdateFunc implements Func1<BaseResponse, BaseResponse> {
    public final Device device;
    public final boolean enabled;

    public LbsUpdateFunc(Device device, boolean enabled) {
        this.device = device;
        this.enabled = enabled;
    }

    @Override
    public BaseResponse call(BaseResponse resp) {
        Device device = this.device;
        boolean z = this.enabled;
        BaseResponse res = resp;
        if (res.status == 1) {
            SettingDao dao = new SettingDao();
            Setting setting = dao.findSetting(device.getDid());
            // If no setting is stored for the device, neither the store nor the cache is updated,
            // but the response still passes on.
            if (setting != null) {
                setting.lbsOpen = z;
                dao.saveSetting(setting);
                HomeDataCache.getInstance().putSetting(device.getDid(), setting);
            }
        }
        return res;
    }
}
