/*
 * Fetches the device usage list from the API and turns it into the names the activity shows.
 * loadDeviceUseLength shows a loading dialog and runs the request and the mapping on the io
 * scheduler. Results are delivered on the main thread, where either outcome closes the dialog and
 * then calls showItems.
 */
package com.lanlerio.aqsh.ui.fun.useLength;

import com.lanlerio.aqsh.data.entity.DeviceUseLengthBean;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.securitysdk.response.DeviceUseLengthResponse;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiClient;
import app.rx.action.AbstractResponseAction;
import app.rx.action.MappingFunc;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UseLengthActionImpl extends BaseAction<DeviceUseLengthView> implements UseLengthAction {

    UseLengthActionImpl(DeviceUseLengthView activity) {
        super(activity);
    }

    @Override
    public void loadDeviceUseLength() {
        mView.showLoadingDialog();
        registerSubscription("findDeviceSetInfo",
                ApiClient.getDeviceUseLength()
                        .map(new MappingFunc<DeviceUseLengthResponse, List<String>>() {
                            @Override
                            public List<String> transform(DeviceUseLengthResponse booleanResponse) {
                                List<String> tempData = new ArrayList<>();
                                if (booleanResponse.status == 1 && !booleanResponse.data.isEmpty()) {
                                    for (DeviceUseLengthBean bean :
                                            booleanResponse.data) {
                                        tempData.add(bean.code_name);
                                    }
                                }
                                return tempData;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new AbstractResponseAction<List<String>>() {
                            @Override
                            public void accept(List<String> deviceInfoBeans) {
                                mView.closeDialog();
                                mView.showItems(deviceInfoBeans);
                            }
                        }, new AbstractResponseAction<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                // On failure the view receives null, unlike the empty list a non-1
                                // status produces, and the activity forwards that null to both
                                // tabs.
                                mView.closeDialog();
                                mView.showItems(null);
                            }
                        })
        );
    }
}
