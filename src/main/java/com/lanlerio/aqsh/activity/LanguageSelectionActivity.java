/*
 * Language picker screen, opened through the router path "setting/language". The list sits in a
 * RecyclerView handed out by getRecyclerView. The action object is a LanguagePresenter built in
 * getAction and typed as VoiceActionView. Pressing the confirm button forwards to onSaveClicked.
 */
package com.lanlerio.aqsh.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.presenter.LanguagePresenter;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.view.timezone.VoiceActionView;
import com.lanlerio.aqsh.view.timezone.VoiceListView;
import com.lanlerio.dawoodwatches.R;

@Router("setting/language")
public class LanguageSelectionActivity extends BaseActivity<VoiceActionView> implements VoiceListView, View.OnClickListener {
    private RecyclerView languageList;
    private Button confirmButton;

    @Override
    public RecyclerView getRecyclerView() {
        return languageList;
    }

    @Override
    public VoiceActionView getAction() {
        return new LanguagePresenter(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        languageList = findViewById(R.id.act_lang_select_rv_list);
        confirmButton = findViewById(R.id.act_lang_select_btn_confirm);
        // The activity itself is the click listener, and onClick sorts clicks by view id.
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Because of the id check, only the confirm button's clicks reach onSaveClicked.
        if (v.getId() == R.id.act_lang_select_btn_confirm){
            mAction.onSaveClicked();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarTitle(getTitleResId());
    }

    public int getTitleResId() {
        return R.string.language_selection;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_language;
    }
}
