/*
 * Hosts the language list screen: it gives BaseActivity a layout, a title and a LanguagePresenter
 * built around itself, and hands that presenter the RecyclerView through the VoiceListView
 * contract.
 */
package com.lanlerio.aqsh.activity.temp;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlerio.aqsh.presenter.LanguagePresenter;
import com.lanlerio.aqsh.view.timezone.VoiceActionView;
import com.lanlerio.aqsh.view.timezone.VoiceListView;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.dawoodwatches.R;

public class TempLanguageSelectionActivity extends BaseActivity<VoiceActionView> implements VoiceListView {
	private RecyclerView recyclerView;

	public int getTitleRes() {
		return R.string.language_selection;
	}

	@Override
	public RecyclerView getRecyclerView() {
		return recyclerView;
	}

	@Override
	public VoiceActionView getAction() {
		// A new presenter is built on each call, bound to this activity as its view.
		return new LanguagePresenter(this);
	}

	@Override
	protected void initViews() {
		super.initViews();
		// Until this runs, getRecyclerView returns null.
		recyclerView = (RecyclerView) findViewById(R.id.act_lang_select_rv_list);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBarTitle(getTitleRes());
	}

	@Override
	public int getLayoutId() {
		return R.layout.temp_activity_new_language;
	}
}
