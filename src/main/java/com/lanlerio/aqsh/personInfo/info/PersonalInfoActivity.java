/*
 * Shows the current user's profile as a list of rows and lets the user change the avatar or open
 * an editor for other fields. Row taps come back from the adapter through onResults. The
 * head-image row opens a camera-or-documents sheet. The camera path passes a runtime permission
 * check before captureFromCamera, and both paths give TakePhoto a new crop target file. TakePhoto
 * reports through takeSuccess, whose loaded bitmap goes to the presenter's showAvatar for upload,
 * while sex changes go to showDeviceInfo. The presenter calls refreshUI, as does a return from the
 * detail editor with request code 122, to rebind the adapter with the current user.
 */
package com.lanlerio.aqsh.personInfo.info;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.transition.Transition;
import com.github.mzule.activityrouter.annotation.Router;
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
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.callback2.TwoIntCallback;
import com.lanlerio.aqsh.image.ui.ActionSheet;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.aqsh.utils.AppUriBuilder;
import com.lanlerio.aqsh.utils.StorageUtils;
import com.lanlerio.aqsh.utils.image.GlideImageLoader;
import com.lanlerio.aqsh.view.DeviceInfoView;
import com.lanlerio.aqsh.view.RefreshableView;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.utils.glide.GlideTarget;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.log.LogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@Router("account/personal")
@RuntimePermissions
public class PersonalInfoActivity extends BaseActivity<DeviceInfoView> implements TakePhoto.TakeResultListener, InvokeListener, TwoIntCallback, RefreshableView {

    /**
     * Created lazily by getTakePhoto as a proxy that sends permission checks through invoke. The
     * pick methods read this field directly, so it is non-null only after onCreate has called
     * getTakePhoto.
     */
    private TakePhoto takePhoto;
    /**
     * Holds the TakePhoto call that invoke found waiting on permission, so
     * onRequestPermissionsResult can hand it to PermissionManager to resume; only the latest
     * waiting call is kept.
     */
    private InvokeParam invokeParam;

    /**
     * Shared with the adapter by reference; its indexes are the positions onResults receives.
     */
    private List<PersonalInfoItem> items = new ArrayList<>();

    RecyclerView recyclerView;
    private PersonalInfoAdapter adapter;

    private Uri photoUri;


    /**
     * Appends head image, separator and account in that order, so positions 0, 1 and 2 hold those
     * types. It appends without clearing, so a second call would duplicate the rows.
     */
    private void loadItems() {
        PersonalInfoItem head = PersonalInfoItem.ofType(PersonalInfoAdapter.HEAD_IMAGE);
        items.add(head);

        PersonalInfoItem verticalSeparator = PersonalInfoItem.ofType(PersonalInfoAdapter.VERTICAL_SEPARATOR);
        items.add(verticalSeparator);

        PersonalInfoItem account = PersonalInfoItem.ofType(PersonalInfoAdapter.ACCOUNT);
        items.add(account);
    }

    private void captureFromCamera() {
        // Builds <app dir for DEVICE_HEADIMG_DIR_KEY>/<current device did>/<current millis>.jpg,
        // so each capture gets a new file in a per-device folder.
        String fileName = String.format(Locale.getDefault(), "%1$s/%2$s/%3$s%4$s",
                StorageUtils.getAppDirectory(this.getContext(),
                "DEVICE_HEADIMG_DIR_KEY"),
                getApp().getCurrentDevice().did,
                System.currentTimeMillis(),
                ".jpg");
        File file = new File(fileName);
        // The log line prints only when the folder was missing and mkdirs created it; a failed
        // mkdirs does not stop the capture.
        if (!file.getParentFile().exists() && file.getParentFile().mkdirs()) {
            LogHelper.print("-----------文件夹创建成功------------");
        }

        Uri imageUri = Uri.fromFile(file);
        // Compression and options are set again before every pick, because the same TakePhoto
        // instance serves both the camera and the documents path.
        enableCompress(takePhoto);
        applyTakePhotoOptions(takePhoto);
        takePhoto.onPickFromCaptureWithCrop(imageUri, buildCropOptions());
    }

    private void onCameraChosen(int position) {
        // Android 13 and up request CAMERA plus the READ_MEDIA_* set, which leads to
        // takePhotoWithMediaPermission; older versions request CAMERA plus WRITE_EXTERNAL_STORAGE.
        // Both end in captureFromCamera, and position is unused.
        if (AppHelper.isAndroid13Plus()) {
            PersonalInfoPermissions.requestPhotoPermissions(PersonalInfoActivity.this);
        } else {
            PersonalInfoPermissions.requestRecordPermissions(PersonalInfoActivity.this);
        }
    }

    private void applyTakePhotoOptions(TakePhoto takePhoto) {
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        builder.setWithOwnGallery(false);
        takePhoto.setTakePhotoOptions(builder.create());
    }

    private void onDocumentsChosen(int position) {
        pickFromDocuments();
    }

    private void showSexDialog(){
        // Reads the user's other fields once, before the sheet opens, and sends them back
        // unchanged with only the sex byte chosen: 1 for male, 2 for female. The adapter shows 1
        // as male and any other value as female.
        User user = getApp().getCurrentUser();

        String loginName = user.getLoginname();
        String guardian = user.getGuardian();
        String guardianphone = user.getGuardianphone();
        String email = user.getEmail();

        ActionSheet dialog = new ActionSheet(getContext());

        dialog.createDialog().addItemRes(R.string.male, ActionSheet.SheetColor.Red, new ActionSheet.OnItemClickListener() {
            @Override
            public void onItemClick(final int which) {
                ((DeviceInfoView) mAction).showDeviceInfo(loginName, guardian, (byte) 1, guardianphone, email);
            }
        }).addItemRes(R.string.female, ActionSheet.SheetColor.Blue, new ActionSheet.OnItemClickListener() {
            @Override
            public void onItemClick(final int which) {
                ((DeviceInfoView) mAction).showDeviceInfo(loginName, guardian, (byte) 2, guardianphone, email);
            }
        }).show();

    }

    private void pickFromDocuments() {
        // Same path scheme as captureFromCamera; the chosen document is cropped into this new
        // file, not edited in place.
        String fileName = String.format(Locale.getDefault(), "%1$s/%2$s/%3$s%4$s",
                StorageUtils.getAppDirectory(this.getContext(), "DEVICE_HEADIMG_DIR_KEY"),
                getApp().getCurrentDevice().did,
                System.currentTimeMillis(),
                ".jpg");
        File file = new File(fileName);
        if (!file.getParentFile().exists() && file.getParentFile().mkdirs()) {
            LogHelper.print("-----------文件夹创建成功------------");
        }

        Uri imageUri = Uri.fromFile(file);
        enableCompress(takePhoto);
        applyTakePhotoOptions(takePhoto);
        takePhoto.onPickFromDocumentsWithCrop(imageUri, buildCropOptions());
    }


    /**
     * Removes the entry through the ContentResolver; it is called only when a request 121 result
     * comes back cancelled.
     */
    private void deleteUri(Context context, Uri uri) {
        context.getContentResolver().delete(uri, null, null);
    }

    protected CropOptions buildCropOptions() {
        CropOptions.Builder builder = new CropOptions.Builder();
        // The 132 x 132 crop output matches setMaxPixel(132) in enableCompress.
        // setWithOwnCrop(false) uses the system crop screen instead of TakePhoto's own.
        builder.setOutputX(132).setOutputY(132);
        builder.setWithOwnCrop(false);

        return builder.create();
    }

    protected void enableCompress(TakePhoto takePhoto) {
        CompressConfig config = new CompressConfig.Builder()
                .setMaxSize(10 * 1024)
                .setMaxPixel(132)
                .enableReserveRaw(true)
                .create();
        takePhoto.onEnableCompress(config, true);//设置为需要压缩
    }


    @OnPermissionDenied(
            value = {Manifest.permission.CAMERA,
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_AUDIO})
    void showCameraDenied() {
        // Reached when the Android 13+ set is denied, and also after the rationale dialog's
        // cancel. It only shows a toast, so no capture starts.
        showShortToast(R.string.permission_has_been_denied);
    }

    @OnNeverAskAgain(value = { Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    })
    void showNeverAskAgainCamera() {
        // Never-ask-again for the pre-13 set gets the same toast as a plain denial.
        showShortToast(R.string.permission_has_been_denied);
    }


    @OnNeverAskAgain(value = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO
    })
    void showNeverAskAgainMedia() {
        showShortToast(R.string.permission_has_been_denied);
    }

    /**
     * Used below Android 13; reached only through PersonalInfoPermissions.
     */
    @NeedsPermission(value = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    })
    public void takePhotoWithPermission() {
        captureFromCamera();
    }

    public void showPhotoSourceDialog() {
        // The first item starts the permission check for the camera. The second goes straight to
        // the documents picker without a request here. Both lambdas pass the item index, which the
        // handlers ignore.
        ActionSheet actionSheet = new ActionSheet(PersonalInfoActivity.this).createDialog();
        actionSheet.addItem(getString(R.string.apply_take), ActionSheet.SheetColor.THEME,
                        i -> onCameraChosen(i))
                .addItem(getString(R.string.apply_pike), ActionSheet.SheetColor.THEME,
                        i -> onDocumentsChosen(i))
                .setCancelable(false)
                .show();
    }

    @OnShowRationale(value = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO})
    void showCameraRationale(final PermissionRequest request) {
        // proceed sends the system permission request again. cancel is reported to
        // PermissionsDispatcher as a denial, which ends in showCameraDenied.
        new AlertDialog.Builder(this.getContext())
                .setMessage(R.string.tip_permission_carmera1)
                .setPositiveButton(R.string.permission_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton(com.jph.takephoto.R.string.permission_denied, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .show();
    }


    @NeedsPermission(value = {Manifest.permission.CAMERA,
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO})
    public void takePhotoWithMediaPermission() {
        // Same capture as takePhotoWithPermission, reached through the Android 13+ permission set.
        captureFromCamera();
    }


    /**
     * 获取TakePhoto实例
     */
    public TakePhoto getTakePhoto() {
        // Wraps TakePhotoImpl, with this activity as both context and result listener, in a proxy
        // that asks invoke before guarded calls. It is built once and reused.
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }


    @Override
    public String getTitleString() {
        return getString(R.string.personal_info);
    }

    @Override
    protected void initViews() {
        super.initViews();

        // This is the only assignment of recyclerView, and onCreate uses the field after
        // super.onCreate, so this must have run by then.
        recyclerView = findViewById(R.id.act_personal_recycler);
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // Returns the permission status for the method TakePhoto is about to run. WAIT means a
        // request is pending, so the call is kept for replay after the result.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(
                TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every result goes to TakePhoto first so its capture, crop or pick flow can finish and
        // report through takeSuccess, takeFail or takeCancel; the request codes are checked
        // afterwards.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);

        if (requestCode == 121) {

            LogHelper.info("拍照结果requestCode：" + requestCode);
            // 如果是照相, 并且照相未成功, 则删除照相插入的Media uri
            if (photoUri != null && resultCode == RESULT_CANCELED) {
                deleteUri(this, photoUri);
                showShortToast(R.string.apply_cancel_take);
            }
        } else if (requestCode == 122) {
            // 122 is the code onResults uses to open the detail editor, so returning from it
            // reloads the rows from the current user.
            refreshUI();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate so TakePhoto can restore its state from savedInstanceState,
        // and so the takePhoto field exists before any pick method runs.
        getTakePhoto().onCreate(savedInstanceState);

        super.onCreate(savedInstanceState);

        loadItems();

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets the current user and the device did when it is built. refreshUI can
        // swap in a new user later, but the did stays fixed.
        adapter = new PersonalInfoAdapter(getContext(), items, getApp().getCurrentUser(), getApp().getCurrentDevice().did);
        // Row taps come back to this activity's onResults.
        adapter.setViewHolderListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // TakePhoto writes its state into the bundle before the framework saves it; onCreate
        // restores the same state.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results feed both permission systems. PersonalInfoPermissions serves the
        // @NeedsPermission methods, and PermissionManager replays a pending invokeParam.
        PersonalInfoPermissions.onPermissionResult(this, requestCode, grantResults);

        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(getActivity(), type, invokeParam, PersonalInfoActivity.this);
    }


    @Override
    public void refreshUI() {
        // Clearing headImageUri makes loadHeadImage fall back to the user's local file or remote
        // avatar. setUser picks up fields the presenter just changed, and notifyDataSetChanged
        // rebinds every row.
        adapter.setHeadImageUri(null);
        adapter.setUser(getApp().getCurrentUser());
        adapter.notifyDataSetChanged();
    }


    @OnPermissionDenied(value = { Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    })
    void showStorageDenied() {
        // Denial of the pre-13 set shows the same toast as the 13+ handler.
        showShortToast(R.string.permission_has_been_denied);
    }

    @OnShowRationale(value = { Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    })
    void showRationaleForRecord(final PermissionRequest request) {
        // Rationale for the pre-13 set, with the same dialog and the same proceed and cancel
        // behaviour as showCameraRationale.
        new AlertDialog.Builder(this.getContext())
                .setMessage(R.string.tip_permission_carmera1)
                .setPositiveButton(R.string.permission_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton(com.jph.takephoto.R.string.permission_denied, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .show();
    }



    @Override
    public void takeSuccess(TResult tResult) {
        // Loads the compressed file through Glide, with the default avatar as placeholder and
        // error image. When the image is ready, the drawable is cast to BitmapDrawable and its
        // bitmap goes through Bitmap.createBitmap to showAvatar, which compresses and uploads it.
        if (tResult != null) {
            String path = tResult.getImage().getCompressPath();
            GlideImageLoader.createRequest(getContext(), path, R.drawable.ease_default_avatar, R.drawable.ease_default_avatar).into(
                    new GlideTarget() {
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            PersonalInfoActivity.this.showShortToast("image load error");
                        }

                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            BitmapDrawable drawable1 = (BitmapDrawable) resource;

                            Bitmap bitmap = drawable1.getBitmap();

                            ((DeviceInfoView)mAction).showAvatar(Bitmap.createBitmap(bitmap));
                        }
                    }
            );
        }
    }

    @Override
    public void takeFail(TResult tResult, String s) {

    }

    @Override
    public void takeCancel() {

    }

    @Override
    public boolean showDialogAdv() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_personal_info;
    }

    @Override
    public DeviceInfoView getAction() {
        return new PersonalInfoPresenter(this);
    }

    @Override
    public void onResults(int position, int which) {
        // Out-of-range positions return early, so items.get cannot throw.
        if (position <0 || position >= items.size()) {
            return;
        }

        int type = items.get(position).type;

        int labelRes = items.get(position).labelRes;

        // HEAD_IMAGE opens the photo source sheet and GENDER opens the sex sheet. Every other
        // type, ACCOUNT included, opens account/personalDesc with the row's type and label.
        // Example: tapping position 2 sends param=2 (ACCOUNT) and param2=R.string.account with
        // request code 122.
        switch (type) {
            case PersonalInfoAdapter.HEAD_IMAGE:
                showPhotoSourceDialog();
                break;
            case PersonalInfoAdapter.GENDER:
                showSexDialog();
                break;
            default:
                AppUriBuilder builder = AppUriBuilder.create()
                        .setPath("account/personalDesc")
                        .addParam("param", type)
                        .addParam("param2", labelRes);
                openForResult(builder.build(), 122);
                break;
        }
    }
}
