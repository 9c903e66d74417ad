/*
 * Screen for picking a device's work mode, where each mode is stored as an interval in seconds:
 * 600 normal, 60 follow, 3600 saving and 60000 sleep. On create it asks the presenter for the
 * saved setting, and showSetting marks the matching mode. Taps on the mode rows only move the
 * selection. The OK button turns the selection back into an interval and sends it together with
 * the loaded setting. The follow and sleep rows are hidden according to DeviceStatusUtils checks
 * on the current device.
 */
package com.lanlerio.aqsh.workmode;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.data.entity.Setting;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.library.ui.widget.TextView;
import com.lanlerio.securitysdk.response.BaseResponse;

@Router("device/workmode")
public class WorkModeActivity extends BaseActivity<WorkModeAction> implements WorkModeView,
		View.OnClickListener {

	/**
	 * Setting last shown, possibly null; it goes to sendWorkMode so the presenter can use its
	 * settingId and write the new interval into it.
	 */
	private Setting setting;

	private TextView sleepText;
	private LinearLayout sleepLayout;
	private View normalLayout;
	private View followLayout;
	private View savingLayout;
	private CardView sleepCard;

	private View normalText, savingText, followText;

	/**
	 * The selection state of the four text views is the only record of the chosen mode, and
	 * exactly one is selected after each call. Any interval other than 600, 60 or 3600 selects
	 * sleep; for example, a stored 300 would show as sleep.
	 */
	private void updateModeSelection(int upinterval) {
		switch (upinterval) {
			case 10 * 60:
				normalText.setSelected(true);
				followText.setSelected(false);
				savingText.setSelected(false);
				sleepText.setSelected(false);
				break;
			case 60:
				followText.setSelected(true);
				normalText.setSelected(false);
				savingText.setSelected(false);
				sleepText.setSelected(false);
				break;
			case 60 * 60:
				normalText.setSelected(false);
				followText.setSelected(false);
				savingText.setSelected(true);
				sleepText.setSelected(false);
				break;
			default:
				normalText.setSelected(false);
				followText.setSelected(false);
				savingText.setSelected(false);
				sleepText.setSelected(true);
				break;
		}
	}

	@Override
	public void showResult(BaseResponse response) {
		showShortMessage(response.message);
	}

	@Override
	public String getTitleString() {
		return getString(R.string.workmode);
	}

	@Override
	public WorkModeAction getAction() {
		return new WorkModePresenter(this);
	}

	@Override
	protected void initViews() {
		super.initViews();

		normalText = findViewById(R.id.tv_normal);
		normalLayout = findViewById(R.id.layout_normal);
		savingText = findViewById(R.id.tv_saving);
		savingLayout = findViewById(R.id.layout_saving);
		followText = findViewById(R.id.tv_follow);
		followLayout = findViewById(R.id.layout_follow);
		sleepCard = (CardView) findViewById(R.id.cardview_sleep);
		sleepLayout = (LinearLayout) findViewById(R.id.layout_sleep);
		sleepText = (TextView) findViewById(R.id.tv_sleep);

		sleepLayout.setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		normalLayout.setOnClickListener(this);
		savingLayout.setOnClickListener(this);
		followLayout.setOnClickListener(this);

		if (!DeviceStatusUtils.hasYf(getApp().getCurrentDevice())) {
			findViewById(R.id.layout_follow1).setVisibility(View.GONE);
		}

		if (!DeviceStatusUtils.isXmEnabled(getApp().getCurrentDevice())) {
			sleepCard.setVisibility(View.GONE);
		}
	}

	@Override
	public void showSetting(Setting dbSetting) {

		setting = dbSetting;
		if (setting != null) {
			updateModeSelection(setting.upinterval);
		} else {
			// With no saved setting, the display defaults to normal mode (600).
			updateModeSelection(10 * 60);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_normal:
				updateModeSelection(10 * 60);
				break;
			case R.id.layout_follow:
				updateModeSelection(60);
				break;
			case R.id.layout_saving:
				updateModeSelection(60 * 60);
				break;
			case R.id.layout_sleep:
				updateModeSelection(60000);
				break;
			case R.id.btn_ok:
				// Falls back to 600 if no mode is selected; the checks run saving, then follow,
				// then sleep.
				int interval = 10 * 60;
				if (savingText.isSelected()) {
					interval = 60 * 60; // 省电模式
				} else if (followText.isSelected()) {
					interval = 60;// 定位周期60s
				} else if (sleepText.isSelected()) {
					interval = 60000;// 休眠模式
				}

				showLoadingDialog(R.string.command_sending);
				mAction.sendWorkMode(getApp().getCurrentDevice(), setting, interval);
				break;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A cached setting is shown synchronously from here, which touches the mode views, so
		// those views must be bound before this call.
		mAction.loadSetting();
	}

	@Override
	public void showError(Throwable error) {

	}

	@Override
	public int getLayoutId() {
		return R.layout.act_workmode;
	}
}
