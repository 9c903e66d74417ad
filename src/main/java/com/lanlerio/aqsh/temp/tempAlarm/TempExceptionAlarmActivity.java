/*
 * Screen for editing a device's abnormal-temperature alarm: an on/off switch, a lower and an upper
 * threshold, and a phone number. On create it reads the unit flag and asks the presenter to load
 * the current device's settings. Those settings arrive through showAlarmInfo and are held in
 * alarmEntry. Tapping either threshold opens a bottom wheel popup whose scrolling only writes
 * pendingValue; the confirm button copies that value into the entry through refreshTempViews. Save
 * validates the phone and passes the edited entry to the presenter for upload.
 */
package com.lanlerio.aqsh.temp.tempAlarm;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.data.entity.BTExceptionAlarmEntry;
import com.lanlerio.aqsh.popup.CommonPopup;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.common.widget.wheelview.WheelView;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.aqsh.utils.ScreenUtils;
import com.lanlerio.dawoodwatches.R;

import java.util.Locale;

/**
 * The int route parameter "param" is read in onCreate as the display unit: 1 shows Fahrenheit and
 * any other value shows Celsius.
 */
@Router(value = "tempExceptionAlarm", intParams = "param")
public class TempExceptionAlarmActivity extends BaseActivity<TempExceptionAlarmPresenter> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, CommonPopup.OnShownListener, TempExceptionAlarmView {

    private EditText phoneEdit;
    private TextView lowTempView, highTempView;
    private View contentView;
    private BTExceptionAlarmEntry alarmEntry;
    private CommonPopup popupWindow;
    private final int settingLowerIndex = 0;
    private final int settingHigherIndex = 1;

    /**
     * Tells onShown and refreshTempViews which threshold the popup edits; onClick sets it before
     * each showZonePopup call.
     */
    private boolean isLowerSetting = true;
    private Switch alarmSwitch;
    private int tempUnit;
    /**
     * Raised while refreshTempViews sets the switch from code, so onCheckedChanged does not treat
     * that change as a user toggle.
     */
    private boolean ignoreSwitchChange = false;
    /**
     * Thresholds in tenths of a degree Celsius, so 330 is 33.0 °C; these start values equal the
     * two wheel minimums.
     */
    private int lowerTempTenths = 330;
    private int higherTempTenths = 374;
    /**
     * Wheel choice in tenths that has not been confirmed yet; -1 means no choice.
     */
    private int pendingValue = -1;

    /**
     * Measures with no size limits so the view's natural height can be read from
     * getMeasuredHeight.
     */
    private void measureView(View view) {
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
    }

    /**
     * Checks run in order: entry loaded, alarm off with no phone, empty phone, then phone format;
     * the first failure shows a toast and stops. Only when all pass is the phone written into the
     * entry and the entry sent for saving.
     */
    private void submitAlarm() {
        String phone = phoneEdit.getText().toString();

        if (alarmEntry == null) {
            showShortToast(R.string.pb_save_fail);
            return;
        }
        if (alarmEntry.open == 0 && TextUtils.isEmpty(phone)){
            showShortToast(R.string.temp_new_temp_open_alarm_switch);
            return;
        }
        if (TextUtils.isEmpty(phone)){
            showShortToast(R.string.input_phone);
            return;
        }
        if (!StringHelper.isValidPhoneNumber(phone)){
            showShortToast(R.string.phone_format_error);
            return;
        }

        alarmEntry.tel = phone;
        mAction.saveAlarmInfo(alarmEntry);
    }

    /**
     * Returns early if the popup is already showing, so a second tap cannot stack popups.
     */
    private void showZonePopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        // 每次打开选择器时清除上一次未确认的选择
        pendingValue = -1;
        // This inflated view is used only to measure a height for the popup size; the builder is
        // given the layout id, not this view.
        View view = View.inflate(getContext(), R.layout.pop_temp_alarm_zone, null);
        measureView(view);
        popupWindow = new CommonPopup.Builder(getActivity())
                .setContentLayout(R.layout.pop_temp_alarm_zone)
                .setSize(WindowManager.LayoutParams.MATCH_PARENT, view.getMeasuredHeight())
                .setOutsideTouchable(true)
                .setBackgroundAlpha(0.5f)
                .setAnimationStyle(R.style.DialogAnimation)
                .setOnShowListener(this)
                .setSize(ScreenUtils.getScreenWidth(getContext()), -2).build();
        popupWindow.showAtLocation((View) getActivity().findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
    }

    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * 刷新温度
     */
    private void refreshTempViews() {

        // A zero on either side means no usable range, so both thresholds are filled from the
        // tenths fields, which start at 330 and 374.
        if (alarmEntry.lowbt == 0 || alarmEntry.highbt == 0) {
            alarmEntry.lowbt = (double) (lowerTempTenths / 10.0);
            alarmEntry.highbt = (double) (higherTempTenths / 10.0);
        } else {
            // After a confirmed wheel choice only the edited side changes, e.g. pendingValue 352
            // on the lower side gives lowbt 35.2.
            if (pendingValue != -1) {

                if (isLowerSetting) {
                    lowerTempTenths = pendingValue;
                    alarmEntry.lowbt = (double) (lowerTempTenths / 10.0);
                } else {
                    higherTempTenths = pendingValue;
                    alarmEntry.highbt = (double) (higherTempTenths / 10.0);
                }

            } else {
                // With no pending choice the tenths fields are resynced from the entry; the int
                // cast drops any fraction below a tenth.
                lowerTempTenths = (int) (alarmEntry.lowbt * 10);
                higherTempTenths = (int) (alarmEntry.highbt * 10);
            }
        }

        ignoreSwitchChange = true;
        alarmSwitch.setChecked(alarmEntry.open == 1);
        ignoreSwitchChange = false;

        String lowerText;
        String higherText;

        // Stored values stay in Celsius and only the text changes, e.g. 33.0 becomes 33.0 × 1.8 +
        // 32 = 91.4.
        if (tempUnit == 1) {
            String lowF = String.format(Locale.getDefault(), "%.1f", (double) alarmEntry.lowbt * 1.8 + 32);
            String highF = String.format(Locale.getDefault(), "%.1f", (double) alarmEntry.highbt * 1.8 + 32);
            lowerText = getString(R.string.temp_temp_f, lowF);
            higherText = getString(R.string.temp_temp_f, highF);
        } else {
            lowerText = getString(R.string.temp_temp, String.valueOf(alarmEntry.lowbt));
            higherText = getString(R.string.temp_temp, String.valueOf(alarmEntry.highbt));
        }

        lowTempView.setText(lowerText);
        highTempView.setText(higherText);
    }


    /**
     * Maps a wheel index to tenths: index 5 on the lower wheel (min 330) gives 335, which is 33.5
     * °C.
     */
    private void setPendingValue(int min, int index) {
        pendingValue = min + index;
    }

    /**
     * Runs when the popup appears; it wires cancel and confirm back to onClick and sets up the
     * wheel for the side being edited.
     */
    @Override
    public void onShown(View view, int layoutId, int layoutHeight) {
        if (layoutId == R.layout.pop_temp_alarm_zone) {
            // Lower range is 330–359 tenths (33.0–35.9 °C, 30 items); upper range is 374–420
            // (37.4–42.0 °C, 47 items).
            int min = isLowerSetting ? 330 : 374;
            int max = isLowerSetting ? 359 : 420;

            // Index of the current value within the wheel, e.g. 374 on the upper wheel is index 0.
            int currentSelect = (isLowerSetting ? lowerTempTenths : higherTempTenths) - min;

            view.findViewById(R.id.pop_temp_tv_cancel).setOnClickListener(this);
            view.findViewById(R.id.pop_temp_tv_sure).setOnClickListener(this);

            WheelView wheelView = view.findViewById(R.id.pop_temp_wheel_alarm);
            wheelView.setCyclic(false);
            wheelView.setLineSpacingMultiplier(3);
            wheelView.setCurrentItem(currentSelect);
            // Scrolling only updates pendingValue; the entry is untouched until confirm.
            wheelView.setOnItemSelectedListener(index -> setPendingValue(min, index));
            wheelView.setAdapter(new TempValueWheelAdapter(getContext(), min, max, tempUnit));
        }
    }





    @Override
    public String getTitleString() {
        return getString(R.string.temp_new_temp_exception_alarm);
    }

    @Override
    protected void initViews() {
        super.initViews();
        lowTempView = findViewById(R.id.act_temp_tv_lower_setting);
        highTempView = findViewById(R.id.act_temp_tv_high_setting);
        phoneEdit = findViewById(R.id.act_temp_et_phone);
        contentView = findViewById(R.id.act_temp_cl);
        alarmSwitch = findViewById(R.id.act_temp_alarm_switch);

        // The title bar's right-hand text is shown as the Save button and routed to onClick like
        // the threshold views.
        TextView saveTextView = findViewById(R.id.lib_tv_right);
        saveTextView.setVisibility(View.VISIBLE);
        saveTextView.setText(R.string.save);

        lowTempView.setOnClickListener(this);
        highTempView.setOnClickListener(this);
        saveTextView.setOnClickListener(this);

        alarmSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * A toggle before the entry has loaded only shows a toast. A user toggle sets open to 1 or 0
     * and shows or hides the settings area.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (alarmEntry == null) {
            showShortToast(R.string.temp_new_updating_ui);
            return;
        }

        if (ignoreSwitchChange) {
            return;
        }

        if (isChecked) {
            contentView.setVisibility(View.VISIBLE);
            alarmEntry.open = 1;
        } else {
            contentView.setVisibility(View.GONE);
            alarmEntry.open = 0;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_temp_tv_lower_setting:
                isLowerSetting = true;
                showZonePopup();
                break;

            case R.id.act_temp_tv_high_setting:
                isLowerSetting = false;
                showZonePopup();
                break;

            case R.id.pop_temp_tv_cancel:
                dismissPopup();
                break;

            // Confirm applies pendingValue through refreshTempViews before the popup closes.
            case R.id.pop_temp_tv_sure:
                refreshTempViews();
                dismissPopup();
                break;

            case R.id.lib_tv_right:
                submitAlarm();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to 0, which means Celsius, when the extra is absent.
        tempUnit = getIntent().getIntExtra("param", 0);
        // The presenter can call showAlarmInfo twice, first with the local copy and then with the
        // server's.
        mAction.loadExceptionInfo(getApp().getCurrentDevice().did);
    }

    @Override
    public TempExceptionAlarmPresenter getAction() {
        return new TempExceptionAlarmPresenterImpl(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_temp_excepiton_alarm;
    }

    @Override
    public void showAlarmInfo(BTExceptionAlarmEntry entry) {
        alarmEntry = entry;
        // The settings area is hidden when the alarm is off or either threshold is zero.
        if (alarmEntry.lowbt == 0.0 || alarmEntry.highbt == 0.0 || alarmEntry.open == 0) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
        }
        refreshTempViews();
        phoneEdit.setText(alarmEntry.tel);
    }
}
