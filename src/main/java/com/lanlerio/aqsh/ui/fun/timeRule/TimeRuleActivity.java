/*
 * Lets the user pick one of two time rules (0 or 1), sends the pick to the current device through
 * TimeRulePresenter, and caches it locally only after the device accepts it. initViews seeds the
 * shown rule from the cache or from the device, and maps it to a wheel index. Tapping the row
 * opens TimeRulePopup at that index, and the chosen index becomes selectedRule and the shown text.
 * The OK button hands selectedRule to the presenter, which calls saveTimeRule back only on a 200
 * response.
 */
package com.lanlerio.aqsh.ui.fun.timeRule;

import android.view.View;
import android.widget.TextView;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;

@Router("time_rule")
public class TimeRuleActivity extends BaseActivity<TimeRulePresenter> implements TimeRuleView, View.OnClickListener {

    private TextView timeRuleText;

    /**
     * Wheel position handed to the popup: 0 when the rule is 0, otherwise 1.
     */
    private int selectedIndex;

    /**
     * Rule currently shown and sent on OK. It can differ from the cached value until a send
     * succeeds.
     */
    private int selectedRule;

    /**
     * Last rule known to be applied, either loaded at start or confirmed by a successful send.
     */
    private int savedRule;

    @Override
    public int getLayoutId() {
        return R.layout.act_time_rule;
    }

    @Override
    public TimeRulePresenter getAction() {
        return new TimeRulePresenter(this);
    }

    /**
     * Reached only from the presenter's success branch, so the cache never holds a rule the device
     * rejected.
     */
    @Override
    public void saveTimeRule() {
        savedRule = selectedRule;
        PreferenceStore.getInstance(getContext()).putInt2("CACHE_LOCAL_TIME_RULE", selectedRule);
    }

    @Override
    public String getTitleString() {
        return getString(R.string.fun_ts);
    }

    @Override
    protected void initViews() {
        super.initViews();
        timeRuleText = (TextView) findViewById(R.id.tv_time_rule_value);
        // -1 means nothing has been cached yet, so the value from getApp().getCurrentDevice().TS
        // is used instead.
        int currentRule = PreferenceStore.getInstance(getContext()).getIntOr("CACHE_LOCAL_TIME_RULE", -1);
        if (currentRule == -1) {
            currentRule = getApp().getCurrentDevice().TS;
        }
        LogHelper.info("TS配置：" + currentRule);
        timeRuleText.setText(getRuleText(currentRule));
        savedRule = currentRule;
        selectedRule = currentRule;
        // Any value other than 0 (for example 2 from the device field) selects wheel index 1,
        // matching getRuleText, which shows the rule 1 label for every non-zero value.
        if (savedRule == 0) {
            selectedIndex = 0;
        } else {
            selectedIndex = 1;
        }
        findViewById(R.id.layout_time_rule).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_time_rule:
                TimeRulePopup timeRulePopup = new TimeRulePopup(this, selectedIndex);
                timeRulePopup.setOnRuleChosenListener(new TimeRulePopup.OnRuleChosenListener() {
                    @Override
                    public void onRuleChosen(int item) {
                        // The popup reports a wheel position. Index 0 gives rule 0 and any other
                        // index gives rule 1, so the rule sent is always 0 or 1 after a pick.
                        selectedIndex = item;
                        if (selectedIndex == 0) {
                            selectedRule = 0;
                        } else {
                            selectedRule = 1;
                        }
                        timeRuleText.setText(getRuleText(selectedRule));
                    }
                });
                timeRulePopup.showAtBottom(getActivity().getWindow().getDecorView());
                break;
            case R.id.btn_ok:
                // Nothing is cached here. Persisting waits for the presenter's success callback.
                mAction.sendTimeRule(selectedRule);
                break;
        }
    }

    /**
     * 0 yields the time_rule_0 label and every other value falls through to the time_rule_1 label.
     */
    private String getRuleText(int ruleIndex) {
        String text = null;
        if (ruleIndex == 0) {
            text = getString(R.string.time_rule_0);
        }
        if (text == null) {
            text = getString(R.string.time_rule_1);
        }
        return text;
    }
}
