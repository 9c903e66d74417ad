/*
 * Exposes the health settings of a device as an Observable taken from HealthDao. The mapping step
 * returns each HealthSet unchanged, so subscribers get exactly what HealthDao emits.
 */
package com.lanlerio.aqsh.ui.fun.health;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.advertise.HealthDao;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.ui.common.core.PageView;
import com.lanlerio.securitysdk.bean.HealthSet;

import app.rx.action.MappingFunc;
import rx.Observable;

public class HealthSetPresenter<T extends PageView> extends BaseAction<T> {
    public HealthSetPresenter(T t) {
        super(t);
    }

    /**
     * Nothing runs until the caller subscribes; this presenter attaches no scheduler or error
     * handling.
     */
    public Observable<HealthSet> loadHealthSet(Device device) {
        return HealthDao.getHealthSet(device, true).map(new MappingFunc<HealthSet, HealthSet>() {
            @Override
            public HealthSet transform(HealthSet healthSet) {
                return healthSet;
            }
        });
    }
}
