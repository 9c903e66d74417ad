/*
 * Screen for the automatic-measurement setting, reached through the "health/setting" route. The
 * presenter loads the stored switch state and interval and pushes them in through showRange.
 * Tapping the frequency row opens a popup over four fixed minute options, and Save sends the
 * switch state and the chosen minutes back through the presenter. frequencyMinutes and
 * selectedIndex together track the choice.
 */
package com.lanlerio.aqsh.ui.fun.health;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

@Router("health/setting")
public class HealthMeasureSettingActivity extends BaseActivity<HealthMeasureSettingPresenter> implements HealthRangeView, View.OnClickListener {
    private TextView frequencyText;
    MeasureFrequencyPopup frequencyDialog;
    private SwitchCompat frequencySwitch;
    /**
     * Default interval before the server value arrives. It matches the option at index 2 in the
     * list [5, 10, 30, 60] built in initViews.
     */
    private int frequencyMinutes = 30;
    /**
     * Index into frequencyOptions that stays aligned with frequencyMinutes; it is handed to the
     * popup as its initial selection.
     */
    private int selectedIndex = 2;
    private List<Integer> frequencyOptions = new ArrayList<>();

    /**
     * Appends the localized unit string to the number, for example 30 followed by that unit.
     */
    private String getFrequencyLabel() {
        return frequencyMinutes + getString(R.string.new_sport_time_unit);
    }

    /**
     * Finds the first option equal to frequencyMinutes. If the server returns a value outside the
     * list, such as 15, no option matches and the previous index is kept.
     */
    private void updateSelectedIndex() {
        for (int i = 0; i < frequencyOptions.size(); i++) {
            if (frequencyMinutes == frequencyOptions.get(i)) {
                selectedIndex = i;
                break;
            }
        }
    }

    /**
     * Called from the presenter once the saved setting loads. A flag of 1 turns the switch on; any
     * other value turns it off. The label and index are then brought in line with the new minutes.
     */
    @Override
    public void showRange(int flag, int minutes) {
        frequencySwitch.setChecked(flag == 1);
        frequencyMinutes = minutes;

        frequencyText.setText(getFrequencyLabel());
        updateSelectedIndex();
    }

    @Override
    public HealthMeasureSettingPresenter getAction() {
        return new HealthMeasureSettingPresenter(this);
    }

    @Override
    public String getTitleString() {
        return getString(R.string.setting);
    }

    @Override
    protected void initViews() {
        super.initViews();

        frequencyText = (TextView) findViewById(R.id.tv_meausre_frequency);
        frequencySwitch = (SwitchCompat)findViewById(R.id.switch_compat);
        findViewById(R.id.ll_meausre_frequency).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);

        // This order fixes the index that each popup position maps to, and it fixes the default
        // selectedIndex of 2.
        frequencyOptions.add(5);
        frequencyOptions.add(10);
        frequencyOptions.add(30);
        frequencyOptions.add(60);

        frequencyText.setText(getFrequencyLabel());
        updateSelectedIndex();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.ll_meausre_frequency:
                // The popup is built once, with the index current at that moment, and reused on
                // later taps. The listener writes the chosen position back into both selectedIndex
                // and frequencyMinutes.
                if (frequencyDialog == null) {
                    frequencyDialog = new MeasureFrequencyPopup(this, selectedIndex, frequencyOptions);
                    frequencyDialog.setOnSelectListener(new MeasureFrequencyPopup.FrequencySelectListener() {
                        @Override
                        public void onFrequencySelected(int position) {
                            LogHelper.info("选中：" + position);

                            selectedIndex = position;;
                            frequencyMinutes = frequencyOptions.get(position);

                            frequencyText.setText(getFrequencyLabel());
                        }
                    });
                }
                frequencyDialog.show(getActivity().getWindow().getDecorView());
                break;
            case R.id.tv_save:
                // The switch is sent as 1 or 0, the same encoding showRange reads.
                int flag = frequencySwitch.isChecked() ? 1 : 0;
                mAction.sendAutoSet(flag, frequencyMinutes);
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_health_measure_setting;
    }
}
