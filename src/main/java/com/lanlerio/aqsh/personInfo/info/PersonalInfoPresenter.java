/*
 * Carries out the profile changes the activity asks for: showAvatar compresses a bitmap and
 * uploads it, and showDeviceInfo sends edited profile fields. Both show a loading dialog, make the
 * network call on an io thread and handle the response on the main thread through a
 * NetworkSubscriber bound to the view. On status 1 each updates the current User and calls the
 * view's refreshUI so the list rebinds. A profile update also sends a device command and stores
 * the account for auto login.
 */
package com.lanlerio.aqsh.personInfo.info;

import android.graphics.Bitmap;

import com.lanlerio.aqsh.data.dao.UserDao;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.view.DeviceInfoView;
import com.lanlerio.aqsh.view.RefreshableView;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.utils.StorageUtils;
import com.lanlerio.aqsh.utils.image.ImageCompressor;
import app.api.ApiClient;
import app.command.CommandUrls;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;

import java.io.File;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PersonalInfoPresenter extends BaseAction<RefreshableView> implements DeviceInfoView {


    public PersonalInfoPresenter(RefreshableView view) {
        super(view);
    }

    private void sendDeviceCommand(String who, String did) {
        // Nothing here reads the result, which goes to a plain BaseSubscriber. who is the new
        // account name.
        registerSubscription("sendCommand", ApiClient.sendBaseCommand(
                CommandUrls.buildCommandD33(did, who))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber()));
    }

    @Override
    public void showAvatar(Bitmap bitmap) {
        mView.showLoadingDialog();

        final String time = String.valueOf(System.currentTimeMillis());
        // The path is <app dir for CAPTURE_DIR_KEY>/<millis>.jpg. The same millis string is sent
        // with the upload and saved as user.upload_time.
        String filePath = StorageUtils.getAppDirectory(mView.getContext(), "CAPTURE_DIR_KEY") + File.separator + time + ".jpg";

        File fileTmp = ImageCompressor.compressBitmapToFile(bitmap, 10, 350.0F, 450.0F, filePath);

        LogHelper.info("filePath:" + filePath);


        // A null result from the compressor ends the flow with a failure toast before any upload
        // starts.
        if (fileTmp == null) {
            mView.closeDialog();
            mView.showShortToast(R.string.msg_upload_fail);
            return;
        }

        final String newImgPath = fileTmp.getPath();

        LogHelper.printKeyValue("AvatarUpload", "上传图片地址 newImgPath = " + filePath);
        registerSubscription("updateHeadImg", ApiClient.uploadDeviceFile(
                mView.getApp().getCurrentDevice().didId, mView.getApp().getCurrentDevice().did, mView.getApp().getCurrentUser().userId,

                (byte) 2,
                (byte)1,

                new File(newImgPath), time)
                .map(new Func1<BaseResponse, BaseResponse>() {
                    @Override
                    public BaseResponse call(BaseResponse baseResponse) {
                        if (baseResponse.status == 1) {
                            User user = mView.getApp().getCurrentUser();
                            user.upload_time = time;
                            user.local = newImgPath;
                            new UserDao().save(user);
                        }
                        return baseResponse;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetworkSubscriber<BaseResponse>(mView) {
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);

                        // Only the success branch calls refreshUI; on failure the old avatar
                        // stays.
                        if (response.status == 1) {
                            mView.closeDialog();
                            mView.showShortToast(R.string.msg_upload_success);
                            mView.refreshUI();
                        } else {
                            mView.showShortToast(R.string.msg_upload_fail);
                        }

                    }
                })
        );
    }


    @Override
    public void showDeviceInfo(String account, String name, byte sex, String phone, String email) {
        mView.showLoadingDialog();

        registerSubscription("modifyPersonalInfo", ApiClient.updateDeviceRecord(mView.getApp().getCurrentUser().getUserId(),
                 mView.getApp().getCurrentDevice().getDid(),
                 account,
                 name,
                 sex,
                 phone,
                 email)
                 .subscribeOn(Schedulers.io())
                 .observeOn(AndroidSchedulers.mainThread())
                 .subscribe(new NetworkSubscriber<BaseResponse>(mView) {
                     @Override
                     public void onNext(BaseResponse response) {
                         super.onNext(response);

                         // The server message is shown for every response, whether or not it
                         // succeeded.
                         mView.showShortToast(response.message);

                         if (response.status == 1) {
                             // The in-memory user is updated before refreshUI so the adapter,
                             // which reads getCurrentUser again, binds the new values. A null
                             // current user skips the update, but the list is still refreshed.
                             User currentUser = mView.getApp().getCurrentUser();

                             if (currentUser != null) {
                                 currentUser.setLoginname(account);
                                 currentUser.setGuardian(name);
                                 currentUser.setSex(sex);
                                 currentUser.setGuardianphone(phone);
                                 currentUser.setEmail(email);
                             }

                             mView.refreshUI();

                             sendDeviceCommand(account, mView.getApp().getCurrentDevice().getDid());

                             // Written only on success, so a rejected edit leaves the stored
                             // auto-login account unchanged.
                             PreferenceStore.getInstanceByName(mView.getContext(), "AQSH")
                                     .putString2("AUTO_LOGIN_ACCOUNT", account);
                         }

                     }
                 })
        );
    }


}
