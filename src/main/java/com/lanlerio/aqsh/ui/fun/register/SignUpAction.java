/*
 * Actions the sign-up screen asks of its presenter: load regions, fetch a captcha, submit the
 * form.
 */
package com.lanlerio.aqsh.ui.fun.register;

import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

public interface SignUpAction extends PageLifecycle {
    public void loadRegionList();

    public void submitSignUp(String phone, String password, String vcode, String uid);

    public void fetchCaptcha(String uid);
}
