/*
 * Screen for resetting a password by email, driven by the ResetPwdPresenter that getAction builds.
 * The presenter reaches the widgets only through the RegisterView getters: the verify-code input,
 * email input, next button, language label, verify-code button and server label. The shouldRefresh
 * flag makes onResume run requestVerifyCodeIfNeeded on the first display and again after each
 * onStop, not on every resume. resetForm fills every label from string resources, then calls
 * initViews2 on mAction when it is set.
 */
package com.lanlerio.aqsh.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.lanlerio.aqsh.presenter.ResetPwdPresenter;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.view2.RegisterView;
import com.lanlerio.dawoodwatches.R;

public class ForgotPwdActivity extends BaseActivity<ResetPwdPresenter> implements RegisterView {
    MaterialEditText verifyCodeInput;
    TextView verifyCodeButton;
    MaterialEditText emailInput;
    View nextButton;
    private TextView tipView;
    private TextView languageView;
    private TextView serverView;
    private TextView languageTipsView;
    private TextView serverTipsView;
    /**
     * Starts true so the first onResume runs the server check.
     */
    private boolean shouldRefresh = true;

    @Override
    public MaterialEditText getPasswordField() {
        return verifyCodeInput;
    }

    @Override
    public MaterialEditText getEmail() {
        return emailInput;
    }

    @Override
    public View getNext() {
        return nextButton;
    }

    /**
     * Does nothing while mAction is null. Otherwise it calls selectDefaultServer only when
     * serverSelected is false, so a server already chosen is kept.
     */
    public void requestVerifyCodeIfNeeded(){
        if(null == mAction){
            return;
        }
        if (!mAction.serverSelected){
            mAction.selectDefaultServer();
        }
    }

    /**
     * The getters and resetForm read these fields, so they return null until this method has run.
     */
    protected void initViews() {
        super.initViews();
        verifyCodeInput = findViewById(R.id.verify_code);
        verifyCodeButton = findViewById(R.id.btn_verify_code);
        emailInput = findViewById(R.id.email);
        nextButton = findViewById(R.id.next);
        tipView = findViewById(R.id.tv_tip_forget_pwd);
        languageView = findViewById(R.id.act_sign_up_tv_language);
        serverView = findViewById(R.id.act_sign_up_tv_server);
        serverTipsView = findViewById(R.id.act_sign_up_tv_server_tips);
        languageTipsView = findViewById(R.id.act_sign_up_tv_language_tips);
    }

    @Override
    public TextView getTitleText() {
        return languageView;
    }

    @Override
    public TextView getHintText() {
        return verifyCodeButton;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarTitle(R.string.reset_pwd_byemail);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: the first resume runs the check and clears the flag, a resume after only a
        // pause skips it, and a resume after onStop runs it again.
        if (shouldRefresh){
            requestVerifyCodeIfNeeded();
        }
        shouldRefresh = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        shouldRefresh = true;
    }

    @Override
    public ResetPwdPresenter getAction() {
        return new ResetPwdPresenter(this);
    }

    @Override
    public void resetForm() {

        verifyCodeInput.setHint(R.string.enter_verify_code);
        verifyCodeButton.setText(R.string.get_verify_code);
        emailInput.setHint(R.string.enteremail);
        ((Button)nextButton).setText(R.string.next);
        tipView.setText(R.string.find_pwd_by_email);
        // The null checks let resetForm run with a layout that lacks the tip views.
        if (null != languageTipsView)
            languageTipsView.setText(R.string.language);
        if(null != serverTipsView)
            serverTipsView.setText(R.string.area);
        if(null != mAction){
            mAction.initViews2();
        }
    }

    @Override
    public TextView getErrorText() {
        return serverView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_reset_password;
    }

    @Override
    public boolean hasLogined() {
        return false;
    }

}
