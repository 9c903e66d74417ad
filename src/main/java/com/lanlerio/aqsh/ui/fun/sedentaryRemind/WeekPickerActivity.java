/*
 * Lets the user toggle each day of a repeat mask and returns the result to the caller. The mask
 * arrives as the PARAM extra and is copied into a mutable StringBuilder, which is the screen's
 * only state. List row i shows day i and reads or flips character i. Pressing OK puts the edited
 * mask into the "data" extra with RESULT_OK and closes the screen; setResult is called only there.
 */
package com.lanlerio.aqsh.ui.fun.sedentaryRemind;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.dawoodwatches.R;

import java.util.Arrays;
import java.util.List;

@Router(value = {"WeekPicker"}, stringParams = "PARAM")
public class WeekPickerActivity
        extends BaseActivity<BaseAction>
        implements View.OnClickListener {

    // Seven characters, Sunday first, with '1' for a chosen day; each index matches its list row.
    StringBuilder repeatBits;


    @Override
    public int getLayoutId() {
        return R.layout.act_week_picker;
    }

    @Override
    public String getTitleString() {
        return getString(R.string.sedentary_remind_repeat);
    }

    @Override
    protected void initViews() {
        super.initViews();

        List<String> weekNames = Arrays.asList(
                getString(R.string.sunday),
                getString(R.string.monday),
                getString(R.string.tuesday),
                getString(R.string.wednesday),
                getString(R.string.thursday),
                getString(R.string.friday),
                getString(R.string.saturday)
        );

        // The mask is copied so a tap can change a single character in place. It needs one
        // character for each of the seven day rows.
        repeatBits = new StringBuilder(getIntent().getStringExtra("PARAM"));

        RecyclerView list = findViewById(R.id.rv_week);

        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_week, weekNames) {
            @Override
            protected void convert(final BaseViewHolder holder, String item) {
                holder.setText(R.id.tv_title, item);
                // Each bind draws the row state from the mask, so the redraw after a tap shows the
                // flipped value.
                if (repeatBits.charAt(holder.getAdapterPosition()) == '1') {
                    holder.z(R.id.iv_check, true);
                } else {
                    holder.z(R.id.iv_check, false);
                }
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap flips that day's character, e.g. tapping Monday turns "1111111"
                        // into "1011111", and then only that row is rebound.
                        repeatBits.setCharAt(holder.getAdapterPosition(), repeatBits.charAt(holder.getAdapterPosition()) == '1'? '0' : '1');
                        notifyItemChanged(holder.getAdapterPosition());
                    }
                });
            }
        });

        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            Intent data = new Intent();
            // The caller reads this extra in onActivityResult.
            data.putExtra("data", repeatBits.toString());
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
