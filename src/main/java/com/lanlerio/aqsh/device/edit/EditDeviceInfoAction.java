/*
 * Runs a device profile edit screen where the user can rename the device and change the device's
 * avatar image. loadDevice must run first: it sets a placeholder device holding only the did, then
 * swaps in the stored record, shows its nickname and loads baby info. Baby info is read from the
 * local database first and from the server if it is not there. A nickname goes from a prompt
 * dialog through validation to the server, and on success the local store and app cache are
 * updated and a device event is posted. An avatar comes from the camera (request 121, handled in
 * onActivityResult) or from the TakePhoto document picker with crop. Both sources end in
 * uploadHeadImg, which then reloads baby info from the server.
 */
package com.lanlerio.aqsh.device.edit;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.event.EventBus;
import com.lanlerio.aqsh.data.entity.BabyInfo;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.events.BaseEvent;
import com.lanlerio.aqsh.events.DeviceActionEvent;
import com.lanlerio.aqsh.image.ui.ActionSheet;
import com.lanlerio.aqsh.image.ui.PhotoUtils;
import com.lanlerio.aqsh.h.b.nickname.view.NicknameView;
import com.lanlerio.aqsh.data.dao.BabyInfoDao;
import com.lanlerio.aqsh.data.dao.DeviceDao;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.ui.common.dialog.PromptDialogBuilder;
import com.lanlerio.aqsh.utils.StorageUtils;
import com.lanlerio.aqsh.utils.glide.GlideRoundTransform;
import com.lanlerio.aqsh.utils.image.GlideImageLoader;
import com.lanlerio.aqsh.utils.image.ImageCompressor;
import com.lanlerio.dawoodwatches.R;
import app.api.ApiClient;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.securitysdk.response.FindBabyInfoResponse;
import com.lanlerio.util.log.LogHelper;

import java.io.File;
import java.util.Locale;
import java.util.Objects;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Background work runs on the io scheduler and delivers on the main thread. Network calls are kept
 * through registerSubscription under string keys. The view is cast to Activity in several places,
 * so the NicknameView passed in must also be an Activity.
 */
public class EditDeviceInfoAction extends BaseAction<NicknameView> implements View.OnClickListener, TakePhoto.TakeResultListener, InvokeListener {
    private final String tag = "EditDeviceInfoAction";
    /**
     * Created lazily by getTakePhoto; pickHeadImage reads this field directly, so getTakePhoto
     * must have run before a pick starts.
     */
    private TakePhoto takePhoto;
    /**
     * Stored only when a permission check answers WAIT, so handlePermissionResult can resume that
     * pending TakePhoto call.
     */
    private InvokeParam invokeParam;
    /**
     * The did passed to loadDevice, read later when the nickname dialog confirms.
     */
    private String deviceId;
    /**
     * Starts as a placeholder holding only the did and is replaced by the database record once
     * loadDevice finds one.
     */
    private Device device;
    /**
     * Null until loaded; uploadHeadImg builds a new record when it is still null.
     */
    private BabyInfo babyInfo;
    /**
     * Written by startCamera and read for request 121, either to delete the unused entry or to
     * upload the photo.
     */
    private Uri cameraUri;

    public EditDeviceInfoAction(NicknameView view) {
        super(view);
    }

    /**
     * The URI is passed as EXTRA_OUTPUT, so the camera app writes the full image there. Request
     * code 121 routes the result to the matching case in onActivityResult.
     */
    private void startCamera() {
        cameraUri = PhotoUtils.createPhotoUri(mView.getContext());
        Intent intentCamera = new Intent();
        intentCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        ((Activity) mView).startActivityForResult(intentCamera, 121);
    }

    /**
     * The checks run in order and stop at the first error shown on the input. For example, "A"
     * gets error_format, while " Ann", "Ann " and names over 14 characters get no_space_trim. A
     * valid name is sent as did + "-" + name + ",". With did "123" and name "Tom", that is
     * "123-Tom,". The old nickname comes from the app's device list and stays empty if the device
     * is not there.
     */
    private void modifyNickname(String did, String fullName, final PromptDialogBuilder builder) {
        if (TextUtils.isEmpty(fullName)) {
            builder.getInputView().setError(mView.getContext().getString(R.string.no_empty));
            return;
        }

        if (fullName.length() == 1) {
            builder.getInputView().setError(mView.getContext().getString(R.string.error_format));
            return;
        }
        if (TextUtils.isEmpty(fullName) || fullName.length() > 14 || " ".equals(fullName.substring(0, 1)) || " ".equals(fullName.substring(fullName.length() - 1))) {
            builder.getInputView().setError(mView.getContext().getString(R.string.no_space_trim));
            return;
        }
        // Clears any error left on the input by an earlier failed attempt.
        builder.getInputView().setError(null);

        mView.showLoadingDialog();
        String nickname = device.did + "-" + fullName + ",";
        // This local shadows the field; it is the app-level device list entry, used only to read
        // the old nickname.
        Device device = AQSHApplication.getInstance().findDevice(this.device.did);
        String oldNickname = "";
        //设备列表中如果没有此设备，则不进行nickName赋值
        if (device != null) {
            oldNickname = device.nickname;
        }
        final String finalNickname = nickname;
        final String finalFullName = fullName;
        registerSubscription("modifyNickname",
                ApiClient.updateRecord(mView.getApp().getCurrentUser().userId, this.device.did, oldNickname, finalNickname, mView.getApp().getCurrentUser().loginname)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new NetworkSubscriber<BaseResponse>(mView) {
                            @Override
                            public void onNext(BaseResponse baseResponse) {
                                super.onNext(baseResponse);
                                mView.closeDialog();
                                mView.showShortToast(baseResponse.message);
                                // Only status 1 closes the dialog; any other status leaves it open
                                // with the server message, so the user can edit and try again.
                                if (baseResponse.status == 1) {
                                    builder.getDialog().dismiss();
                                    mView.getTvNickName().setText(finalFullName);
                                    // The app's current device is a separate object, so it is
                                    // updated in memory as well when it has the same did.
                                    if (Objects.equals(EditDeviceInfoAction.this.device.did, mView.getApp().getCurrentDevice().did)) {
                                        mView.getApp().getCurrentDevice().nickname = finalFullName;
                                    }
                                    EditDeviceInfoAction.this.device.nickname = finalFullName;
                                    saveDevice(EditDeviceInfoAction.this.device);
                                    // Devices are reloaded before the event is built, so event
                                    // code 1 carries the refreshed list.
                                    mView.getApp().reloadDevices();
                                    BaseEvent deviceActionEvent = new DeviceActionEvent();
                                    deviceActionEvent.code = 1;
                                    deviceActionEvent.data = mView.getApp().getDevices();
                                    EventBus.getInstance().post(deviceActionEvent);
                                }
                            }
                        }));
    }

    /**
     * A null URI is skipped; otherwise the media entry made for a canceled capture is removed
     * through the content resolver.
     */
    private void deleteUri(Context context, Uri uri) {
        if (uri == null)
            return;
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(uri, null, null);
    }

    private void saveBabyInfo(BabyInfo babyInfo) {
        BabyInfoDao dao = new BabyInfoDao();
        dao.save(babyInfo);
    }

    /**
     * Null devices are ignored, so callers can pass a lookup result straight in.
     */
    private void saveDevice(Device device) {
        if (device != null) {
            DeviceDao dao = new DeviceDao();
            dao.save(device);
        }
    }

    /**
     * Looks up the stored baby info on the io thread. Both a database error and a null result fall
     * through to loadBabyInfoFromNet, so the avatar can still be found on the server.
     */
    private void loadBabyInfo(final String did) {
        Observable.just(did).map(new Func1<String, BabyInfo>() {
            @Override
            public BabyInfo call(String s) {
                BabyInfoDao dao = new BabyInfoDao();
                return dao.findInfoByDid(did);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BabyInfo>() {
                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        loadBabyInfoFromNet();
                    }

                    @Override
                    public void onNext(BabyInfo babyInfo) {
                        super.onNext(babyInfo);
                        if (babyInfo != null) {
                            EditDeviceInfoAction.this.babyInfo = babyInfo;
                            showHeadImage(babyInfo);
                        } else {
                            loadBabyInfoFromNet();
                            LogHelper.print("EditDeviceInfoAction BabyInfo is null");
                        }
                    }
                });
    }

    /**
     * With status 1 the first entry of the response data is parsed, tagged with this device's did,
     * saved and pushed into the app cache before it reaches onNext. Any other status falls back to
     * the stored record. An empty data list makes get(0) throw, which ends in onError and is only
     * logged.
     */
    private void loadBabyInfoFromNet() {
        Device device = this.device;
        registerSubscription("findBabyInfo",
                ApiClient.getBabyInfo(device.didId, device.did)
                        .map(new Func1<FindBabyInfoResponse, BabyInfo>() {
                            @Override
                            public BabyInfo call(FindBabyInfoResponse findBabyInfoResponse) {
                                if (findBabyInfoResponse.status == 1) {
                                    BabyInfo babyInfo = findBabyInfoResponse.data.get(0).parseBabyInfo();
                                    // Tags the parsed record with this device's did before it is
                                    // saved.
                                    babyInfo.setDid(EditDeviceInfoAction.this.device.did);
                                    saveBabyInfo(babyInfo);
                                    AQSHApplication.getInstance().reloadBabyInfos();
                                    return babyInfo;
                                } else {
                                    BabyInfoDao dao = new BabyInfoDao();
                                    return dao.findInfoByDid(EditDeviceInfoAction.this.device.did);
                                }
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<BabyInfo>() {
                            @Override
                            public void onError(Throwable throwable) {
                                super.onError(throwable);
                                // Errors are only logged, so whatever avatar is already shown
                                // stays in place.
                                LogHelper.print("EditDeviceInfoAction" + throwable.getMessage());
                            }

                            @Override
                            public void onNext(BabyInfo babyInfo) {
                                super.onNext(babyInfo);
                                if (babyInfo != null) {
                                    EditDeviceInfoAction.this.babyInfo = babyInfo;
                                    showHeadImage(babyInfo);
                                } else
                                    LogHelper.print("EditDeviceInfoAction loadBayInfoFormNet BabyInfo is null");
                            }
                        }));
    }

    /***
     * 显示头像
     */
    private void showHeadImage(BabyInfo babyInfo) {
        // A server path is required. A local copy is used when its file still exists; otherwise
        // the download URL is built from the base URL, the did and the path. For example, a record
        // whose local file was deleted loads from the server. Without a path, the default device
        // icon is set.
        if (babyInfo != null && !TextUtils.isEmpty(babyInfo.path)) {
            if (mView.getIvAvatar() != null) {
                if (!TextUtils.isEmpty(babyInfo.local) && new File(babyInfo.local).exists()) {
                    GlideImageLoader.loadImage(mView.getActivity(), babyInfo.local,
                            mView.getIvAvatar(), new GlideRoundTransform(mView.getContext(), 21), R.drawable.icon_error_square,
                            R.drawable.icon_device);
                } else {
                    String headUrl = ApiClient.buildDownloadUrl(ApiClient.getBaseUrl(), babyInfo.getDid(), babyInfo.path);
                    GlideImageLoader.loadImage(mView.getActivity(), headUrl,
                            mView.getIvAvatar(), new GlideRoundTransform(mView.getContext(), 21), R.drawable.icon_error_square,
                            R.drawable.icon_device);
                }
            }
        } else {
            if (mView.getIvAvatar() != null) {
                mView.getIvAvatar().setImageResource(R.drawable.icon_device);
            }
        }
    }

    /**
     * The chosen URI is previewed in the avatar at once. The file is then copied under a new name,
     * compressed, and the compressed file is uploaded. If the copy fails or compression returns
     * null, nothing is uploaded and no message is shown, though the preview stays.
     */
    private void compressAndUploadPhoto(ImageView imgHeadView, Uri uri) {
        if (imgHeadView != null && uri != null) {
            GlideImageLoader.loadImage(((Activity) mView), uri, imgHeadView, new GlideRoundTransform(((Activity) mView), 10),
                    R.drawable.icon_device, R.drawable.icon_device);
        }
        String filePath = StorageUtils.getPathFromUri((Activity) mView, uri);
        // A millisecond timestamp as the name keeps each copy from overwriting an earlier one.
        String newFileName = String.valueOf(System.currentTimeMillis());
        String newImgPath = StorageUtils.getCameraPhotoPath(
                mView.getContext().getString(com.bytedance.R.string.app_name), newFileName);

        if (StorageUtils.copyFile(filePath, newImgPath)) {
            final File thumbFile = ImageCompressor.compressImageFile(newImgPath, 15L, 350, 450);
            if (thumbFile == null) return;
            String newImgThumbPath = thumbFile.getPath();
            LogHelper.printKeyValue("JaneDoe", "上传图片地址 newImgPath = " + newImgPath);
            // The compressed thumbnail is uploaded, not the full-size copy.
            uploadHeadImg(newImgThumbPath);
        }
    }

    /**
     * 选择头像
     */
    private void pickHeadImage() {
        // 指定拍照存储位置
        String newHeadImgPath = String.format(Locale.getDefault(), "%1$s/%2$s/%3$s%4$s",
                StorageUtils.getAppDirectory(mView.getContext(), "DEVICE_HEADIMG_DIR_KEY"),
                mView.getApp().getCurrentDevice().did, System.currentTimeMillis(), ".jpg");
        // The target is <app dir>/<current device did>/<millis>.jpg, for example
        // ".../123/<millis>.jpg". It uses the app's current device, not this.device.
        File file = new File(newHeadImgPath);
        // Missing parent folders are created; the log line appears only when mkdirs succeeds.
        if (!file.getParentFile().exists() && file.getParentFile().mkdirs()) {
            LogHelper.print("-----------文件夹创建成功------------");
        }
        Uri imageUri = Uri.fromFile(file);
        // Compression and picker options are applied before every pick. The crop result arrives in
        // takeSuccess.
        setCompressOptions(takePhoto);
        setTakePhotoOptions(takePhoto);
        takePhoto.onPickFromDocumentsWithCrop(imageUri, getCropOptions());
    }

    /***
     * 上传婴儿头像
     */
    public void uploadHeadImg(final String filePath) {
        mView.showLoadingDialog();
        final String nowTimeMillis = String.valueOf(System.currentTimeMillis());
        Device device = this.device;
        registerSubscription("updateHeadImg",
                ApiClient.uploadDeviceFile(device.didId, device.did, mView.getApp().getCurrentUser().userId, (byte) 1, (byte) 1,
                        new File(filePath), nowTimeMillis)
                        .map(new Func1<BaseResponse, BaseResponse>() {
                            @Override
                            public BaseResponse call(BaseResponse baseResponse) {
                                if (baseResponse.status == 1) {
                                    BabyInfo babyInfo;
                                    // If no baby info was loaded yet, a new record is made for the
                                    // did of this.device.
                                    if (EditDeviceInfoAction.this.babyInfo == null) {
                                        babyInfo = new BabyInfo();
                                        babyInfo.setDid(EditDeviceInfoAction.this.device.did);
                                    } else
                                        babyInfo = EditDeviceInfoAction.this.babyInfo;
                                    // Recording the local path lets showHeadImage show the file
                                    // without downloading it again.
                                    babyInfo.upload_time = nowTimeMillis;
                                    babyInfo.local = filePath;
                                    BabyInfoDao dao = new BabyInfoDao();
                                    dao.save(babyInfo);
                                    AQSHApplication.getInstance().reloadBabyInfos();
                                }
                                return baseResponse;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<BaseResponse>() {
                            @Override
                            public void onNext(BaseResponse baseResponse) {
                                super.onNext(baseResponse);
                                mView.closeDialog();
                                mView.showShortToast(baseResponse.message);
                                if (baseResponse.status == 1) {
                                    // Reloading gets the server path for the new image and redraws
                                    // the avatar.
                                    loadBabyInfoFromNet();
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                                super.onError(t);
                                mView.closeDialog();
                            }
                        })
        );
    }

    /**
     * 修改设备名称和关系
     *
     * @param position : 对应关系
     */
    public void modifyDeviceNickName(final String nickName, final String position, final Device device) {
        // Sends the nickname and the role (position) together. On status 1 the device passed in,
        // not the field, is updated and saved before onNext runs. A device list reload event
        // follows, then a success toast. Other statuses just close the loading dialog.
        mView.showLoadingDialog();
        registerSubscription(
                "modifyNickName",
                ApiClient.updateAppSettings(mView.getApp().getCurrentUser().userId, mView.getApp().getCurrentUser().loginname, device.did, nickName, position)
                        .map(new Func1<BaseResponse, BaseResponse>() {

                            @Override
                            public BaseResponse call(BaseResponse baseResponse) {
                                if (baseResponse.status == 1) {
                                    device.nickname = nickName;
                                    device.role = position;
                                    new DeviceDao().save(device);
                                }
                                return baseResponse;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<BaseResponse>() {
                            @Override
                            public void onNext(BaseResponse baseResponse) {
                                super.onNext(baseResponse);
                                mView.closeDialog();
                                LogHelper.debug("JaneDoe =========== " + AQSHApplication.getInstance().getDevices().toString());
                                if (baseResponse.status == 1) {
                                    DeviceActionEvent.sendDeviceListLoad();
                                    mView.showShortToast(R.string.role_modify_success);
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                                super.onError(t);
                                mView.closeDialog();
                            }
                        })
        );
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // The TakePhoto invocation handler calls this before TakePhoto methods. The returned type
        // decides whether the call goes ahead now or waits for a permission result.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of((Activity) mView), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    /**
     * Keeps the raw image alongside the compressed one; the limits 10240 and 132 go to the builder
     * unchanged.
     */
    protected void setCompressOptions(TakePhoto takePhoto) {
        CompressConfig config = new CompressConfig.Builder()
                .setMaxSize(10240)
                .setMaxPixel(132)
                .enableReserveRaw(true)
                .create();
        takePhoto.onEnableCompress(config, true);
    }

    /**
     * Turns off TakePhoto's own gallery, so picking goes through the system picker.
     */
    protected void setTakePhotoOptions(TakePhoto takePhoto) {
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        builder.setWithOwnGallery(false);
        takePhoto.setTakePhotoOptions(builder.create());
    }

    /**
     * Goes straight to the camera intent; TakePhoto and its permission check are not used on this
     * path.
     */
    public void takePhoto() {

        startCamera();
    }

    /**
     * Crops to 132 by 132 using an external crop app rather than TakePhoto's own cropper.
     */
    protected CropOptions getCropOptions() {
        CropOptions.Builder builder = new CropOptions.Builder();
        builder.setOutputX(132).setOutputY(132);
        builder.setWithOwnCrop(false);
        return builder.create();
    }

    /**
     * TakePhone接管onActivityResult方法
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // TakePhoto sees every result first so its own pick and crop requests complete. Its
        // exceptions are caught so the camera case below still runs.
        try {
            getTakePhoto().onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (requestCode) {
            // 拍照
            case 121:
                // A result code of 0 is RESULT_CANCELED.
                if (resultCode == 0) {
                    deleteUri(mView.getContext(), cameraUri);
                    mView.showShortToast(R.string.apply_cancel_take);
                } else {
                    try {
                        compressAndUploadPhoto(mView.getIvAvatar(), cameraUri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_device_info_act_ll_head_portrait:
                // 选择头像
                showPhotoChooser();
                break;
            case R.id.edit_device_info_act_ll_nick_name:
                // The dialog is prefilled with the shown nickname, and its 14 character limit
                // matches the validation in modifyNickname.
                final PromptDialogBuilder builder = new PromptDialogBuilder(mView.getContext()).build();
                builder.setTitle(mView.getContext().getString(R.string.nick_name))
                        .setInput(mView.getTvNickName().getText().toString())
                        .setMaxLength(14)
                        .setHint(R.string.nickname_hint)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ok, new PromptDialogBuilder.InputCallback() {
                            @Override
                            public void onInput(String fullName) {
                                LogHelper.print("----------更新姓名：--- " + fullName);
                                String did = deviceId;
                                modifyNickname(did, fullName, builder);
                            }
                        })
                        .show();
                break;
        }
    }

    /**
     * 获取TakePhone实例
     */
    public TakePhoto getTakePhoto() {
        // Wrapping the implementation in TakePhotoInvocationHandler routes calls through invoke,
        // so permissions are checked before the real method runs.
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this)
                    .bind(new TakePhotoImpl((Activity) mView, this));
        }
        return takePhoto;
    }

    @Override
    public void takeSuccess(TResult tResult) {
        // Uploads the compressed image path from the pick result; a null result is ignored.
        if (tResult != null) {
            uploadHeadImg(tResult.getImage().getCompressPath());
        }
    }

    /**
     * A failed or canceled pick leaves the screen unchanged with no message.
     */
    @Override
    public void takeFail(TResult tResult, String s) {
    }

    @Override
    public void takeCancel() {
    }

    /**
     * The placeholder gives other methods a did before the database answers. If no stored record
     * is found, the placeholder stays, and neither the nickname nor the avatar is loaded.
     */
    public void loadDevice(final String did) {
        this.deviceId = did;
        device = new Device();
        device.did = did;
        registerSubscription(
                Observable.just(did)
                        .map(new Func1<String, Device>() {
                            @Override
                            public Device call(String s) {
                                DeviceDao deviceDao = new DeviceDao();
                                return deviceDao.findOneByDid(did);
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<Device>() {
                            @Override
                            public void onNext(Device device) {
                                super.onNext(device);
                                if (device != null) {
                                    EditDeviceInfoAction.this.device = device;
                                    mView.setNickName(device.nickname);
                                    loadBabyInfo(did);
                                }
                            }
                        })
        );
    }

    /**
     * The activity must forward its permission results here. The saved invokeParam lets
     * PermissionManager resume the call that was waiting.
     */
    public void handlePermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult((Activity) mView, type, invokeParam, this);
    }

    /**
     * The first item calls the view's onSaveFinished and the second starts pickHeadImage.
     */
    public void showPhotoChooser() {
        new ActionSheet(mView.getContext()).createDialog()
                .addItem(mView.getContext().getString(R.string.apply_take), ActionSheet.SheetColor.THEME, new ActionSheet.OnItemClickListener() {
                    @Override
                    public void onItemClick(int which) {
                        mView.onSaveFinished();
                    }
                })
                .addItem(mView.getContext().getString(R.string.apply_pike), ActionSheet.SheetColor.THEME, new ActionSheet.OnItemClickListener() {
                    @Override
                    public void onItemClick(int which) {
                        pickHeadImage();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
