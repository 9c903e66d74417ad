/*
 * Exposes the language and time-zone screen's widgets (send button, language spinner, list and
 * summer-time checkbox) to code that holds only this interface.
 */
package com.lanlerio.aqsh.ui.fun.language.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlerio.aqsh.ui.common.core.PageView;

public interface LanguageView extends PageView {
    View getSendButton();

    Spinner getLanguageSpinner();

    RecyclerView getRecyclerView();

    CheckBox getSummerTimeSwitch();
}
