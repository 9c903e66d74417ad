/*
 * Every entry point goes through getTakePhoto(), which creates the instance lazily, so the
 * lifecycle callbacks work in whatever order they arrive. A picker call that needs a permission
 * first passes through invoke. A WAIT result stores the request, and onRequestPermissionsResult
 * later hands it back to PermissionManager with the user's answer. The configure helpers and
 * createCropOptions are for subclasses to apply before starting a pick; nothing in this class
 * calls them. The take callbacks are empty, so a subclass overrides only the outcomes it handles.
 */
package com.lanlerio.aqsh.ui.common.core;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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

/**
 * Activity that picks or captures a picture with TakePhoto. The TakePhoto instance is created
 * before the page's own setup, receives the activity results, the saved state and the permission
 * answers, and reports back through takeSuccess, takeFail and takeCancel.
 */
public abstract class BaseTakePhotoActivity<T extends PageLifecycle> extends BaseActivity<T>
        implements TakePhoto.TakeResultListener, InvokeListener {

    /**
     * Protected so subclasses can read it, but it stays null until getTakePhoto() first runs. Read
     * it through that method.
     */
    protected TakePhoto takePhoto;

    /**
     * Kept while a permission request is pending, so the interrupted call can be resumed.
     */
    private InvokeParam invokeParam;

    /**
     * Created once and wrapped by TakePhotoInvocationHandler, so calls that need a permission go
     * through invoke first.
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            // The implementation receives this activity twice, as the context and as the result
            // listener. The object returned by bind sends permission-needing calls through invoke.
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    /**
     * Compressed copies are kept within 20 KB and 132 px, the size of the crop; the raw file is
     * kept as well.
     */
    protected void configureCompress(TakePhoto takePhoto) {
        CompressConfig config = new CompressConfig.Builder()
                .setMaxSize(20480)
                .setMaxPixel(132)
                .enableReserveRaw(true)
                .create();
        takePhoto.onEnableCompress(config, true);
    }

    protected void configureOptions(TakePhoto takePhoto) {
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        // Uses the system gallery instead of the library's own picker.
        builder.setWithOwnGallery(false);
        takePhoto.setTakePhotoOptions(builder.create());
    }

    /**
     * A 132x132 crop with the system crop rather than the library's own.
     */
    protected CropOptions createCropOptions() {
        CropOptions.Builder builder = new CropOptions.Builder();
        builder.setOutputX(132).setOutputY(132);
        builder.setWithOwnCrop(false);
        return builder.create();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Created and restored before super.onCreate, so initViews can already use takePhoto.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picker and crop results go to TakePhoto, which ends in takeSuccess, takeFail or
        // takeCancel.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Turns the raw grant results into a permission type before the stored call is resumed or
        // dropped.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the invokeParam saved by invoke. If no request was waiting, the field is still
        // null here.
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // Checks the permissions required by the method that is about to run.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        // Only a WAIT result stores the call. Any other type leaves the field unchanged, so an
        // earlier request can remain stored.
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    /**
     * Empty by default; a subclass overrides it to use the picked or captured file.
     */
    @Override
    public void takeSuccess(TResult result) {
    }

    @Override
    public void takeFail(TResult result, String msg) {
    }

    @Override
    public void takeCancel() {
    }
}
