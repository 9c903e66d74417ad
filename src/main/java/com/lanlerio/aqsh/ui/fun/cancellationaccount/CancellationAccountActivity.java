package com.lanlerio.aqsh.ui.fun.cancellationaccount;

import android.widget.TextView;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.dawoodwatches.R;

/**
 * Account deletion notice (Me › Delete account): the question_cancellation tips, in order, under
 * the screen title. The app's API has no request that deletes an account, so the screen informs
 * only.
 */
@Router("cancellation_account")
public class CancellationAccountActivity extends BaseActivity {

    private static final int[] TIPS = {
            R.string.question_cancellation_tip1, R.string.question_cancellation_tip2,
            R.string.question_cancellation_tip3, R.string.question_cancellation_tip4,
            R.string.question_cancellation_tip5, R.string.question_cancellation_tip6,
            R.string.question_cancellation_tip7, R.string.question_cancellation_tip8,
            R.string.question_cancellation_tip9, R.string.question_cancellation_tip10,
            R.string.question_cancellation_tip11, R.string.question_cancellation_tip12,
            R.string.question_cancellation_tip13, R.string.question_cancellation_tip15,
            R.string.question_cancellation_tip16, R.string.question_cancellation_tip17,
            R.string.question_cancellation_tip18};

    @Override
    protected void initViews() {
        super.initViews();
        setTitleBarTitle(R.string.question_cancellation_account);
        StringBuilder tips = new StringBuilder();
        for (int tip : TIPS) {
            if (tips.length() > 0) {
                tips.append('\n');
            }
            tips.append(getString(tip));
        }
        TextView tipsView = findViewById(R.id.tv_cancellation_tips);
        tipsView.setText(tips);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_cancellation_account;
    }
}
