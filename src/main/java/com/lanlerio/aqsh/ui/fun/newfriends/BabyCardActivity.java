/*
 * Edit screen for one contact card of the current device: a name, a phone number and an avatar. An
 * optional "card" extra fills in the fields. OK validates them and hands them to the presenter,
 * which calls showBindResult; that method returns the updated card under "PARAM" and finishes. The
 * edit button offers camera or album through an ActionSheet, with a permission explanation on
 * Android M and later. The cropped image is written under a per-device directory, and takeSuccess
 * uploads its compressed path. showBabyInfo draws the avatar from a local file or a server URL.
 */
package com.lanlerio.aqsh.ui.fun.newfriends;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.github.mzule.activityrouter.annotation.Router;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;
import com.lanlerio.aqsh.data.entity.BabyInfo;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.DeviceCardEntry;
import com.lanlerio.aqsh.image.ui.ActionSheet;
import com.lanlerio.aqsh.image.ui.ImageLoader;
import com.lanlerio.aqsh.ui.common.core.BaseTakePhotoActivity;
import com.lanlerio.aqsh.ui.fun.newfriends.action.BabyInfoPresenter;
import com.lanlerio.aqsh.ui.fun.newfriends.view.BabyInfoView;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.aqsh.utils.DeviceUtils;
import com.lanlerio.aqsh.utils.StorageUtils;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.log.LogHelper;

import java.io.File;
import java.util.Locale;

import app.api.ApiClient;

@Router("baby_card")
public class BabyCardActivity extends BaseTakePhotoActivity<BabyInfoPresenter> implements BabyInfoView, View.OnClickListener {

    private ImageView avatarView;

    private EditText nameEdit;
    private EditText phoneEdit;

    /**
     * Set only by getTakePhoto. pickFromAlbum and takePhotoFromCamera read this field directly, so
     * it must already have been created before either of them runs.
     */
    protected TakePhoto takePhoto;

    /**
     * Holds the card passed in, or null when creating a new one; showBindResult creates it in that
     * case.
     */
    private DeviceCardEntry deviceCard;

    private void pickFromAlbum() {
        // The target path is <app dir>/<device did>/<current millis>.jpg. For example, app dir
        // "/x", did "d1" and millis 123 give "/x/d1/123.jpg", so every pick gets a new file.
        final String path = String.format(Locale.getDefault(), "%1$s/%2$s/%3$s%4$s", StorageUtils.getAppDirectory(getContext(), "DEVICE_HEADIMG_DIR_KEY"), getApp().getCurrentDevice().did, System.currentTimeMillis(), ".jpg");
        File file = new File(path);
        // The parent directory is created so the cropped image can be written there. If mkdirs
        // returns false, only the log line is skipped.
        if (!file.getParentFile().exists()) {
            if (file.getParentFile().mkdirs()) {
                LogHelper.print("-----------文件夹创建成功------------");
            }
        }
        Uri uri = Uri.fromFile(file);

        // Compression and options from the base class are applied again before each pick, then the
        // picker crops into the file Uri built above.
        configureCompress(takePhoto);
        configureOptions(takePhoto);
        takePhoto.onPickFromDocumentsWithCrop(uri, createCropOptions());
    }

    private void takePhotoFromCamera() {
        // The path is built the same way as in pickFromAlbum; only the final call differs, taking
        // the image from the camera instead of documents.
        final String path = String.format(Locale.getDefault(), "%1$s/%2$s/%3$s%4$s", StorageUtils.getAppDirectory(getContext(), "DEVICE_HEADIMG_DIR_KEY"), getApp().getCurrentDevice().did, System.currentTimeMillis(), ".jpg");
        File file = new File(path);
        if (!file.getParentFile().exists()) {
            if (file.getParentFile().mkdirs()) {
                LogHelper.print("-----------文件夹创建成功------------");
            }
        }
        Uri uri = Uri.fromFile(file);

        configureCompress(takePhoto);
        configureOptions(takePhoto);
        takePhoto.onPickFromCaptureWithCrop(uri, createCropOptions());
    }

    @Override
    public BabyInfoPresenter getAction() {
        return new BabyInfoPresenter(this);
    }

    @Override
    public TakePhoto getTakePhoto() {

        // The TakePhoto object is created lazily as a TakePhotoInvocationHandler proxy bound to
        // this activity, then cached so later calls get the same instance.
        if (takePhoto == null)
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this)
                    .bind(new TakePhotoImpl(this, this));

        return takePhoto;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The "card" extra may be missing, which leaves deviceCard null and the fields empty.
        deviceCard = getIntent().getParcelableExtra("card");

        findViewById(R.id.btn_ok).setOnClickListener(this);
        View editView = findViewById(R.id.btn_edit);
        editView.setOnClickListener(this);

        // The pick button is hidden and the edit button shown, so the avatar is changed only
        // through the ActionSheet.
        findViewById(R.id.btn_pick).setVisibility(View.GONE);
        editView.setVisibility(View.VISIBLE);

        nameEdit = (EditText) findViewById(R.id.et_name);
        nameEdit.setHint(R.string.input_name);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        phoneEdit.setHint(R.string.input_phone);

        avatarView = (ImageView) findViewById(R.id.icon);
        // The default role icon stays until showBabyInfo supplies an image.
        avatarView.setImageResource(R.drawable.phone_book_icon_role_other);
        if (deviceCard != null) {
            nameEdit.setText(deviceCard.name);
            phoneEdit.setText(deviceCard.phone);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_edit: {
                ActionSheet actionSheet = new ActionSheet(getContext()).createDialog();
                actionSheet.addItem(getString(R.string.apply_take), ActionSheet.SheetColor.THEME, new ActionSheet.OnItemClickListener() {
                    @Override
                    public void onItemClick(int which) {
                        // 拍照功能6.0+都需要动态申请相机权限与存储权限
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            String[] confirm = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            if (AppHelper.isAndroid13Plus()) {
                                confirm = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES};
                            }
                            if (!DeviceUtils.hasPermissions(getActivity(), confirm)) {
                                new AlertDialog.Builder(getContext()).setMessage(R.string.tip_permission_carmera1).setPositiveButton(R.string.permission_allow, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        takePhotoFromCamera();
                                    }
                                }).setNegativeButton(com.jph.takephoto.R.string.permission_denied, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                            } else {
                                takePhotoFromCamera();
                            }
                        } else {
                            takePhotoFromCamera();
                        }
                    }
                }).addItem(getString(R.string.apply_pike), ActionSheet.SheetColor.THEME, new ActionSheet.OnItemClickListener() {
                    @Override
                    public void onItemClick(int which) {
                        // Same flow as the camera item, without the camera permission: storage
                        // permission, or READ_MEDIA_IMAGES on Android 13 and later.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            String[] confirm = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            if (AppHelper.isAndroid13Plus()) {
                                confirm = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
                            }
                            if (!DeviceUtils.hasPermissions(getActivity(), confirm)) {
                                new AlertDialog.Builder(getContext()).setMessage(R.string.tip_permission_photo).setPositiveButton(R.string.permission_allow, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        pickFromAlbum();
                                    }
                                }).setNegativeButton(com.jph.takephoto.R.string.permission_denied, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                            } else {
                                pickFromAlbum();
                            }
                        } else {
                            pickFromAlbum();
                        }
                    }
                }).setCancelable(false).show();
                break;
            }
            case R.id.btn_ok:
                // Neither value is trimmed before validation.
                String name = nameEdit.getText().toString();
                String phone = phoneEdit.getText().toString();
                if (!StringHelper.isValidNickname(name)) {
                    showShortToast(R.string.phone_name_format_error);
                    return;
                }
                // The phone is accepted if it passes either isValidPhoneNumber or isValidCode; it
                // is rejected only when both fail.
                if (!StringHelper.isValidPhoneNumber(phone) && !StringHelper.isValidCode(phone)) {
                    showShortToast(R.string.phone_format_error);
                    return;
                }
                // The loading dialog goes up before the request and stays until the presenter's
                // result arrives.
                showLoadingDialog(R.string.command_sending);
                mAction.submitDeviceCard(name, phone);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarTitle(R.string.baby_card);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_phone_book_edit;
    }

    @Override
    public void showBindResult(String name, String phone) {
        // When the screen was opened without a card, a new card is created to carry the result.
        if (deviceCard == null) {
            deviceCard = new DeviceCardEntry();
        }
        deviceCard.name = name;
        deviceCard.phone = phone;
        Intent intent = getIntent();
        // The launching intent is reused, with the updated card put under "PARAM", as the activity
        // result.
        intent.putExtra("PARAM", deviceCard);
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    public void takeSuccess(TResult result) {
        // A null result or a null image means nothing is uploaded.
        if (result == null || result.getImage() == null) {
            return;
        }
        // The compressed file is what gets uploaded, not the crop output.
        String path = result.getImage().getCompressPath();
        mAction.uploadHeadImg(path);
    }

    @Override
    public void showBabyInfo(BabyInfo babyInfo) {
        // The device is fetched before the null check, and its did is needed only for the remote
        // URL.
        Device device = getApp().getCurrentDevice();
        if (babyInfo == null)
            return;
        // A local file takes priority and is loaded with disk caching turned off.
        if (!TextUtils.isEmpty(babyInfo.local)) {
            ImageLoader.getInstance().newBuilder(this)
                    .setUri(Uri.fromFile(new File(babyInfo.local)))
                    .setErrorRes(R.drawable.phone_book_icon_role_other)
                    .setPlaceholder(R.drawable.phone_book_icon_role_other)
                    .setDiskCache(false)
                    .into(avatarView);
        } else {
            // A null path passes a null URL. The signature joins the info id with upload_time, or
            // "" when upload_time is null; for example id 5 and upload_time "t2" give "5t2", so a
            // new upload changes the cache key. The session cookie is sent as a header with the
            // download.
            ImageLoader.getInstance().newBuilder(getContext())
                    .setUrl(babyInfo.path != null ? ApiClient.buildDownloadUrl(ApiClient.getBaseUrl(), device.did, babyInfo.path) : null)
                    .setSignature(babyInfo.getBabyInfoId() + (babyInfo.upload_time == null ? "" : babyInfo.upload_time))
                    .setHeaders(ImageLoader.HeadersBuilder.create()
                            .setCookie(ApiClient.getCookieString()))
                    .setPlaceholder(R.drawable.phone_book_icon_role_other)
                    .setErrorRes(R.drawable.phone_book_icon_role_other)
                    .into(avatarView);
        }
    }
}
