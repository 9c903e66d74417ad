/*
 * Drives the APN settings screen for the app's current device. On create, it sends one request for
 * the phone numbers of every device the app knows and caches them by device id in phoneByDevice.
 * getDevicePhone and setDevicePhone read and write that cache, and setDevicePhone also pushes the
 * new number to the server. searchApn queries APN entries for a mobile country code and maps the
 * reply status to a list or a toast. sendApnSms opens the system SMS composer and keeps a
 * per-device send count and last-send time in preferences.
 */
package com.lanlerio.aqsh.presenter;

import android.content.Intent;
import android.net.Uri;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.DevicePhone;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.data.subscriber.StatusSubscriber;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.aqsh.view2.ApnView;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.ApnListResponse;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.securitysdk.response.FindDevicePhoneByMoreResponse;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;

import app.api.ApiClient;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ApnPresenter extends BaseAction<ApnView> {

    /**
     * Device id to phone number, filled by the bulk lookup and by setDevicePhone, and read by
     * getDevicePhone and the lookup callback. ConcurrentHashMap rejects null keys and values, so a
     * put with a null did or phone throws NullPointerException.
     */
    private final Map<String, String> phoneByDevice = new ConcurrentHashMap<>();

    public ApnPresenter(ApnView view) {
        super(view);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // 查找设备电话号码
        loadDevicePhones();
    }

    /**
     * 加载设备电话号码
     */
    private void loadDevicePhones() {
        // Observable.just captures the device list on the calling thread. The flatMap body runs on
        // the io scheduler because of subscribeOn below.
        registerSubscription("findDevicePhone", Observable.just(mView.getApp().getDevices())
                .flatMap(new Func1<List<Device>, Observable<FindDevicePhoneByMoreResponse>>() {
                    @Override
                    public Observable<FindDevicePhoneByMoreResponse> call(List<Device> devices) {
                        // With no devices there is nothing to query, so the exception skips the
                        // request and ends the stream in the subscriber's onError.
                        if (devices == null || devices.isEmpty()) {
                            throw new RuntimeException();
                        }
                        // Joins every did with a trailing separator, e.g. dids "a" and "b" become
                        // "a,b,".
                        StringBuilder builder = new StringBuilder();
                        for (Device device : devices) {
                            builder.append(device.getDid()).append(",");
                        }
                        // The request carries the user's login name, the joined dids and the
                        // current device's did.
                        return ApiClient.getDevicePhoneByMore(mView.getApp().getCurrentUser().loginname,
                                builder.toString(),
                                mView.getApp().getDevice().getDid());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<FindDevicePhoneByMoreResponse>() {
                    @Override
                    public void onNext(FindDevicePhoneByMoreResponse findDevicePhoneByMoreResponse) {
                        super.onNext(findDevicePhoneByMoreResponse);
                        // Only status 1 is acted on; any other status leaves the cache unchanged
                        // and tells the view nothing.
                        if (findDevicePhoneByMoreResponse.status == 1) {
                            List<DevicePhone> phones = findDevicePhoneByMoreResponse.data;
                            if (phones != null && !phones.isEmpty()) {
                                for (DevicePhone devicePhone : findDevicePhoneByMoreResponse.data) {
                                    // If two entries share a did, the later one overwrites the
                                    // earlier.
                                    phoneByDevice.put(devicePhone.getDid(), devicePhone.getPhone());
                                }
                            }

                            // Runs even when no phones came back, so the view gets the cached
                            // number for the current device, or null if there is none.
                            mView.showError(phoneByDevice.get(mView.getApp().getDevice().did));
                        }
                    }
                }));
    }

    /**
     * Results arrive on the main thread. StatusSubscriber gets the view, and its onNext runs
     * before the switch below.
     */
    public void searchApn(String mcc) {
        registerSubscription("findApn", ApiClient.getApnList(mcc, mView.getApp().getDevice().getDid())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new StatusSubscriber<ApnListResponse>(mView) {
                    @Override
                    public void onNext(ApnListResponse apnListResponse) {
                        super.onNext(apnListResponse);
                        // Status 1 shows the list, 2 means no APN data and 3 means a bad search
                        // code; any other status is ignored.
                        switch (apnListResponse.status) {
                            // 获取成功
                            case 1: {
                                // A success reply with null data shows nothing.
                                if (apnListResponse.data != null) {
                                    mView.showApnList(apnListResponse.data);
                                }
                                break;
                            }
                            // 没有数据返回
                            case 2: {
                                mView.showShortToast(R.string.no_apn_info);
                                break;
                            }
                            // 输入的参数错误
                            case 3: {
                                mView.showShortToast(R.string.wrong_search_code);
                                break;
                            }
                        }
                    }
                }));
    }

    /**
     * Returns null until the bulk lookup or setDevicePhone has stored a number for the current
     * device.
     */
    public String getDevicePhone() {
        return phoneByDevice.get(mView.getApp().getDevice().did);
    }

    /**
     * The cache is updated before the request is made, so getDevicePhone returns the new number
     * even if the server call later fails. With no observeOn, the result is delivered off the main
     * thread.
     */
    public void setDevicePhone(final Device device, final String s) {
        phoneByDevice.put(device.getDid(), s);
        registerSubscription("modifyDevicePhone", Observable.just(device)
                .flatMap(new Func1<Device, Observable<BaseResponse>>() {
                    @Override
                    public Observable<BaseResponse> call(Device device) {
                        // Sends the new number s with the device's did, the current user's userId
                        // and the device's didId.
                        return ApiClient.setRecordFlag(s,
                                device.getDid(),
                                mView.getApp().getCurrentUser().userId,
                                device.didId);
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber()));
    }

    public void sendApnSms(String number, String text, boolean showDialog) {
        // Opens the SMS composer addressed to number with text prefilled. The counter below is
        // incremented as soon as the composer launches, whether or not the user actually sends.
        Uri uri = Uri.parse("smsto:" + number);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", text);
        mView.getContext().startActivity(intent);

        // Both keys are suffixed with the current device's did, so each device keeps its own count
        // and time, e.g. a stored count of 2 is written back as 3.
        int sendCount = PreferenceStore.getInstance(mView.getContext())
                .getInt(StringHelper.concat("SEND_APN_SMS_COUNT", mView.getApp().getDevice().did)) + 1;
        LogHelper.info("发送短信次数：" + sendCount);
        // 保存短信发送次数
        PreferenceStore.getInstance(mView.getContext())
                .putLong2(StringHelper.concat("SEND_APN_SMS_TIME", mView.getApp().getDevice().did),
                        System.currentTimeMillis());
        // The send time is written first, then the incremented count.
        PreferenceStore.getInstance(mView.getContext())
                .putInt2(StringHelper.concat("SEND_APN_SMS_COUNT", mView.getApp().getDevice().did),
                        sendCount);
    }
}
