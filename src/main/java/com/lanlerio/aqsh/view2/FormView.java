/*
 * Form page contract that hands a controller its text views, seek bar and input field directly. It
 * also offers Activity-style getIntent and getString, and a MapController from getPresenter.
 */
package com.lanlerio.aqsh.view2;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlerio.aqsh.ui.common.core.PageView;

import map.view.MapController;

import net.qiujuer.genius.ui.widget.SeekBar;

public interface FormView extends PageView {
    TextView getTitleView();

    SeekBar getSeekBar();

    TextView getSubtitleView();

    Intent getIntent();

    String getString(int resId);

    View getContentView();

    View getFooterView();

    EditText getInputField();

    MapController getPresenter();
}
