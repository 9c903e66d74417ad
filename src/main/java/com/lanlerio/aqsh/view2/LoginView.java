/*
 * Login page that exposes its phone and email fields and its send and login buttons. It also
 * returns the entered email and password as strings.
 */
package com.lanlerio.aqsh.view2;

import android.view.View;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.lanlerio.aqsh.ui.common.core.PageView;

public interface LoginView extends PageView {
    MaterialEditText getPhoneField();

    String getPassword();

    View getSendButton();

    MaterialEditText getEmailField();

    String getEmail();

    View getLoginButton();
}
