/*
 * Registration screen that collects an email-style account (held in phoneEdit), a password and an
 * image captcha, then hands a validated form to its SignUpPresenter. A captcha is requested when
 * the activity is created and whenever the refresh button is tapped. showImageCode decodes the
 * returned Base64 image and keeps its uid, which is submitted with the form and saved across
 * recreation. The commit button first requires a chosen server and an accepted agreement, then
 * validates each field in turn. The presenter answers through onSignUpSuccess, which stores
 * auto-login credentials and opens the success route, or onSignUpError, which maps numeric codes
 * to messages.
 */
package com.lanlerio.aqsh.ui.fun.register;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.ContentLoadingProgressBar;

import com.github.mzule.activityrouter.annotation.Router;
import com.google.android.material.internal.CheckableImageButton;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.image.ui.ImageLoader;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.common.dialog.SgAlertDialog;
import com.lanlerio.aqsh.ui.common.dialog.SgDialog;
import com.lanlerio.aqsh.ui.fun.member.StyledClickableSpan;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.aqsh.utils.DeviceUtils;
import com.lanlerio.aqsh.utils.PolicyPageOpener;
import com.lanlerio.aqsh.utils.Rc4Util;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.CreateImgCheckCodeInfoResponse;
import com.lanlerio.securitysdk.response.SignUpResponse;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;

@Router("signUp")
public class SignUpActivity extends BaseActivity<SignUpAction> implements SignUpView, View.OnClickListener, TextWatcher, CompoundButton.OnCheckedChangeListener {

    private CheckableImageButton passwordModeButton;
    /**
     * Captcha id from the last successful showImageCode. It is sent with submitSignUp and kept in
     * the saved state under "PARAM".
     */
    private String uid;
    private View passwordRuleView;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private EditText vcodeEdit;
    private ImageView vcodeImage;
    private ContentLoadingProgressBar loadingBar;
    private Button commitButton;
    private TextView languageTips;
    private TextView serverTips;
    private TextView languageView;
    private TextView serverView;
    /**
     * Preferences used to remember the agreement checkbox state.
     */
    private PreferenceStore prefs;
    private TextView protocolText;
    /**
     * True on first start and after every onStop, so onResume runs requestImageCodeIfNeeded once
     * each time the screen comes back after being stopped.
     */
    private boolean needsRefresh = true;
    /**
     * Mirrors the agreement checkbox; the commit button refuses to submit while it is false.
     */
    private boolean protocolChecked = false;

    @Override
    public boolean hasLogined() {
        return false;
    }

    private void setPasswordVisible(boolean visible) {
        if (visible) {
            // The visible-password variation shows the characters and the password variation masks
            // them; both keep the text class.
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        phoneEdit = findViewById(R.id.et_phone);
        passwordEdit = findViewById(R.id.et_password);
        vcodeEdit = findViewById(R.id.et_vcode);
        vcodeImage = findViewById(R.id.iv_vcode);
        languageView = findViewById(R.id.act_sign_up_tv_language);
        serverView = findViewById(R.id.act_sign_up_tv_server);
        protocolText = findViewById(R.id.act_sign_up_tv_protocol);
        serverTips = findViewById(R.id.act_sign_up_tv_server_tips);
        languageTips = findViewById(R.id.act_sign_up_tv_language_tips);
        commitButton = findViewById(R.id.act_sign_up_btn_commit);
        loadingBar = findViewById(R.id.iv_loading);
        View refreshButton = findViewById(R.id.btn_refresh);
        passwordModeButton = findViewById(R.id.btn_password_mode);

        phoneEdit.addTextChangedListener(this);
        vcodeEdit.addTextChangedListener(this);
        passwordEdit.addTextChangedListener(this);
        commitButton.setOnClickListener(this);
        passwordModeButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        prefs = PreferenceStore.getInstance(getContext());
        CheckBox protocolBtn = findViewById(R.id.act_sign_up_cb_protocol);
        protocolBtn.setOnCheckedChangeListener(this);
        passwordRuleView = findViewById(R.id.tv_see_pwd_rule);
        passwordRuleView.setOnClickListener(this);
        // Runs last, so every view it touches is already bound.
        refreshHints();
    }

    @Override
    public void refreshHints() {
        // Each view is null-checked, so a call made before initViews has bound them changes
        // nothing for those views.
        if (commitButton != null) {
            commitButton.setText(R.string.sign_up_1);
        }

        if (phoneEdit != null) {
            phoneEdit.setHint(R.string.sign_up_input_email);
        }
        if (passwordEdit != null) {
            passwordEdit.setHint(R.string.password_is_black);
        }
        if (vcodeEdit != null) {
            vcodeEdit.setHint(R.string.sign_up_input_vcode);
        }
        if (languageTips != null) {
            languageTips.setText(R.string.language);
        }
        if (serverTips != null) {
            serverTips.setText(R.string.area);
        }
        // Asks the presenter to reload the region list each time the texts are refreshed.
        if (mAction != null) {
            mAction.loadRegionList();
        }
        if (protocolText != null) {
            setupProtocolText();
        }
    }


    /**
     * Only makes sure a server is chosen: when the presenter has none, it switches to the default
     * server. It casts mAction, so it relies on getAction returning a SignUpPresenter.
     */
    public void requestImageCodeIfNeeded() {
        if (mAction == null)
            return;

        if (!((SignUpPresenter) mAction).serverChosen) {
            ((SignUpPresenter) mAction).useDefaultServer();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (needsRefresh) {
            requestImageCodeIfNeeded();
        }
        // Cleared after the first resume, so a resume with no onStop before it does not repeat the
        // server check.
        needsRefresh = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        needsRefresh = true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the captcha id is restored, though a new captcha is still requested below.
        if (savedInstanceState != null) {
            uid = savedInstanceState.getString("PARAM");
        }
        setTitleBarTitle(R.string.sign_up_title);
        AQSHApplication.getInstance().setLoginStatus(-1001);

        // The captcha field takes email-style text, and the empty filter array removes any
        // InputFilter, such as a length limit, set on the view.
        vcodeEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        vcodeEdit.setFilters(new InputFilter[0]);
        loadingBar.show();
        // A null uid requests a fresh captcha; the result arrives in showImageCode.
        mAction.fetchCaptcha(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (uid != null) {
            outState.putString("PARAM", uid);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes the watchers added in initViews.
        phoneEdit.removeTextChangedListener(this);
        vcodeEdit.removeTextChangedListener(this);
        passwordEdit.removeTextChangedListener(this);
    }


    @Override
    public void onSignUpSuccess(String phone, String password) {

        LogHelper.info("-------------注册成功---------------");
        PreferenceStore store = PreferenceStore.getInstance(this);
        // The account and password are saved for automatic login before leaving for the success
        // screen.
        store.putString2("AUTO_LOGIN_ACCOUNT", phone);
        AppHelper.saveAutoLoginPassword(password, store);
        open("SecurityGuard://account/signUpSuccess");
        finish();
        closeDialog();
        showShortToast(R.string.sign_up_Success);
    }

    @Override
    public void onSignUpError(String phone, String password, int error, String errorMsg, final SignUpResponse response) {
        LogHelper.info("-------注册失败-----" + errorMsg);
        closeDialog();
        // Code 2: the dialog's cancel button returns the entered phone and password to the caller
        // as PARAM and PARAM2 with RESULT_OK, then closes this screen.
        if (error == 2) {//该手机号已经被注册了
            SgAlertDialog.newInstance(getString(R.string.sign_up_HasRegistedTip), null)
                    .setEnsureText(R.string.sign_up_ok_1)
                    .setEnsureTextColor(R.color.libColorPrimary)
                    .setOnCancleClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent data = getIntent();
                            data.putExtra("PARAM", phone);
                            data.putExtra("PARAM2", password);
                            setResult(Activity.RESULT_OK, data);
                            finish();
                        }
                    })
                    .setCancelText(R.string.sign_up_title)
                    .setTitle(getString(R.string.sign_up_HasRegisted))
                    .show(getSupportFragmentManager(), null);
        } else if (error == 3) {
            showShortToast(R.string.sign_up_vcode_timeout);
        } else if (error == 4) {
            showShortToast(R.string.sign_up_vcode_error);
        } else if (error == 5) {
            // Code 5: with a version link, a non-cancelable dialog offers only the update button,
            // which opens that link in a browser; without a link, a banned-version toast is shown.
            if (!TextUtils.isEmpty(response.version)) {
                SgDialog dialog = SgAlertDialog.newInstance(response.versionMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DeviceUtils.openBrowser(SignUpActivity.this.getContext(), response.version);
                    }
                })
                        .setTitle(getString(R.string.login_new_version))
                        .setEnsureText(R.string.update_now)
                        .setCancelVisible(false);
                dialog.setCancelable(false);
                dialog.show(getSupportFragmentManager(), null);
            } else {
                showShortToast(R.string.sign_up_version_banned);
            }
        } else if (error == 6) {
            showShortToast(R.string.sign_up_count_max);
        } else {
            // Any code other than 2 to 6 gets the generic failure toast.
            LogHelper.error("------------注册失败------------  " + error);
            showShortToast(R.string.sign_up_failed);
        }
    }

    /**
     * 显示验证码
     */
    @Override
    public void showImageCode(CreateImgCheckCodeInfoResponse result) {
        loadingBar.hide();
        // GONE hides the bar at once, since hide() alone may keep it on screen for its minimum
        // display time.
        loadingBar.setVisibility(View.GONE);
        // Only a non-null result with status 1 yields an image; anything else clears the image and
        // keeps the previous uid.
        if (result != null && result.status == 1) {
            LogHelper.info("----------uid---------" + result.uid);
            LogHelper.info("----------uid---------" + result.img_pic);
            // img_pic is Base64 text; the decoded bytes are loaded straight into the captcha image
            // view.
            byte[] base64Bytes = Rc4Util.base64Decode(result.img_pic);
            ImageLoader.getInstance().newBuilder(getContext())
                    .load(base64Bytes)
                    .into(vcodeImage);
            // uid is replaced only on success, so it always matches the image currently shown.
            uid = result.uid;
        } else {
            vcodeImage.setImageDrawable(null);
        }

    }

    private void onFormChanged() {

    }

    private void setupProtocolText() {
        // Built as part 1 + space + parts 2, 3 and 4; parts 2 and 4 are then turned into links.
        String protocol = getString(R.string.text_login_loginReadUseProtocol_1) + " "
                + getString(R.string.text_login_loginReadUseProtocol_2) + getString(R.string.text_login_loginReadUseProtocol_3) + getString(R.string.text_login_loginReadUseProtocol_4);

        SpannableStringBuilder builder = new SpannableStringBuilder(protocol);

        String useProtocol = getString(R.string.text_login_loginReadUseProtocol_2);
        // indexOf takes the first occurrence, so if part 2's text also appears earlier in the
        // sentence the link lands there; a result of -1 skips the link.
        int userProtocolStart = protocol.indexOf(useProtocol);
        if (userProtocolStart >= 0) {
            StyledClickableSpan useClickableSpan = new StyledClickableSpan(ResourcesCompat.getColor(getResources(), R.color.login_use_protocol, getTheme())) {

                @Override
                public void onClick(View widget) {
                    LogHelper.info("----------点击事件-----------");
                    // The two links differ only in the boolean (true here, false for part 4) and
                    // in the title, which is the link's own text.
                    PolicyPageOpener.openPolicy(SignUpActivity.this, true, getString(R.string.text_login_loginReadUseProtocol_2), getContext());
                }

            };
            builder.setSpan(useClickableSpan, userProtocolStart, userProtocolStart + useProtocol.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        String policyProtocol = getString(R.string.text_login_loginReadUseProtocol_4);
        int policyProtocolStart = protocol.indexOf(policyProtocol);
        if (policyProtocolStart >= 0) {
            StyledClickableSpan policyClickableSpan = new StyledClickableSpan(ResourcesCompat.getColor(getResources(), R.color.login_use_protocol, getTheme())) {

                @Override
                public void onClick(View widget) {
                    LogHelper.info("----------点击事件-----------");
                    PolicyPageOpener.openPolicy(SignUpActivity.this, false, getString(R.string.text_login_loginReadUseProtocol_4), getContext());
                }

            };
            builder.setSpan(policyClickableSpan, policyProtocolStart, policyProtocolStart + policyProtocol.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // LinkMovementMethod is what passes taps to the clickable spans; the transparent highlight
        // hides the background flash on tap.
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
        protocolText.setHighlightColor(Color.TRANSPARENT);
        protocolText.setLinkTextColor(ResourcesCompat.getColor(getResources(), R.color.login_use_protocol, getTheme()));
        protocolText.setText(builder);
    }

    @Override
    public TextView getLanguageView() {
        return languageView;
    }

    @Override
    public TextView getServerView() {
        return serverView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        protocolChecked = isChecked;
        onFormChanged();

        // The choice is also saved under CHECKED_USE_PROTOCOL.
        prefs.putBoolean2("CHECKED_USE_PROTOCOL", isChecked);
    }

    private void showServerDialog() {
        // The ensure listener is empty; the dialog only asks the user to choose a server.
        SgAlertDialog dialog = SgAlertDialog.newInstance(getString(R.string.please_choose_server), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        dialog.setCancelVisible(false).setEnsureText(R.string.i_know);
        dialog.show(getSupportFragmentManager(), null);
    }

    /**
     * The suppression covers Material's internal CheckableImageButton used for the password
     * toggle.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void onClick(View v) {
        // Checks run in a fixed order and stop at the first failure: server chosen, agreement
        // accepted, captcha, account, password strength, password length.
        if (v.getId() == R.id.act_sign_up_btn_commit) {
            if (!((SignUpPresenter) mAction).serverChosen) {
                showServerDialog();
                return;
            }
            if (!protocolChecked) {
                showShortToast(R.string.privacy_tip);
                return;
            }
            String phone = phoneEdit.getText().toString();
            String password = passwordEdit.getText().toString();
            String vcode = vcodeEdit.getText().toString();

            // Each field that passes has its error cleared, so an error from an earlier attempt
            // does not stay.
            if (!StringHelper.isAlphanumeric6(vcode)) {
                LogHelper.warn("--------------验证码格式错误-------------");
                vcodeEdit.setError(getString(R.string.sign_up_vcode_format_error));
                return;
            } else {
                vcodeEdit.setError(null);
            }

            if (!StringHelper.isValidEmail(phone, true)) {
                LogHelper.warn("--------------电话格式错误-------------");
                phoneEdit.setError(getString(R.string.phone_format_error));
                return;
            } else {
                phoneEdit.setError(null);
            }

            // Spaces are removed only from the submitted value; the checks above saw the raw text.
            String p = phone.replaceAll(" ", "");

            // Failing the strength check also reveals the password-rule link.
            if (TextUtils.isEmpty(password) || StringHelper.isNotStrongPassword(password)) {
                LogHelper.warn("--------------密码太简单-------------");
                passwordEdit.setError(getString(R.string.password_is_black));
                passwordRuleView.setVisibility(View.VISIBLE);
                return;
            } else {
                passwordEdit.setError(null);
            }

            // Length is checked after strength, so a strong 17-character password passes the check
            // above and stops here; 16 characters is accepted.
            if (password.length() > 16) {
                LogHelper.warn("--------------密码格式错误-------------");
                passwordEdit.setError(getString(R.string.password_format_error));
                return;
            }

            LogHelper.info("--------------开始注册-------------");
            mAction.submitSignUp(p, password, vcode, uid);
        } else if (v.getId() == R.id.btn_refresh) {
            LogHelper.info("--------------发送图片验证码------------");
            // Set visible directly because showImageCode left the bar GONE.
            loadingBar.setVisibility(View.VISIBLE);
            loadingBar.show();
            mAction.fetchCaptcha(null);

        } else if (v.getId() == R.id.btn_password_mode) {
            // The button's checked state is flipped here, and the new state decides whether the
            // password is masked.
            passwordModeButton.toggle();
            setPasswordVisible(passwordModeButton.isChecked());
        } else if (v.getId() == R.id.tv_see_pwd_rule) {
            AppHelper.createPwdRuleDialog(getContext()).show(getSupportFragmentManager(), null);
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
        onFormChanged();
    }

    @Override
    public int getLayoutId() {
        return R.layout.login_act_sign_up;
    }

    @Override
    public SignUpAction getAction() {
        // Creates a SignUpPresenter; the casts in requestImageCodeIfNeeded and onClick depend on
        // this type.
        return new SignUpPresenter(this);
    }
}
