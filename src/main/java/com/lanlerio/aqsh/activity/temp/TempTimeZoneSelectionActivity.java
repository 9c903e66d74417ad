/*
 * Hosts the time zone list screen: it gives BaseActivity a layout, a title and a TimeZonePresenter
 * built around itself, and looks up the list, the summer season switch and a letter view. The
 * presenter reaches the list and the switch through the VoiceSwitchView getters.
 */
package com.lanlerio.aqsh.activity.temp;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlerio.aqsh.presenter.TimeZonePresenter;
import com.lanlerio.aqsh.view.timezone.VoiceActionPresenter;
import com.lanlerio.aqsh.view.timezone.VoiceSwitchView;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.common.wiget.LetterView;
import com.lanlerio.dawoodwatches.R;

public class TempTimeZoneSelectionActivity extends BaseActivity<VoiceActionPresenter> implements VoiceSwitchView {
	private RecyclerView recyclerView;
	SwitchCompat summerSwitch;
	private LetterView letterView;

	public int getTitleRes() {
		return R.string.timezone_selection;
	}

	@Override
	public RecyclerView getRecyclerView() {
		return recyclerView;
	}

	@Override
	public VoiceActionPresenter getAction() {
		return new TimeZonePresenter(this);
	}

	@Override
	protected void initViews() {
		super.initViews();
		summerSwitch = (SwitchCompat) findViewById(R.id.time_zone_summer_season_check);
		letterView = (LetterView) findViewById(R.id.letter_view);
		// All three views are looked up here, so the getters return null before initViews has run.
		recyclerView = (RecyclerView) findViewById(R.id.act_timezone_rv_list);


		// 夏令时
		if (DeviceStatusUtils.isSummerSeasonSupported(getApp().getCurrentDevice()))
			findViewById(R.id.ll_summer_season).setVisibility(View.VISIBLE);
	}

	@Override
	public SwitchCompat getSwitch() {
		return summerSwitch;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBarTitle(getTitleRes());
	}

	@Override
	public int getLayoutId() {
		return R.layout.temp_activity_time_zone_selection;
	}

}
