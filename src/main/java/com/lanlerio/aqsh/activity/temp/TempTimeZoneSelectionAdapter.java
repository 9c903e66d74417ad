/*
 * Renders time zone items as two kinds of rows, group headers and city rows with their GMT text,
 * and marks the city whose name equals the selected zone.
 */
package com.lanlerio.aqsh.activity.temp;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlerio.dawoodwatches.R;

public class TempTimeZoneSelectionAdapter extends BaseMultiItemQuickAdapter<TimeZoneItem, BaseViewHolder> {

	private String selectedZone;

	protected TempTimeZoneSelectionAdapter() {
		// Passes no list to the base adapter, so it starts empty.
		super(null);
	}

	public void setSelectedZone(String selectedZone) {
		this.selectedZone = selectedZone;
		notifyDataSetChanged();
	}

	@Override
	protected void convert(BaseViewHolder helper, TimeZoneItem item) {
		// item type 1 is a group header
		if (item.getItemType() == 1) {
			helper.setText(R.id.tv_group, item.name);
		} else {
			helper.setText(R.id.tv_city, item.name);
			helper.setText(R.id.tv_gmt, item.gmt);
			// The flag is true only for a non-empty selection that exactly equals the item name.
			helper.z(R.id.iv_selected, !TextUtils.isEmpty(selectedZone) && selectedZone.equals(item.name));
		}
	}
}
