/*
 * Screen for changing the account password. One shared text watcher enables the submit button only
 * while all three fields hold non-blank text. A submit click runs four checks in a fixed order and
 * stops at the first one that fails. If all pass, the typed original password is compared with the
 * auto-login password kept in PreferenceStore before the new one goes to the presenter. onCreate
 * uses the view fields right after super.onCreate, so initViews must have bound them by then.
 */
package com.lanlerio.aqsh.ui.fun.modifypwd.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.event.SimpleTextWatcher;
import com.lanlerio.aqsh.module.feature.password.action.ModifyPasswordPresenter;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.library.ui.widget.EditText;
import com.lanlerio.util.PreferenceStore;

/**
 * Desc: 修改密码
 */
@Router("account/modifyPassword")
public class ModifyPasswordActivity extends BaseActivity<ModifyPasswordPresenter> implements View.OnClickListener {

    /**
     * The view fields are null until initViews binds them by id.
     */
    EditText originalPasswordEdit;
    EditText newPasswordEdit;
    EditText confirmPasswordEdit;
    View submitButton;
    /**
     * This link opens the password-rule dialog when tapped, and it is also made visible when the
     * new password fails the strength check.
     */
    View pwdRuleView;


    /**
     * This is the last local check. The original password is accepted only if it equals the stored
     * auto-login password exactly, case- and space-sensitive, because onClick passes untrimmed
     * text. A mismatch sets an error on the field and sends nothing.
     */
    private void changePassword(String originalPassword, String newPassword) {
        PreferenceStore store = PreferenceStore.getInstance(getContext());
        String loginPwd = AppHelper.getAutoLoginPassword(store);
        if (originalPassword.equals(loginPwd)) {
            // Clears any error left from an earlier failed attempt before the request goes out.
            originalPasswordEdit.setError(null);
            mAction.changePassword(newPassword);
        } else {
            originalPasswordEdit.setError(getString(R.string.modify_password_error_original_password));
        }
    }

    /**
     * 三个输入框都不为空的时候才可以提交
     */
    private void refreshSubmitState() {
        // The text is trimmed only to decide whether the button is enabled. A field holding only
        // spaces keeps it disabled, yet onClick reads the raw, untrimmed text.
        String originalPassword = originalPasswordEdit.getText().toString().trim();
        String newPassword = newPasswordEdit.getText().toString().trim();
        String confirmPassword = confirmPasswordEdit.getText().toString().trim();

        // For example, "abc", "" and "x" leave the button disabled; it turns on only when all
        // three are non-empty after trimming.
        if (!TextUtils.isEmpty(originalPassword) && !TextUtils.isEmpty(newPassword) && !TextUtils.isEmpty(confirmPassword)) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        originalPasswordEdit = (EditText) findViewById(R.id.modify_password_original_password);
        newPasswordEdit = (EditText) findViewById(R.id.modify_password_new_password);
        confirmPasswordEdit = (EditText) findViewById(R.id.modify_password_confirm_password);
        submitButton = findViewById(R.id.modify_password_btn_submit);
        pwdRuleView = findViewById(R.id.tv_see_pwd_rule);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_see_pwd_rule:
                AppHelper.createPwdRuleDialog(getContext()).show(getSupportFragmentManager(), null);
                break;
            case R.id.modify_password_btn_submit:
                final String originalPassword;
                final String newPassword;
                final String confirmPassword;
                // These values are read untrimmed, so surrounding spaces take part in every check
                // below.
                originalPassword = originalPasswordEdit.getText().toString();
                newPassword = newPasswordEdit.getText().toString();
                confirmPassword = confirmPasswordEdit.getText().toString();

                // 原密码
                if (!TextUtils.isEmpty(originalPassword) && StringHelper.isValidPassword(originalPassword)) {
                    originalPasswordEdit.setError(null);
                } else {
                    originalPasswordEdit.setError(getString(R.string.password_format_error));
                    return;
                }
                // 组合输入
                if (!TextUtils.isEmpty(newPassword) && !StringHelper.isNotStrongPassword(newPassword)) {
                    newPasswordEdit.setError(null);
                } else {
                    newPasswordEdit.setError(getString(R.string.password_is_black3));
                    pwdRuleView.setVisibility(View.VISIBLE);
                    return;
                }
                // 和旧的密码不同
                if (!newPassword.equals(originalPassword)) {
                    newPasswordEdit.setError(null);
                } else {
                    newPasswordEdit.setError(getString(R.string.modify_password_error_same_as_original_password));
                    return;
                }
                // 两次输入一致
                if (newPassword.equals(confirmPassword)) {
                    confirmPasswordEdit.setError(null);
                } else {
                    confirmPasswordEdit.setError(getString(R.string.password_not_matched_at_twice_input));
                    return;
                }

                // All four checks have passed at this point, and the stored-password comparison
                // follows.
                changePassword(originalPassword, newPassword);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarTitle(R.string.modify_password);
        /**
         * 添加文本监测监听器
         */
        SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                refreshSubmitState();
            }
        };
        // The same watcher is attached to all three fields, so editing any one of them
        // re-evaluates the button state.
        originalPasswordEdit.addTextChangedListener(textWatcher);
        newPasswordEdit.addTextChangedListener(textWatcher);
        confirmPasswordEdit.addTextChangedListener(textWatcher);

        // 设置点击事件
        submitButton.setOnClickListener(this);
        pwdRuleView.setOnClickListener(this);
    }

    @Override
    public ModifyPasswordPresenter getAction() {
        return new ModifyPasswordPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_modify_password;
    }
}
