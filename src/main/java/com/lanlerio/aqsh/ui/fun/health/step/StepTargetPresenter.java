/*
 * Loads and saves the device's step target for StepTargetActivity. showDevice fetches the
 * HealthSet on an IO thread, keeps it in targetSet and delivers it on the main thread.
 * showDeviceValue sends a new value tagged with that setting's id. showDevice therefore needs to
 * complete before showDeviceValue, or the update goes out with id 0.
 */
package com.lanlerio.aqsh.ui.fun.health.step;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.ui.fun.health.DeviceSettingView;
import com.lanlerio.aqsh.ui.fun.health.HealthSetPresenter;
import com.lanlerio.aqsh.ui.fun.health.HealthSetView;
import com.lanlerio.securitysdk.bean.HealthSet;
import com.lanlerio.securitysdk.response.BaseResponse;

import app.rx.action.AbstractResponseAction;
import app.rx.action.EmptyErrorAction;
import app.rx.action.ErrorHandlerAction;
import app.rx.action.MappingFunc;
import app.rx.action.ObservableWrapper;
import app.api.ApiClient;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StepTargetPresenter extends HealthSetPresenter<HealthSetView> implements DeviceSettingView {
    /**
     * Last setting loaded by showDevice; its id identifies the record that showDeviceValue
     * updates.
     */
    private HealthSet targetSet;

    public StepTargetPresenter(HealthSetView view) {
        super(view);
    }

    @Override
    public void showDevice(Device data) {
        registerSubscription("findTarget", loadHealthSet(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractResponseAction<HealthSet>() {
                    @Override
                    public void accept(HealthSet healthSets) {
                        targetSet = healthSets;
                        mView.showHealthSet(healthSets);
                    }
                }, new EmptyErrorAction() {
                    @Override
                    public void call(Throwable throwable) {
                        super.call(throwable);
                        mView.showHealthSet(null);
                    }
                }));
    }

    @Override
    public void showDeviceValue(Device data, final int value) {
        registerSubscription("updateTarget", Observable.just(data)
                .flatMap(new MappingFunc<Device, ObservableWrapper<BaseResponse>>() {
                    @Override
                    public ObservableWrapper<BaseResponse> transform(Device device) {
                        // Built inside flatMap so that the request runs on the IO thread chosen by
                        // subscribeOn; the id is 0 when no setting has been loaded.
                        return ApiClient.setDeviceNumber(device.didId,
                                device.did,
                                targetSet != null ? targetSet.id : 0L,
                                value);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractResponseAction<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse healthSets) {
                        // Every response, successful or not, is passed to onResponse, which checks
                        // the status itself.
                        mView.onResponse(healthSets);
                    }
                }, new ErrorHandlerAction(mView)));
    }
}
