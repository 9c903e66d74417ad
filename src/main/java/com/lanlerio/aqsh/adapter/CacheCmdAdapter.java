/*
 * Lists cached device commands, showing for each a localized name chosen from its command code and
 * its add time formatted for display.
 */
package com.lanlerio.aqsh.adapter;

import android.content.Context;

import com.lanlerio.aqsh.adapter.holder.HKViewHolder;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.CacheCmdEntry;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.DateUtils2;

import java.util.List;

public class CacheCmdAdapter extends BaseHKAdapter<CacheCmdEntry> {

	public CacheCmdAdapter(Context context, List<CacheCmdEntry> data) {
		super(context, data);
		layoutId = R.layout.item_cache_cmd;
	}

	@Override
	protected void convert(HKViewHolder holder, CacheCmdEntry item, int position) {
		// Codes not matched below leave the name empty, so the row shows blank text.
		String name = "";
		String cmd = item.cmd;
		// Comparing from the literal side keeps a null cmd from throwing; it just falls through to
		// the empty name.
		if ("D58".equals(cmd)) {
			name = context.getString(R.string.remote_record);
		} else if ("D3".equals(cmd)) {
			name = context.getString(R.string.get_location);
		} else if ("D1".equals(cmd)) {
			name = context.getString(R.string.modify_workmode);
		} else if ("D12".equals(cmd)) {
			name = context.getString(R.string.find_watch1);
		} else if ("D17".equals(cmd)) {
			name = context.getString(R.string.remote_shutdown);
		} else if ("D2".equals(cmd)) {
			name = context.getString(R.string.app_remote_open);
		}


		holder.setText2(R.id.tv_cache_cmd_name, name);

		// The add time goes through addTimeZoneOffset first, then is formatted with the localized
		// date_time_format pattern.
		holder.setText2(R.id.tv_cache_cmd_time, DateUtils2.formatDateWithContextSafe(
				context.getString(R.string.date_time_format),
				DateUtils2.addTimeZoneOffset(item.addtime),
				AQSHApplication.getInstance()
		));
	}
}
