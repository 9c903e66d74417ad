/*
 * Callbacks the sign-up presenter drives on its screen: showing the captcha image, reporting
 * success or a numeric error code, refreshing the texts, and exposing the language and server
 * labels for it to fill.
 */
package com.lanlerio.aqsh.ui.fun.register;

import android.widget.TextView;

import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;
import com.lanlerio.securitysdk.response.CreateImgCheckCodeInfoResponse;
import com.lanlerio.securitysdk.response.SignUpResponse;

public interface SignUpView extends ActivityNavigator {
    public void showImageCode(CreateImgCheckCodeInfoResponse result);

    public void onSignUpSuccess(String phone, String password);

    public void onSignUpError(String phone, String password, int error, String errorMsg, SignUpResponse response);

    public TextView getLanguageView();

    public void refreshHints();

    public TextView getServerView();
}
