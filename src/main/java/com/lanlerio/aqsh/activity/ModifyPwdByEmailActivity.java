/*
 * Screen where the user sets a new password after email verification. onCreate reads the email and
 * verify code from the launching Intent's "email" and "vcode" extras, and getEmail and getPassword
 * return them. ResetPasswordPresenter gets the widgets through the LoginView getters: new password
 * as getEmailField, confirmation as getPhoneField, the rule link as getSendButton and the submit
 * view as getLoginButton. Each input clears its error when it gains focus, and the rule link opens
 * the password rule dialog.
 */
package com.lanlerio.aqsh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.lanlerio.aqsh.presenter.ResetPasswordPresenter;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.aqsh.view2.LoginView;
import com.lanlerio.dawoodwatches.R;

public class ModifyPwdByEmailActivity extends BaseActivity<ResetPasswordPresenter> implements LoginView {

    View submitButton;
    MaterialEditText newPwdInput;
    MaterialEditText confirmPwdInput;
    View pwdRuleView;

    /**
     * Both stay null until onCreate reads the extras, and remain null if the Intent lacks them.
     */
    private String email;
    private String verifyCode;

    @Override
    public String getPassword() {
        return verifyCode;
    }

    @Override
    public MaterialEditText getPhoneField() {
        return confirmPwdInput;
    }

    @Override
    public View getSendButton() {
        return pwdRuleView;
    }

    @Override
    public MaterialEditText getEmailField() {
        return newPwdInput;
    }

    @Override
    public View getLoginButton() {
        return submitButton;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_modify_pwd_email;
    }

    @Override
    public ResetPasswordPresenter getAction() {
        return new ResetPasswordPresenter(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        submitButton = findViewById(R.id.submit);
        newPwdInput = findViewById(R.id.pwd_new);
        confirmPwdInput = findViewById(R.id.pwd_confirm);
        pwdRuleView = findViewById(R.id.tv_see_pwd_rule);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarTitle(R.string.forget_pwd);
        // The listeners below need the views found in initViews, so this code relies on them being
        // set by the time super.onCreate returns.
        Intent intent = getIntent();
        if (intent != null){
            email = intent.getStringExtra("email");
            verifyCode = intent.getStringExtra("vcode");
        }

        newPwdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The error is cleared only on gaining focus; losing focus leaves the field as it
                // is.
                if (hasFocus) {
                    newPwdInput.setError(null);
                }
            }
        });

        confirmPwdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    confirmPwdInput.setError(null);
                }
            }
        });

        pwdRuleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown with a null tag, so it cannot be found again by tag.
                AppHelper.createPwdRuleDialog(getContext()).show(getSupportFragmentManager(), null);
            }
        });
    }
}
