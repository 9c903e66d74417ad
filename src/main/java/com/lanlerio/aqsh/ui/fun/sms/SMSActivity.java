/*
 * Lets the user set a centre phone number and three on/off alerts for the current device, then
 * send them. The presenter loads the stored Setting and passes it back through showSetting, which
 * fills the fields and keeps that Setting for the next submit. Each alert is a row whose text and
 * icon share one selected state; taps flip it, and tintIcon dims unselected icons. A picked
 * contact can fill the phone field, and submit checks the number before asking the presenter to
 * send commands.
 */
package com.lanlerio.aqsh.ui.fun.sms;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.data.entity.Setting;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.aqsh.utils.DeviceUtils;
import com.lanlerio.aqsh.utils.PhoneSelectDialog;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.aqsh.utils.ToastUtils;
import com.lanlerio.dawoodwatches.R;

import permissions.dispatcher.RuntimePermissions;

@Router("device/smsSetting")
@RuntimePermissions
public class SMSActivity extends BaseActivity<SmsAction> implements SmsView, View.OnClickListener {

	/**
	 * These are 4x5 ColorMatrix rows for R, G, B and A. RGB pass through unchanged and alpha is
	 * multiplied by 0.5, so an unselected icon draws at half opacity.
	 */
	public final float[] dimMatrix = { 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
			1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F,
			0.0F, 0.5F, 0.0F };
	/**
	 * Identity matrix with alpha at 1.0, used for selected icons.
	 */
	public final float[] normalMatrix = { 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
			1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F,
			0.0F, 1.0F, 0.0F };
	private ColorMatrixColorFilter normalFilter = new ColorMatrixColorFilter(
			normalMatrix);
	private ColorMatrixColorFilter dimFilter = new ColorMatrixColorFilter(
			dimMatrix);

	/**
	 * Last Setting given to showSetting. It is null until one is loaded and is passed to
	 * sendSetting as is.
	 */
	private Setting setting;

	private EditText phoneInput;

	private ImageView sosIcon;
	private ImageView removeIcon;
	private ImageView batteryIcon;

	private TextView sosText;
	private TextView removeText;
	private TextView batteryText;

	@Override
	public int getLayoutId() {
		return R.layout.act_message_remind;
	}

	@Override
	public String getTitleString() {
		return getString(R.string.sms_alart);
	}

	@Override
	protected void initViews() {
		super.initViews();
		batteryIcon = (ImageView) findViewById(R.id.iv_battery);
		batteryText = (TextView) findViewById(R.id.tv_battery);

		sosIcon = (ImageView) findViewById(R.id.iv_sos);
		sosText = (TextView) findViewById(R.id.tv_sos);

		removeIcon = (ImageView) findViewById(R.id.iv_remove);
		removeText = (TextView) findViewById(R.id.tv_remove);

		phoneInput = (EditText) findViewById(R.id.et_phone);
		findViewById(R.id.btn_ok).setOnClickListener(this);

		// Row visibility depends on checks of the current device, while the click listeners below
		// are attached regardless.
		if (!DeviceStatusUtils.isFlEnabled(getApp().getCurrentDevice())) {
			findViewById(R.id.layout_remove).setVisibility(View.GONE);
		}
		View removeLayout = findViewById(R.id.layout_remove1);
		View layoutBattery = findViewById(R.id.layout_battery);
		View layoutSos = findViewById(R.id.layout_sos);

		removeLayout.setOnClickListener(this);
		layoutBattery.setOnClickListener(this);
		layoutSos.setOnClickListener(this);

		if (!DeviceStatusUtils.hasSoMode(getApp().getCurrentDevice())) {
			findViewById(R.id.root_sos).setVisibility(View.GONE);
		}

		// Starts from the cleared state so the phone field and every row have a defined value
		// before a loaded Setting arrives.
		showSetting(null);
	}

	@Override
	public void showSetting(Setting setting) {
		this.setting = setting;
		// A null Setting empties the phone field and clears all three selections.
		if (setting != null) {
			phoneInput.setText(setting.centerNumber);

			batteryText.setSelected(setting.batteryOpen);
			batteryIcon.setSelected(setting.batteryOpen);

			sosText.setSelected(setting.sosOpen);
			sosIcon.setSelected(setting.sosOpen);

			removeText.setSelected(setting.removeOpen);
			removeIcon.setSelected(setting.removeOpen);
		} else {
			phoneInput.setText(null);

			batteryText.setSelected(false);
			batteryIcon.setSelected(false);

			sosText.setSelected(false);
			sosIcon.setSelected(false);

			removeText.setSelected(false);
			removeIcon.setSelected(false);
		}

		// Tinting runs after the selections are set, because the chosen filter depends on
		// isSelected.
		tintIcon(sosIcon);
		tintIcon(removeIcon);
		tintIcon(batteryIcon);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Request code 1001 carries a contact URI in the result data; a null intent or a null
			// URI leaves the field unchanged.
			if (requestCode == 1001) {
				if (data == null) {
					return;
				}
				Uri contact_uri = data.getData();
				if (contact_uri != null) {
					Cursor c = getContentResolver().query(contact_uri, null, null, null, null);  //需要清单权限，READ_CONTACTS
					// A null cursor is reported to the user with the contact permission message.
					if (c == null) {
						ToastUtils.obtain().setMessage(getContext().getString(R.string.permission_contact)).show();
						return;
					}

					if (c.getCount() < 1){
						c.close();
						return;
					}

					if (!c.isClosed()) {
						// Spaces and hyphens are stripped from each number, so "12 34-56" becomes
						// "123456".
						String[] val = DeviceUtils.readContactPhones(this, c);
						if (val != null) {
							for (int i = 0; i < val.length; i++) {
								val[i] = val[i].replaceAll(" ", "");
								val[i] = val[i].replaceAll("-", "");
							}
						}
						// The cursor is closed before any UI work, on the path where it is still
						// open.
						if (!c.isClosed()) {
							c.close();
						}
						if (val != null && val.length > 0) {
							// A single number fills the field directly; two or more open a
							// chooser.
							if (val.length == 1) {
								phoneInput.setText(val[0]);

							} else {
								showContactChooser(val);
							}
						}
					}
				}
			}
		}
	}

	private void showContactChooser(final String[] phoneNumbers) {
		// Fewer than two numbers show the no-data toast instead of a dialog.
		if (phoneNumbers == null || phoneNumbers.length <= 1 ){
			showShortToast(getString(R.string.contact_no_data));
			return;
		}

		PhoneSelectDialog choose = new PhoneSelectDialog(this, phoneNumbers, new PhoneSelectDialog.OnPhoneSelectedListener() {
			@Override
			public void onPhoneSelected(int which) {
				phoneInput.setText(phoneNumbers[which]);
			}
		});
		choose.show();
	}

	private void submitSetting() {
		// The states are read from the text views. Each row's text and icon are toggled together,
		// so these match the icons.
		boolean sosOpen = sosText.isSelected();
		boolean removeOpen = removeText.isSelected();
		boolean batteryOpen = batteryText.isSelected();
		String mobile = phoneInput.getText().toString();
		// An invalid number puts an error on the field, and nothing is sent.
		if (!StringHelper.isValidPhoneNumber(mobile)) {
			phoneInput.setError(getString(R.string.error_format));
			return;
		}

		// The loading dialog opens before the send. The setting passed along may still be null if
		// none was loaded.
		showLoadingDialog(R.string.command_sending);
		mAction.sendSetting(getApp().getCurrentDevice(), this.setting, mobile, batteryOpen, sosOpen, removeOpen);
	}

	@Override
	public void showError(Throwable e) {
		showShortMessage(e.getMessage());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_ok:
				submitSetting();
				break;
			case R.id.layout_battery: {
				// Text and icon are flipped separately, so they stay equal only while they start
				// equal, which showSetting ensures.
				batteryText.setSelected(!batteryText.isSelected());
				batteryIcon.setSelected(!batteryIcon.isSelected());
				tintIcon(batteryIcon);
			}
			break;
			case R.id.layout_sos: {
				sosText.setSelected(!sosText.isSelected());
				sosIcon.setSelected(!sosIcon.isSelected());
				tintIcon(sosIcon);
			}
			break;
			case R.id.layout_remove1: {
				removeText.setSelected(!removeText.isSelected());
				removeIcon.setSelected(!removeIcon.isSelected());
				tintIcon(removeIcon);
			}
			break;
		}
	}

	@Override
	public boolean showDialogAdv() {
		return false;
	}

	private void tintIcon(ImageView image) {
		// Sets the filter on the view's current drawable, assigns it back, and posts a redraw so
		// the new alpha shows.
		Drawable d= image.getDrawable();
		if(image.isSelected()){
			d.setColorFilter(normalFilter);
		}else{
			d.setColorFilter(dimFilter);
		}
		image.setImageDrawable(d);
		image.postInvalidate();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both calls use mAction with the current device, so they come after the base onCreate has
		// run.
		mAction.loadSetting(getApp().getCurrentDevice());
		mAction.findSetting(getApp().getCurrentDevice());
	}

	@Override
	public SmsAction getAction() {
		return new SmsPresenter(this);
	}
}
