/*
 * Binds a device to the current user. bindDevice sends the user's known devices and the new one to
 * the server on an I/O thread, and on a success status builds a local Device from the reply. The
 * reply then reaches the main thread, where the token is updated, a list refresh is announced and
 * the page receives onBindResult. The page supplies the app state (current user, device list) and
 * the loading dialog shown around the request.
 */
package com.lanlerio.aqsh.adddevice.presenter;

import android.text.TextUtils;

import com.lanlerio.aqsh.event.EventBus;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.DevicePhone;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.data.dao.DeviceDao;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.events.DeviceActionEvent;
import com.lanlerio.aqsh.events.PhoneEvent;
import com.lanlerio.aqsh.adddevice.view.AddDeviceResultView;
import com.lanlerio.aqsh.adddevice.view.AddDeviceView;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.utils.DeviceConfigParser;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.AddDeviceResponse;
import com.lanlerio.util.log.LogHelper;

import java.util.List;

import app.api.ApiClient;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 绑定设备 -> 执行绑定动作
 */
public class AddDevicePresenter extends BaseAction<AddDeviceView> implements AddDeviceResultView {
    public AddDevicePresenter(AddDeviceView view) {
        super(view);
    }

    /**
     * Posts a PhoneEvent with code 101 that carries the did, the current user's id as text and the
     * phone number; nothing here waits for a reply.
     */
    private void sendDevicePhone(String did, String phone) {
        DevicePhone devicePhone = new DevicePhone();
        devicePhone.setDid(did);
        devicePhone.setUser(String.valueOf(mView.getApp().getCurrentUser().userId));
        devicePhone.setPhone(phone);
        PhoneEvent phoneEvent = new PhoneEvent();
        phoneEvent.code = 101;
        phoneEvent.phone=devicePhone;
        EventBus.getInstance().post(phoneEvent);
    }

    @Override
    public void bindDevice(int what, String nickname, final String did, final String babyName, final String phone) {
        mView.showLoadingDialog();

        // The subscription is kept under the key "bindDeviceAction". The current user is read at
        // once, but the device-list read and the request happen in the flatMap, which subscribeOn
        // moves to an I/O thread.
        registerSubscription("bindDeviceAction", Observable.just(mView.getApp().getCurrentUser())
                .flatMap(new Func1<User, Observable<AddDeviceResponse>>() {
                    @Override
                    public Observable<AddDeviceResponse> call(User user) {
                        List<Device> devices = mView.getApp().getDevices();

                        // With known devices, each one is sent as "did-didId," in list order, so
                        // dids 123 (id 5) and 456 (id 7) give "123-5,456-7,". With no devices, the
                        // list and the phone are both sent as null.
                        if(devices!=null&&!devices.isEmpty()){
                            StringBuilder sb=new StringBuilder();
                            for (Device d : devices) {
                                sb.append(d.did);
                                sb.append("-");
                                sb.append(d.didId);
                                sb.append(",");
                            }
                            return ApiClient.addDevice(user.userId, sb.toString(), did, babyName, nickname, what, phone, user.loginname, "<APP_KEY>");
                        }else{
                            return ApiClient.addDevice(user.userId, null, did, babyName, nickname, what, null, user.loginname, "<APP_KEY>");
                        }
                    }
                })
                .map(new Func1<AddDeviceResponse, AddDeviceResponse>() {
                    @Override
                    public AddDeviceResponse call(AddDeviceResponse response) {
                        // Only status 1 builds a device. Like the flatMap, this step runs on the
                        // I/O thread, so the list add, database save and current-device change
                        // below also run off the main thread.
                        if (response.status == 1) {
                            Device _device = new Device();
                            // A 15-character did keeps four runs of characters and drops the rest,
                            // so "x12y34z567w890v" becomes "1234567890". A 14-character did goes
                            // through StringHelper.toDid, and any other length is stored as given.
                            if (did.length() == 15) {
                                _device.did = did.substring(1, 3) + did.substring(4, 6) + did.substring(7, 10) + did.substring(11, 14);
                            } else if (did.length() == 14) {
                                _device.did = StringHelper.toDid(did);
                            }else{
                                _device.did=did;
                            }
                            // The id, model and config come from the reply. The nickname stored is
                            // the babyName argument, not the nickname argument.
                            _device.didId = response.this_did_id;
                            _device.nickname = babyName;
                            _device.model = response.this_did_model;
                            _device.userId = mView.getApp().getCurrentUser().userId;
                            // The config string is split on "_" and ":" into a map that
                            // DeviceConfigParser applies; a null or empty config leaves those
                            // fields as constructed.
                            if (!TextUtils.isEmpty(response.this_did_config)) {
                                DeviceConfigParser.applyConfig(_device, StringHelper.splitToMap(response.this_did_config, "_", ":"));
                            }

                            // 执行更新添加
                            DeviceActionEvent.sendDeviceEdit(_device);

                            // The edit event above goes out for every status 1. Only type 1 also
                            // adds the device to the app list, saves it and makes it current. The
                            // add comes first: an empty list reloads from the database when read,
                            // and after the save it would read this device and then add it again.
                            if (1 == response.type) {
                                mView.getApp().getDevices().add(_device);
                                // 保存
                                DeviceDao deviceDao = new DeviceDao();
                                deviceDao.save(_device);

                                mView.getApp().setCurrentDevice(_device);
                            }
                        }

                        return response;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<AddDeviceResponse>() {
                    @Override
                    public void onNext(AddDeviceResponse response) {
                        super.onNext(response);

                        // The dialog closes for every reply before the status is checked.
                        mView.closeDialog();

                        if (response.status == 1) {
                            // On status 1, the reply's sid becomes the API token before the
                            // device-list refresh event goes out.
                            ApiClient.setToken(response.sid);

                            // 发送获取设备列表
                            DeviceActionEvent.sendDeviceListRefresh();

                            if (1 == response.type) {
                                // Bind info is cleared only when the device was also added locally
                                // (type 1).
                                mView.getApp().setBindInfo(null);
                            }

                            // The phone is sent with the page's own did rather than the did
                            // argument, and only when the page has one.
                            LogHelper.info("device did=" + mView.getDid());
                            if(!TextUtils.isEmpty(mView.getDid())){
                                sendDevicePhone(mView.getDid(), phone);
                            }
                        }

                        // onBindResult runs for every reply, including statuses other than 1, so
                        // the page must read success from the response.
                        mView.onBindResult(response, did, babyName, phone);
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);

                        // On error onBindResult is not called; the page sees only the dialog close
                        // and a failure toast.
                        mView.closeDialog();
                        mView.showShortToast(R.string.device_bind_failed);
                    }
                }));
    }
}
