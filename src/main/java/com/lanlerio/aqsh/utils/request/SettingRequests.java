/*
 * Produces a device's Setting as RxJava Observables, from the server or from the local SettingDao,
 * plus a merge step for map. findSettingAndCache is the fullest path. It prefers the server's
 * first entry and falls back to the stored copy. It then saves the result, publishes it to
 * HomeDataCache, runs on the io scheduler and delivers on the main thread. mergeCachedSetting
 * keeps stored dnd1 to dnd3 windows when the incoming ones are "00:00-00:00".
 */
package com.lanlerio.aqsh.utils.request;

import android.text.TextUtils;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.Setting;
import com.lanlerio.aqsh.data.dao.SettingDao;
import com.lanlerio.aqsh.main.home.HomeDataCache;
import com.lanlerio.securitysdk.response.SettingResponse;
import com.lanlerio.util.log.LogHelper;

import app.api.ApiClient;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SettingRequests {

    public static Observable<Setting> findSetting(String didId, final String did) {
        return ApiClient.getSettings(didId,did).map(new Func1<SettingResponse, Setting>() {
            @Override
            public Setting call(SettingResponse settingResponse) {
                Setting setting;
                // Status 1 parses the first data entry and stamps the did. Any other status
                // returns a blank Setting with no did, which mergeCachedSetting passes through
                // without saving.
                if (settingResponse.status == 1) {
                    setting = SettingResponse.parseSetting(settingResponse.data.get(0));
                    setting.did = did;
                } else {
                    setting = new Setting();
                }
                return setting;
            }
        });
    }

    public static Observable<Setting> findSettingAndCache(final Device device) {
        return ApiClient.getSettings(device.didId,device.did).map(new Func1<SettingResponse, Setting>() {
            @Override
            public Setting call(SettingResponse settingResponse) {
                Setting settingInfo = null;
                // A null or empty data list leaves settingInfo null, which triggers the stored
                // fallback below.
                if(settingResponse.getData() != null && settingResponse.getData().size() > 0){
                    settingInfo = SettingResponse.parseSetting((SettingResponse.Setting) settingResponse.getData().get(0));
                }
                SettingDao dao = new SettingDao();
                if(settingInfo == null){
                    settingInfo = dao.findSetting(device.did);
                }else{
                    settingInfo.did = device.did;
                    dao.saveSetting(settingInfo);
                }
                // Published even when both sources gave nothing, in which case the cache holds
                // null for this did.
                HomeDataCache.getInstance().putSetting(device.did, settingInfo);
                return settingInfo;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<Setting> loadCachedSetting(String did) {
        return Observable.just(did).map(new Func1<String, Setting>() {
            @Override
            public Setting call(String did) {
                SettingDao dao = new SettingDao();
                Setting setting = dao.findSetting(did);
                // Never emits null, because a missing record becomes a blank Setting.
                return setting == null ? new Setting() : setting;
            }
        });
    }


    public static Func1<Setting, Setting> mergeCachedSetting() {
        return new Func1<Setting, Setting>() {
            @Override
            public Setting call(Setting setting) {
                // Without a did there is no stored record to match, so the setting is returned as
                // is and not saved.
                if (setting == null || TextUtils.isEmpty(setting.did)) {
                    return setting;
                }
                LogHelper.info("缓存设置信息：" + setting.did);
                SettingDao dao = new SettingDao();
                Setting oldSetting = dao.findSetting(setting.did);

                if (oldSetting != null) {
                    // An incoming window of "00:00-00:00" is treated as unset. If the stored
                    // window differs, the stored window is kept but switched off. For example, a
                    // new dnd1 of "00:00-00:00" over a stored "22:00-07:00" gives dnd1
                    // "22:00-07:00" with dnd1open false.
                    if ("00:00-00:00".equals(setting.dnd1) && !"00:00-00:00".equals(oldSetting.dnd1)) {
                        setting.dnd1 = oldSetting.dnd1;
                        setting.dnd1open = false;
                    }
                    if ("00:00-00:00".equals(setting.dnd2) && !"00:00-00:00".equals(oldSetting.dnd2)) {
                        setting.dnd2 = oldSetting.dnd2;
                        setting.dnd2open = false;
                    }
                    if ("00:00-00:00".equals(setting.dnd3) && !"00:00-00:00".equals(oldSetting.dnd3)) {
                        setting.dnd3 = oldSetting.dnd3;
                        setting.dnd3open = false;
                    }
                }
                // Saved whether or not a stored record existed.
                dao.save(setting);
                return setting;
            }
        };
    }

}
