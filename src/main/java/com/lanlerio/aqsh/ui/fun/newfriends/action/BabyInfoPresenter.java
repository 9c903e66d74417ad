/*
 * Loads, caches and updates the child profile of the app's current device. findBabyInfo runs from
 * onCreate. It fetches the profile from the server and reconciles it with the row cached through
 * BabyInfoDao: it reuses the local avatar file when upload_time matches, and otherwise posts an
 * event carrying the server path. uploadHeadImg sends a new avatar and records its time and local
 * path in the same babyInfo, so a later fetch can match it. submitDeviceCard sends a name and
 * phone for the device. Requests run on the io scheduler and their results reach the view on the
 * main thread.
 */
package com.lanlerio.aqsh.ui.fun.newfriends.action;

import android.text.TextUtils;

import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.event.EventBus;
import com.lanlerio.aqsh.data.entity.BabyInfo;
import com.lanlerio.aqsh.data.dao.BabyInfoDao;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.events.BaseEvent;
import com.lanlerio.aqsh.events.DeviceListEvent;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.ui.fun.newfriends.view.BabyInfoView;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.securitysdk.response.FindBabyInfoResponse;

import java.io.File;

import app.api.ApiClient;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BabyInfoPresenter extends BaseAction<BabyInfoView> {

    /**
     * Null until findBabyInfo delivers or an upload succeeds. The upload edits this same object,
     * so the server fields loaded earlier are kept.
     */
    private BabyInfo babyInfo;

    public BabyInfoPresenter(BabyInfoView view) {
        super(view);
    }

    /**
     * 提交小孩信息
     */
    public void submitDeviceCard(final String name, final String phone) {
        registerSubscription("submitDeviceCard", ApiClient.sendStatusQuery(mView.getApp().getCurrentDevice().did, mView.getApp().getCurrentDevice().didId, name, phone).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new NetworkSubscriber<BaseResponse>(mView) {
            @Override
            public void onNext(BaseResponse baseResponse) {
                // Only status 1 counts as success, and only then does the view receive the
                // submitted name and phone.
                if (baseResponse.status == 1) {
                    mView.showBindResult(name, phone);
                    mView.showShortToast(R.string.set_success);
                } else {
                    mView.showShortToast(R.string.set_failed);
                }
            }
        }));
    }

    public void uploadHeadImg(final String path) {
        // Taken once, so the same value is sent with the upload and stored as upload_time.
        // findBabyInfo later compares it with the server's upload_time to decide whether the local
        // file can be reused.
        final String uploadTime = String.valueOf(System.currentTimeMillis());
        mView.showLoadingDialog();
        registerSubscription("updateHeadImg", ApiClient.uploadDeviceFile(mView.getApp().getCurrentDevice().didId, mView.getApp().getCurrentDevice().did, mView.getApp().getCurrentUser().getUserId(), (byte) 1, (byte) 1, new File(path), uploadTime).map(new Func1<BaseResponse, BaseResponse>() {
            @Override
            public BaseResponse call(BaseResponse baseResponse) {
                // This map sits upstream of subscribeOn(Schedulers.io()), so the database save
                // runs off the main thread and only after a status 1 reply.
                if (baseResponse.status == 1) {
                    BabyInfo info;
                    // When no profile has been loaded yet, a new one is created for the current
                    // device's did. It is also assigned to babyInfo so onNext can show it.
                    if (babyInfo == null) {
                        info = babyInfo = new BabyInfo();
                        info.setDid(mView.getApp().getCurrentDevice().did);
                    } else {
                        info = babyInfo;
                    }

                    info.upload_time = uploadTime;
                    info.local = path;
                    new BabyInfoDao().save(info);
                }
                return baseResponse;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new NetworkSubscriber<BaseResponse>(mView) {
            @Override
            public void onNext(BaseResponse baseResponse) {
                // The server's message is shown whatever the status. The view refresh, profile
                // reload and device list request happen only on status 1.
                mView.showShortToast(baseResponse.message);
                if (baseResponse.status == 1) {
                    mView.showBabyInfo(babyInfo);
                    //更新对应的Device
                    AQSHApplication.getInstance().reloadBabyInfos();
                    //updateDeviceListen
                    DeviceListEvent.sendDeviceListRequest();
                }
            }
        }));
    }

    public void findBabyInfo() {
        registerSubscription("findBabyInfo", ApiClient.getBabyInfo(mView.getApp().getCurrentDevice().didId, mView.getApp().getCurrentDevice().did).map(new Func1<FindBabyInfoResponse, BabyInfo>() {
            @Override
            public BabyInfo call(FindBabyInfoResponse findBabyInfoResponse) {
                //先从缓存中获取,看有没有头像的缓存
                BabyInfo infoCache = new BabyInfoDao().findInfoByDid(mView.getApp().getCurrentDevice().did);
                // Only the first element of data is read, so a status 1 reply must carry at least
                // one entry.
                if (findBabyInfoResponse.status == 1) {
                    BabyInfo info = findBabyInfoResponse.data.get(0).parseBabyInfo();
                    info.setDid(mView.getApp().getCurrentDevice().did);

                    boolean localDownLoad = false;

                    // The cached local path is reused only when the cached and server upload_time
                    // strings are equal and the file still exists. For example, equal times with a
                    // deleted file set localDownLoad back to false, so the event below is posted.
                    if (infoCache != null && infoCache.upload_time != null && infoCache.upload_time.equals(info.upload_time)) {
                        info.local = infoCache.local;
                        localDownLoad = true;
                        if (TextUtils.isEmpty(info.local) || !new File(info.local).exists()) {
                            localDownLoad = false;
                        }
                    }

                    // The event, with code 101, the device and the info, is posted only when no
                    // usable local file exists and the server gives a non-empty path.
                    if (!localDownLoad && !TextUtils.isEmpty(info.path)) {
                        BaseEvent event = new DeviceListEvent();
                        event.code = 101;
                        event.device = mView.getApp().getCurrentDevice();
                        event.data = info;
                        EventBus.getInstance().post(event);
                    }
                    // Saved in both branches above, so the cached row always mirrors the latest
                    // status 1 reply.
                    new BabyInfoDao().save(info);

                    return info;
                } else { //删除本地缓存

                    // Any status other than 1 removes the cached row and returns an empty
                    // BabyInfo, which the view then shows.
                    if (infoCache != null) {
                        new BabyInfoDao().deleteByDid(infoCache.getDid());
                    }

                    return new BabyInfo();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BabyInfo>() {
            @Override
            public void onNext(BabyInfo babyInfo) {
                // Kept so a later uploadHeadImg updates the profile that was fetched instead of
                // creating a new one.
                BabyInfoPresenter.this.babyInfo = babyInfo;
                mView.showBabyInfo(babyInfo);
            }
        }));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        findBabyInfo();
    }
}
