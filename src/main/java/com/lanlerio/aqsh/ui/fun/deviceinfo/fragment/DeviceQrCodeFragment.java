/*
 * Shows the current device's name, ID and registration code in a dialog, with copy buttons and a
 * code image set on an ImageView. onViewCreated reads the current device. An ID that is not all
 * digits is used directly as the registration code. An all-digit ID triggers a query through the
 * RegCodePresenter from getAction, which is built with this fragment as its view. onRegCodeLoaded
 * fills in the code text and image, or clears both when the code is empty.
 */
package com.lanlerio.aqsh.ui.fun.deviceinfo.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.adddevice.view.RegCodeLoadView;
import com.lanlerio.aqsh.adddevice.view.RegCodeQueryView;
import com.lanlerio.aqsh.adddevice.presenter.RegCodePresenter;
import com.lanlerio.aqsh.ui.common.core.BaseDialogFragment;
import com.lanlerio.aqsh.utils.DeviceUtils;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.log.LogHelper;

public class DeviceQrCodeFragment extends BaseDialogFragment<RegCodeQueryView> implements RegCodeLoadView, View.OnClickListener {

    private TextView mTvDid;
    private TextView mTvRegCode;
    private ImageView mIvQrCode;
    /**
     * Both stay null until filled: mDid is set in onViewCreated, and mRegCode is set only when a
     * non-empty code is loaded.
     */
    private String mRegCode;
    private String mDid;
    private TextView mTvCopyDid;
    private TextView mTvCopyRegCode;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_copy_did:
                DeviceUtils.copyToClipboard(mDid);
                showShortToast(R.string.copy_success);
                break;
            case R.id.tv_copy_regcode:
                DeviceUtils.copyToClipboard(mRegCode);
                showShortToast(R.string.copy_success);
                break;
        }
    }

    @Override
    public void onRegCodeLoaded(@Nullable final String regCode, boolean isOffline) {
        if (!TextUtils.isEmpty(regCode)) {
            mRegCode = regCode;
            mTvRegCode.setText(getString(R.string.format_device_reg_code, regCode));
            // The helper receives the ImageView's width and height, which are 0 before layout. If
            // the view has not been measured yet, the call is posted so it runs after layout with
            // real sizes.
            if (mIvQrCode.getWidth() > 0) {
                Bitmap bitmap = com.uuzuche.lib_zxing.activity.a.b(regCode, mIvQrCode.getWidth(), mIvQrCode.getHeight(), null, 0);
                LogHelper.info("----------ImageView 已经初始化完毕--------");
                mIvQrCode.setImageBitmap(bitmap);
            } else {
                LogHelper.info("----------ImageView 初始化完毕后设置background--------");
                mIvQrCode.post(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = com.uuzuche.lib_zxing.activity.a.b(regCode, mIvQrCode.getWidth(), mIvQrCode.getHeight(), null, 0);
                        mIvQrCode.setImageBitmap(bitmap);
                    }
                });
            }
            // The copy button for the code is made visible only here. For an empty code it keeps
            // whatever visibility the layout gives it.
            mTvCopyRegCode.setVisibility(View.VISIBLE);
        } else {
            LogHelper.info("----------获取注册码失败----------");
            mTvRegCode.setText(null);
            mIvQrCode.setImageDrawable(null);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.device_frag_qr;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTvDid = view.findViewById(R.id.tv_did);
        mTvRegCode = view.findViewById(R.id.tv_content);
        mIvQrCode = view.findViewById(R.id.iv_qr_code);
        mTvCopyDid = view.findViewById(R.id.tv_copy_did);
        mTvCopyRegCode = view.findViewById(R.id.tv_copy_regcode);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The current device must not be null here, because its nickname and did are read without
        // a check.
        Device device = getApp().getCurrentDevice();
        TextView deviceName = view.findViewById(R.id.tv_device_name);
        deviceName.setText(device.nickname);
        mTvDid.setText(getString(R.string.format_device_did, device.did));
        mDid = device.did;
        mTvCopyDid.setVisibility(View.VISIBLE);
        // For example, an ID containing letters is shown as its own code at once and passed as
        // offline. An ID made only of digits is looked up through the presenter instead.
        if (!StringHelper.isDigits(device.did)) {
            onRegCodeLoaded(device.did, true);
        } else {
            mAction.queryRegCode(getApp().getCurrentUser(), getApp().getCurrentDevice());
        }
        mTvCopyDid.setOnClickListener(this);
        mTvCopyRegCode.setOnClickListener(this);
    }

    @Override
    public RegCodeQueryView getAction() {
        return new RegCodePresenter(this);
    }
}
