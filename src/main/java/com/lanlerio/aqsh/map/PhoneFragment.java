/*
 * Dialog for editing the phone number tied to a device on the map. newInstance supplies the
 * device, the starting number and the confirm listener, and onResume writes that number into the
 * field. The confirm button trims the input, checks it is non-empty and matches the reg_phone
 * pattern, then calls the listener and removes the dialog. onStart widens the window to nearly the
 * screen width.
 */
package com.lanlerio.aqsh.map;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.common.fragment.BaseDialogFragment;
import com.lanlerio.aqsh.utils.ScreenUtils;
import com.lanlerio.dawoodwatches.R;

/**
 * 地图定位修改手机号
 */

public class PhoneFragment extends BaseDialogFragment implements View.OnClickListener {

    private View rootView;
    EditText phoneEditText;

    /**
     * Taken from newInstance's position argument and written into the field on each resume; null
     * gives an empty field.
     */
    private String initialPhone;

    private OnPhoneConfirmListener listener;

    private Device device;

    /**
     * Stores the listener, device and starting number straight into fields of the new instance and
     * makes the dialog cancelable.
     */
    public static PhoneFragment newInstance(OnPhoneConfirmListener listener, Device device, String position) {
        PhoneFragment phoneFragment = new PhoneFragment();
        phoneFragment.initialPhone = position;
        phoneFragment.setCancelable(true);
        phoneFragment.listener = listener;
        phoneFragment.device = device;
        return phoneFragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel closes the dialog by removing this fragment in a transaction, without calling
            // the listener.
            case R.id.phone_btn_cancer:
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(this).commit();
                break;
            case R.id.phone_btn_sure:
                String phone = phoneEditText.getText().toString().trim();

                // Input is trimmed first, so whitespace-only text such as "   " counts as empty.
                // Toasts appear only when the host is a BaseActivity, but the return happens
                // either way.
                if (TextUtils.isEmpty(phone)) {
                    if (getContext() instanceof BaseActivity)
                        ((BaseActivity) getContext()).showShortToast(R.string.no_empty);
                    return;
                }

                // The accepted format comes from the reg_phone string resource, so changing it
                // means changing that resource.
                if (!TextUtils.isEmpty(phone) && !phone.matches(getString(R.string.reg_phone))) {
                    if (getContext() instanceof BaseActivity)
                        ((BaseActivity) getContext()).showShortToast(R.string.error_format);
                    return;
                }

                // The listener runs before the dialog is removed, and a null listener still lets
                // the dialog close.
                if (listener != null) {
                    listener.onPhoneConfirmed(device, phone);
                }

                FragmentManager fragmentManager2 = getFragmentManager();
                FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction();
                fragmentTransaction2.remove(this).commit();

                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_phone, container, false);

        phoneEditText = (EditText) rootView.findViewById(R.id.phone_et_phone);

        rootView.findViewById(R.id.phone_btn_cancer).setOnClickListener(this);
        rootView.findViewById(R.id.phone_btn_sure).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (initialPhone != null) {
            phoneEditText.setText(initialPhone);
        } else {
            phoneEditText.setText("");
        }
    }

    @Override
    public void onStart() {
        // Sets the window width to the screen width minus ScreenUtils.dip2px for 16 and keeps the
        // current height. For example, if that gives 48 on a 1080-pixel-wide screen, the dialog is
        // 1032 pixels wide.
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(dm.widthPixels - ScreenUtils.dip2px(getContext(), 16), window.getAttributes().height);
            }
        }

    }

    public interface OnPhoneConfirmListener {
        void onPhoneConfirmed(Device device, String phone);
    }
}
