/*
 * Edits one field of the current user. The "param" intent extra picks which field (default 2), and
 * "param2" gives the title's string resource. onCreate reads the type and binds the views, then
 * setupInputField sets the hint, input type and current value for that type. On submit the text is
 * validated for the type and written into the user object. All profile fields are then sent
 * through the presenter's showDeviceInfo. refreshUI closes the screen with RESULT_OK.
 */
package com.lanlerio.aqsh.personInfo.infoSetting;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.view.DeviceInfoView;
import com.lanlerio.aqsh.view.RefreshableView;
import com.lanlerio.aqsh.personInfo.info.PersonalInfoPresenter;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.dawoodwatches.R;

@Router(
        value = "account/personalDesc",
        intParams = {"param", "param2"}
)
public class PersonalSettingActivity extends BaseActivity<DeviceInfoView> implements View.OnClickListener, RefreshableView {

    // 2 = account, 3 = guardian name, 5 = phone number, 6 = email
    private int settingType;
    // Shared by setupInputField, the submit handler and onDestroy; bound in onCreate before any of
    // them use it.
    private EditText inputField;


    // maxLenth goes to setMaxEms, which bounds the field's width in ems. It is also used to decide
    // whether to move the cursor. For an unknown type, value stays empty and maxLenth stays 0, so
    // no text is filled in.
    private void setupInputField() {
        String value = "";
        int maxLenth = 0;
        User user = getApp().getCurrentUser();
        switch (settingType) {
            case 5:

                inputField.setHint(R.string.enter_telephone);
                inputField.setInputType(InputType.TYPE_CLASS_PHONE);
                maxLenth = 19;
                inputField.setMaxEms(maxLenth);
                value = user.getGuardianphone();
                break;
            case 6:

                inputField.setHint(R.string.personal_info_please_type_ur_email);
                inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                maxLenth = 50;
                inputField.setMaxEms(maxLenth);
                value = user.getEmail();
                break;
            case 2:

                inputField.setHint(R.string.personal_info_please_type_ur_account);
                maxLenth = 50;
                inputField.setMaxEms(maxLenth);
                value = user.getLoginname();
                break;
            case 3:

                inputField.setHint(R.string.personal_info_please_type_ur_name);
                maxLenth = 30;
                inputField.setMaxEms(maxLenth);
                value = user.getGuardian();
                break;
        }
        // The cursor goes to the end only when the text fits maxLenth. For example, a 20-character
        // email with limit 50 puts the cursor at 20, while a 60-character one is shown with the
        // cursor left where setText put it.
        if (!TextUtils.isEmpty(value)) {
            inputField.setText(value);
            Editable textable = inputField.getText();
            int len = textable.toString().length();
            if (len <= maxLenth) {
                inputField.setSelection(len);
            }
        }
    }

    @Override
    public String getTitleString() {
        // Falls back to R.string.account when the caller passes no title resource.
        return getString(getIntent().getIntExtra("param2", R.string.account));
    }

    @Override
    public DeviceInfoView getAction() {
        return new PersonalInfoPresenter(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_personal_setting_tv_submit:
                User user = getApp().getCurrentUser();
                String inputEdit = inputField.getText().toString();
                // A valid value is written into the user object returned by
                // getApp().getCurrentUser() before the send. For an unknown type nothing is
                // changed, and the current values are sent as they are.
                switch (settingType) {
                    case 6:
                        // Both type 6 and type 2 are checked with isValidEmail. A failed check
                        // shows a message and returns before the user object is touched or
                        // anything is sent.
                        if (!StringHelper.isValidEmail(inputEdit, true)) {
                            showShortMessage(R.string.phone_format_error);
                            return;
                        }
                        user.email = inputEdit;
                        break;
                    case 3:
                        if (!StringHelper.isValidName(inputEdit)) {
                            showShortMessage(R.string.device_nickname_hint);
                            return;
                        }
                        user.guardian = inputEdit;
                        break;
                    case 5:
                        if (!StringHelper.isValidPhoneNumber(inputEdit)) {
                            showShortMessage(R.string.enter_telephone);
                            return;
                        }
                        user.guardianphone = inputEdit;
                        break;
                    case 2:
                        if (!StringHelper.isValidEmail(inputEdit, true)) {
                            showShortMessage(R.string.phone_format_error);
                            return;
                        }
                        user.loginname = inputEdit;
                        break;
                }
                // Sends all five fields, not just the edited one. sex is narrowed to byte, keeping
                // its low 8 bits.
                mAction.showDeviceInfo(user.loginname, user.guardian, (byte) user.sex, user.guardianphone, user.email);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before setupInputField and the submit handler read it; a missing extra means
        // type 2.
        settingType = getIntent().getIntExtra("param", 2);
        inputField = (EditText) findViewById(R.id.act_personal_setting_et_name);
        View submitView = findViewById(R.id.act_personal_setting_tv_submit);
        submitView.setOnClickListener(this);
        // Runs last because it needs both inputField and settingType.
        setupInputField();
    }

    @Override
    protected void onDestroy() {
        // Hides the soft keyboard tied to the input field before the base class tears the activity
        // down.
        dismissInputSoft(inputField);
        super.onDestroy();
    }

    @Override
    public void refreshUI() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_personal_info_setting;
    }
}
