/*
 * Binds each OnOffInfo to a row and gives every bound row a fresh CheckedListener for its entry,
 * so switch changes reach the activity.
 */
package com.lanlerio.aqsh.ui.fun.onoff;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlerio.aqsh.data.entity.OnOffInfo;
import com.lanlerio.dawoodwatches.R;

import java.util.List;
import java.util.Locale;

class OnOffAdapter extends BaseQuickAdapter<OnOffInfo, BaseViewHolder> {

    final OnOffActivity activity;

    OnOffAdapter(OnOffActivity activity, int layoutResId, List data) {
        super(layoutResId, data);
        this.activity = activity;
    }

    @Override
    protected void convert(BaseViewHolder helper, OnOffInfo item) {
        helper.c(R.id.layout_content);

        // Detach the old listener so rebinding the checked state does not trigger a request
        helper.setOnCheckedChangeListener(R.id.switch_compat, null);
        // Type 0 is the power-on entry; any other type, such as the default 1, gets the off title.
        boolean isOnType = item.type == 0;
        boolean on = item.status == 1;
        // Hour 12 and up picks PM while the digits stay 24-hour, e.g. hour 23, mint 5 gives PM and
        // 23:05.
        helper.w(R.id.tv_title,  isOnType ? R.string.onoff_on : R.string.onoff_off)
                .o(R.id.switch_compat, on)
                .z(R.id.layout_content, on)
                .z(R.id.divider, on)
                .w(R.id.tv_date, item.hour >= 12 ? R.string.onoff_pm : R.string.onoff_am)
                .x(R.id.tv_date2, String.format(Locale.getDefault(), "%1$02d:%2$02d", item.hour, item.mint));
        // Set only after the state is bound, so rebinding sends no request.
        helper.setOnCheckedChangeListener(R.id.switch_compat, new CheckedListener(this, item));
    }

}
