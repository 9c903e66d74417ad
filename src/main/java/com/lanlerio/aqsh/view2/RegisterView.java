/*
 * Registration page that exposes its email and password fields, its next button, and its title,
 * hint and error texts. It also has a resetForm call.
 */
package com.lanlerio.aqsh.view2;

import android.view.View;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.lanlerio.aqsh.ui.common.core.PageView;

public interface RegisterView extends PageView {
    MaterialEditText getPasswordField();

    MaterialEditText getEmail();

    View getNext();

    TextView getTitleText();

    TextView getHintText();

    void resetForm();

    TextView getErrorText();
}
