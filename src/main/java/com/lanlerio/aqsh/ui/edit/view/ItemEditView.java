/*
 * Page view for an item editor, exposing begin-time and hint text plus its checkbox and checked
 * state.
 */
package com.lanlerio.aqsh.ui.edit.view;

import android.widget.CheckBox;

import com.lanlerio.aqsh.ui.common.core.PageView;

public interface ItemEditView extends PageView {

    String getBeginTime();

    String getHint();

    CheckBox getCheckBox();

    boolean isChecked();
}
