/*
 * Hosts the language and time-zone screen. initViews binds the spinner, list, submit view and
 * checkbox from act_language, and the LanguageView getters hand them to the
 * LanguageTimeZonePresenter created in getAction. The getters return null until initViews has run.
 * onCreate sets the title and shows the summer-time row only when the current device reports
 * support for it.
 */
package com.lanlerio.aqsh.ui.fun.language.view;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.module.function.timezone.presenter.LanguageTimeZonePresenter;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.dawoodwatches.R;

@Router("languageAndTimeZone")
public class LanguageActivity extends BaseActivity<LanguageTimeZonePresenter> implements LanguageView {

    Spinner spinner;
    RecyclerView recyclerView;
    View submitView;
    CheckBox checkBox;

    @Override
    public View getSendButton() {
        return submitView;
    }

    @Override
    public Spinner getLanguageSpinner() {
        return spinner;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public LanguageTimeZonePresenter getAction() {
        // Builds a fresh presenter bound to this activity each time it is called.
        return new LanguageTimeZonePresenter(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        spinner = findViewById(R.id.spinner);
        recyclerView = findViewById(R.id.recycler_view);
        submitView = findViewById(R.id.submit);
        checkBox = findViewById(R.id.check);
    }

    @Override
    public CheckBox getSummerTimeSwitch() {
        return checkBox;
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_language;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarTitle(R.string.language_timezone);

        // This code only ever shows the summer-time row and never hides it, so on unsupported
        // devices the row keeps the visibility the layout gives it.
        if (DeviceStatusUtils.isSummerSeasonSupported(getApp().getCurrentDevice())) {
            findViewById(R.id.ll_summer_season).setVisibility(View.VISIBLE);
        }
    }

}
