/*
 * Screen for editing a device's nickname, relation and avatar, with the device chosen by the
 * "param" intent extra. onCreate wires the avatar and nickname rows to the EditDeviceInfoAction,
 * while this class handles the relation row and the save button. Picking a relation opens the
 * device/relation screen with request code 302; its reply updates role, reveals the save button
 * and redraws the relation text. Save checks the nickname and role and hands them to the action.
 * When the action calls onSaveFinished, camera plus media or storage permissions are requested,
 * and a grant leads to mAction.takePhoto().
 */
package com.lanlerio.aqsh.ui.fun.editdeviceinfo.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.device.edit.EditDeviceInfoAction;
import com.lanlerio.aqsh.h.b.nickname.view.NicknameView;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.fun.deviceinfo.relation.RelationItem;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.aqsh.utils.AppUriBuilder;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.log.LogHelper;
import app.text.span.SpanFormatter;
import app.ui.kit.base.view.touch.AlphaTouchListener;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The annotated permission callbacks below are invoked by EditDeviceInfoPermissions, which picks
 * the callback that matches each request and result.
 */
@RuntimePermissions
public class EditDeviceInfoActivity extends BaseActivity<EditDeviceInfoAction> implements NicknameView, View.OnClickListener {

    private LinearLayout headPortraitLayout;
    private ImageView headPortrait;
    private TextView nickNameView;

    private ImageView relationIcon;
    private TextView relationText;
    private TextView saveButton;

    /**
     * Looked up from the "param" id in onCreate; if no device matches, the screen shows a toast
     * and finishes.
     */
    private Device device;
    /**
     * Currently chosen relation, held as display text. It starts as device.role and is replaced by
     * the picker's reply. Save is refused while it is empty.
     */
    private String role;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化图片
        mAction.getTakePhoto().onCreate(savedInstanceState);

        setTitleBarTitle(R.string.edit_device_info_activity_title);

        String param = getIntent().getStringExtra("param");
        LogHelper.print("param = " + param);
        headPortraitLayout = findViewById(R.id.edit_device_info_act_ll_head_portrait);
        headPortrait = findViewById(R.id.edit_device_info_act_iv_head_portrait);
        nickNameView = findViewById(R.id.edit_device_info_act_tv_nick_name);
        LinearLayout nickNameLayout = findViewById(R.id.edit_device_info_act_ll_nick_name);

        relationIcon = findViewById(com.bytedance.R.id.icon);
        relationText = findViewById(R.id.tv_relation);

        saveButton = findViewById(R.id.tv_right);
        View layoutRelation = findViewById(R.id.layout_relation);

        // The save button stays hidden until a relation reply arrives in onActivityResult.
        saveButton.setVisibility(View.GONE);
        saveButton.setText(R.string.save);
        saveButton.setOnClickListener(this);

        // loadDevice runs only for a non-empty param. The findDevice lookup below runs regardless
        // and ends the screen when nothing matches.
        if (!TextUtils.isEmpty(param)) {
            mAction.loadDevice(param);
        }

        headPortraitLayout.setOnClickListener(mAction);
        nickNameLayout.setOnClickListener(mAction);
        layoutRelation.setOnTouchListener(new AlphaTouchListener(0.2f));
        layoutRelation.setOnClickListener(this);

        device = getApp().findDevice(param);
        if (device != null) {
            role = device.role;
            refreshRelation();
        } else {
            showShortToast(R.string.unknow);
            finish();
        }
    }

    /**
     * Maps role to a RelationItem for its icon and label. Type 13 uses the item's customName
     * instead of a string resource, so free text is shown as stored. A null name is formatted as
     * an empty string into format_relation2, using the default text colour.
     */
    private void refreshRelation() {
        // 关系
        RelationItem relationItem = RelationItem.fromName(getContext(), role);
        relationIcon.setImageResource(relationItem.iconRes);

        String relationName = relationItem.type != 13 ? getString(relationItem.nameRes) : relationItem.customName;
        SpanFormatter formatter = new SpanFormatter();
        formatter.setColor(ResourcesCompat.getColor(getResources(), R.color.textColorDefault, getContext().getTheme()))
                .format(getString(R.string.format_relation2), relationName == null ? "" : relationName);

        relationText.setText(formatter.build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 302 with non-null data is treated as the relation picker's reply;
        // every other result, including 302 with null data, goes to the action. "PARAM" holds the
        // type, defaulting to -1. "PARAM2" holds the custom text for type 13. Any other type
        // stores the localised name from that type's resource, which RelationItem.fromName maps
        // back on the next refresh.
        if (requestCode == 302 && data != null) {
            int type = data.getIntExtra("PARAM", -1);
            if (type == 13) {
                role = data.getStringExtra("PARAM2");
            } else {
                role = getString(RelationItem.ofType(type).nameRes);
            }
            saveButton.setVisibility(View.VISIBLE);
            refreshRelation();
        } else {
            mAction.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_right) {
            // The nickname is read from the text view at click time. An empty nickname or role
            // produces a toast and sends nothing.
            String nickName = nickNameView.getText().toString();
            if (TextUtils.isEmpty(nickName)) {
                showShortToast(R.string.device_no_empty);
            } else if (TextUtils.isEmpty(role)) {
                showShortToast(R.string.role_no_empty);
            } else {
                mAction.modifyDeviceNickName(nickName, role, device);
            }
        } else if (id == R.id.layout_relation) {
            // Passes the current type and display name under "PARAM" and "PARAM2", the same keys
            // the reply is read from. Request code 302 routes the reply back to onActivityResult.
            RelationItem relationItem = RelationItem.fromName(getContext(), role);
            String relationName = relationItem.type != 13 ? getString(relationItem.nameRes) : relationItem.customName;
            openForResult(AppUriBuilder
                    .create()
                    .setPath("device/relation")
                    .addParam("PARAM", relationItem.type)
                    .addParam("PARAM2", relationName == null ? "" : relationName)
                    .build(), 302);
        }
    }

    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void onStoragePermissionGranted() {
        // Both granted callbacks lead to mAction.takePhoto(). The null check skips the call when
        // no action is present.
        if (mAction != null)
            mAction.takePhoto();
    }

    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO})
    public void onMediaPermissionGranted() {
        if (mAction != null)
            mAction.takePhoto();
    }

    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showRationaleForRecord(PermissionRequest request) {
        // Each rationale handler proceeds at once, so no explanation is shown and the system
        // request is made again.
        request.proceed();
    }

    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO})
    void showMediaRationale(PermissionRequest request) {
        request.proceed();
    }

    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onStoragePermissionDenied() {
        // Denied and never-ask-again give the same toast for both permission sets.
        showShortToast(R.string.permission_has_been_denied);
    }

    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO})
    void onMediaPermissionDenied() {
        showShortToast(R.string.permission_has_been_denied);
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onStorageNeverAskAgain() {
        showShortToast(R.string.permission_has_been_denied);
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO})
    void onMediaNeverAskAgain() {
        showShortToast(R.string.permission_has_been_denied);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Photo helper state is written before super saves the rest of the activity state.
        mAction.getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Each result goes first to the action's own handler and then to
        // EditDeviceInfoPermissions, which acts only on its request codes 12 and 13.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mAction.handlePermissionResult(requestCode, permissions, grantResults);
        EditDeviceInfoPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    public EditDeviceInfoAction getAction() {
        // Builds a new action for this activity on every call.
        return new EditDeviceInfoAction(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_device_info;
    }

    @Override
    public ImageView getIvAvatar() {
        return headPortrait;
    }

    @Override
    public boolean showDialogAdv() {
        return false;
    }

    @Override
    public void setNickName(String nickName) {
        // nickNameView is null until onCreate binds it, so an earlier call does nothing.
        if (nickNameView != null)
            nickNameView.setText(nickName);
    }

    @Override
    public void onSaveFinished() {
        // Android 13 and later request the READ_MEDIA_* set with CAMERA; older versions request
        // CAMERA with WRITE_EXTERNAL_STORAGE.
        if (AppHelper.isAndroid13Plus()) {
            EditDeviceInfoPermissions.requestMediaPermissions(this);
        } else {
            EditDeviceInfoPermissions.requestStoragePermissions(this);
        }
    }

    @Override
    public TextView getTvNickName() {
        return nickNameView;
    }

}
