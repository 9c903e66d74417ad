/*
 * Collects the bind form: the registration code, nickname, an optional phone, and a relation
 * picked on another screen. It hands the form to the host activity, which must implement
 * AddDeviceView. The code can be typed in or filled from a scan result (request 301), and the
 * relation comes back from the relation picker (request 302). Every text edit and every returned
 * relation re-runs validateInput silently to enable or disable OK, while tapping OK runs it again
 * with toasts. Device type and relation survive recreation through the saved-state bundle, and
 * runtime permissions go through BindDeviceAddPermissions.
 */
package com.lanlerio.aqsh.ui.fun.deviceinfo.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.adddevice.view.AddDeviceActionView;
import com.lanlerio.aqsh.adddevice.view.AddDeviceHostView;
import com.lanlerio.aqsh.adddevice.view.AddDeviceView;
import com.lanlerio.aqsh.adddevice.presenter.AddDeviceHostPresenter;
import com.lanlerio.aqsh.ui.common.core.BaseLazyFragment;
import com.lanlerio.aqsh.ui.fun.deviceinfo.relation.RelationItem;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.aqsh.utils.StringHelper;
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

@RuntimePermissions
public class BindDeviceAddFragment extends BaseLazyFragment<AddDeviceActionView> implements AddDeviceHostView, View.OnClickListener, TextWatcher {

    private EditText etRegCode, etNickname, etPhone;
    private TextView tvRelation;
    private ImageView ivRelationIcon;
    private ImageView ivDeviceType;
    private View btnOk, layoutPhone;
    /**
     * Set by newInstance. Values 1 to 5 each pick a large icon in updateDeviceTypeIcon; any other
     * value leaves the icon as the layout defines it.
     */
    private int deviceType = 1;

    /**
     * -1 means no relation has been chosen. initTitleBar replaces it with 1 and the father string,
     * and a relation picker result overwrites both.
     */
    private int relationType = -1;
    private String relationName;

    /**
     * Checks the fields in a fixed order and stops at the first failure, so at most one toast
     * appears per attempt. With showError false it runs as a quiet check that only drives the OK
     * button's enabled state. An empty phone passes because the phone is optional, but a non-empty
     * phone must be a valid number.
     */
    private boolean validateInput(boolean showError) {
        if (!StringHelper.isNotEmpty(etRegCode.getText().toString())) {
            if (showError) {
                showShortToast(R.string.reg_code_format_error);
            }
            return false;
        }
        String phone = etPhone.getText().toString();
        if (!TextUtils.isEmpty(phone)) {
            if (!StringHelper.isValidPhoneNumber(phone)) {
                if (showError) {
                    showShortToast(R.string.phone_format_error);
                }
                return false;
            }
        }
        if (!StringHelper.isValidName(etNickname.getText().toString())) {
            if (showError) {
                showShortToast(R.string.nickname_format_error);
            }
            return false;
        }

        // relationName is null if the picker returns no PARAM2 or a restored state lacks it;
        // TextUtils.isEmpty treats null as empty, so both cases land here.
        if (TextUtils.isEmpty(relationName)) {
            if (showError) {
                showShortToast(R.string.device_relation_pick_error);
            }
            return false;
        }
        if (!StringHelper.isValidUsername(relationName)) {
            if (showError) {
                showShortToast(R.string.role_format_error);
            }
            return false;
        }
        return true;
    }

    /**
     * The type is set directly on the instance rather than in arguments, so after the system
     * recreates the fragment only onViewStateRestored brings the saved value back.
     */
    public static BindDeviceAddFragment newInstance(int type) {
        BindDeviceAddFragment fragment = new BindDeviceAddFragment();
        fragment.deviceType = type;
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.login_frag_bind_device_add;
    }

    private void updateDeviceTypeIcon() {
        // Returns quietly when the views are not bound yet; initTitleBar calls this again once
        // they are.
        if (ivDeviceType == null) {
            return;
        }
        switch (deviceType) {
            case 1:
                ivDeviceType.setImageResource(R.drawable.login_device_type_large_watch);
                break;
            case 2:
                ivDeviceType.setImageResource(R.drawable.login_device_type_large_pet);
                break;
            case 3:
                ivDeviceType.setImageResource(R.drawable.login_device_type_large_car);
                break;
            case 4:
                ivDeviceType.setImageResource(R.drawable.login_device_type_large_package);
                break;
            case 5:
                ivDeviceType.setImageResource(R.drawable.login_device_type_large_card);
                break;
        }
    }

    private void updateRelationView() {
        if (tvRelation == null) {
            return;
        }
        SpanFormatter spanFormatter = new SpanFormatter();
        SpanFormatter coloredFormatter = spanFormatter.setColor(
                ResourcesCompat.getColor(getResources(), R.color.textColorDefault, getContext().getTheme()));
        // A null name is passed as an empty string, so the format call never receives null.
        coloredFormatter.format(getString(R.string.format_relation2),
                new Object[]{relationName == null ? "" : relationName});
        tvRelation.setText(spanFormatter.build());
        RelationItem relationItem = RelationItem.ofType(relationType);
        ivRelationIcon.setImageResource(relationItem.iconRes);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.add_device);
    }

    /**
     * Every form view is looked up inside bar. The default relation is set before
     * updateRelationView runs, so the first render already shows the father relation.
     */
    @Override
    protected void initTitleBar(View bar) {
        super.initTitleBar(bar);
        relationType = 1;
        relationName = getString(R.string.father);
        tvRelation = bar.findViewById(R.id.tv_relation);

        etRegCode = (EditText) bar.findViewById(R.id.et_reg_code);
        etNickname = (EditText) bar.findViewById(R.id.et_nickname);
        etPhone = (EditText) bar.findViewById(R.id.et_phone);
        View layoutRealtion = bar.findViewById(R.id.layout_relation);
        ivRelationIcon = bar.findViewById(R.id.icon);
        ivDeviceType = bar.findViewById(R.id.iv_device_type);
        ivDeviceType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the device icon only forwards to the host's showBindingDone.
                getBindView().showBindingDone();
            }
        });
        View btnScan = bar.findViewById(R.id.btn_scan);
        btnOk = bar.findViewById(R.id.btn_ok);
        btnScan.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        bar.findViewById(R.id.btn_detail).setOnClickListener(this);
        layoutRealtion.setOnTouchListener(new AlphaTouchListener(0.2f));
        layoutRealtion.setOnClickListener(this);
        etRegCode.addTextChangedListener(this);
        etNickname.addTextChangedListener(this);
        etPhone.addTextChangedListener(this);
        layoutPhone = bar.findViewById(R.id.layout_phone);
        // The phone row is hidden, so etPhone normally stays empty and passes validation.
        layoutPhone.setVisibility(View.GONE);

        updateDeviceTypeIcon();
        updateRelationView();

        // Permissions are requested as soon as the views are set up. Android 13 and later gets the
        // camera plus READ_MEDIA set; older versions get the storage plus camera set.
        if (AppHelper.isAndroid13Plus()) {
            BindDeviceAddPermissions.requestMediaPermissions(this);
        } else {
            BindDeviceAddPermissions.requestStoragePermissions(this);
        }
    }

    @Override
    public AddDeviceActionView getAction() {
        return new AddDeviceHostPresenter(this);
    }

    public AddDeviceView getBindView() {
        // The host activity serves as the context, so this cast throws if the fragment is attached
        // to an activity that does not implement AddDeviceView.
        return (AddDeviceView) getContext();
    }

    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    public void openScanner() {

    }

    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO})
    public void pickQrImage() {

    }

    @OnPermissionDenied({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void onStoragePermissionDenied() {
        showShortToast(R.string.permission_has_been_denied);
    }

    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO})
    void onCameraPermissionDenied() {
        showShortToast(R.string.permission_has_been_denied);
    }

    @OnShowRationale({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void showStorageRationale(final PermissionRequest request) {
        // The rationale callback requests the permissions straight away without showing any
        // explanation.
        request.proceed();
    }

    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO})
    void showCameraRationale(final PermissionRequest request) {
        request.proceed();
    }

    @OnNeverAskAgain({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void onStorageNeverAskAgain() {
        showShortToast(R.string.permission_has_been_denied);
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO})
    void onCameraNeverAskAgain() {
        showShortToast(R.string.permission_has_been_denied);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper matches requestCode against its own two codes and calls the matching granted,
        // denied or never-ask-again method.
        BindDeviceAddPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 301 is the scan result and 302 is the relation picker result; onClick starts both
            // with these codes.
            if (requestCode == 301) {
                String val = data.getStringExtra("PARAM");
                if (TextUtils.isEmpty(val)) {
                    showTipWithIcon(R.string.qr_code_decode_error, R.drawable.login_qr_code_decode_error);
                } else {
                    try {
                        // If the scanned text has a reg query parameter, only its value is used,
                        // so a query of reg=ABC123 fills the field with ABC123. Text without that
                        // parameter, such as plain ABC123, is used whole. Uri.getQueryParameter
                        // throws for opaque URIs, and the catch then falls back to the raw text as
                        // well.
                        Uri uri = Uri.parse(val);
                        String regCode = uri.getQueryParameter("reg");
                        if (TextUtils.isEmpty(regCode)) {
                            etRegCode.setText(val);
                        } else {
                            etRegCode.setText(regCode);
                        }
                    } catch (Exception ignored) {
                        etRegCode.setText(val);
                    }
                }

            } else if (requestCode == 302) {
                relationType = data.getIntExtra("PARAM", -1);
                relationName = data.getStringExtra("PARAM2");
                updateRelationView();
                // setText on etRegCode already triggers afterTextChanged, but a relation change
                // touches no EditText, so the button state has to be recomputed here.
                btnOk.setEnabled(validateInput(false));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_scan:
                // The scan result returns to onActivityResult under code 301.
                startActivityForResult(Routers.resolve(getContext(), "SecurityGuard://qrcode/qrcode"), 301);
                break;
            case R.id.layout_relation:
                LogHelper.info("--------------选择关系------------");
                Intent intent = Routers.resolve(getContext(), "SecurityGuard://device/relation");
                // The current relation is sent along so the picker can start from it, with a null
                // name sent as an empty string.
                intent.putExtra("PARAM", relationType);
                intent.putExtra("PARAM2", relationName == null ? "" : relationName);
                startActivityForResult(intent, 302);
                break;
            case R.id.btn_ok:
                if (!validateInput(true)) {
                    return;
                }
                // A code equal to this exact literal is turned away with a tip toast before any
                // bind request is made.
                if ("0000000000".equals(etRegCode.getText().toString())) {
                    showShortToast(R.string.device_not_internet_tip);
                    return;
                }
                LogHelper.info("--------------绑定设备------------");
                if (getBindView() == null) {
                    return;
                }
                // The bind request itself starts in the host's showDeviceDetail; this fragment
                // only passes the current field values.
                getBindView().showDeviceDetail(deviceType, relationType, relationName, etRegCode.getText().toString(), etNickname.getText().toString(), etPhone.getText().toString());
                break;
            case R.id.btn_detail:
                open("SecurityGuard://device/qrCode");
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit to any of the three EditTexts, so the OK button tracks validity as
        // the user types.
        btnOk.setEnabled(validateInput(false));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogHelper.info("----------------onSaveInstanceState 保存当前手表类型-----------------");
        // These keys must match the ones read back in onViewStateRestored.
        outState.putInt("type", deviceType);
        outState.putInt("mRelationType", relationType);
        outState.putString("mRelationName", relationName);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            LogHelper.info("----------------onViewStateRestored 恢复当前手表类型-----------------");
            // deviceType falls back to its current value when the key is missing, but the relation
            // fields fall back to -1 and null instead of their current values.
            deviceType = savedInstanceState.getInt("type", deviceType);
            relationType = savedInstanceState.getInt("mRelationType", -1);
            relationName = savedInstanceState.getString("mRelationName", null);
            // Redraws the icon and the relation row from the restored values.
            updateDeviceTypeIcon();
            updateRelationView();
        }
    }
}
