/*
 * Binds each refused-call record to one row of a list, showing its phone number and a formatted
 * time. The adapter is built on a list of records owned by the caller and a layout id set in the
 * constructor. convert fills the date and number views of each row. formatTime turns the record's
 * time string into either a today label plus hours and minutes, or a date in a pattern read from
 * string resources.
 */
package com.lanlerio.whitelist;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.lanlerio.aqsh.adapter.BaseHKAdapter;
import com.lanlerio.aqsh.adapter.holder.HKViewHolder;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.RefusePhoneRecordResponse;
import com.lanlerio.util.DateUtils2;

import java.util.Date;
import java.util.List;

public class WhitelistRecordListAdapter extends BaseHKAdapter<RefusePhoneRecordResponse.Data> {

    public WhitelistRecordListAdapter(Context context, List<RefusePhoneRecordResponse.Data> items) {
        super(context, items);
        // The row layout is assigned after super so the base adapter uses this layout for every
        // row.
        layoutId = R.layout.act_whitelist_active_record_list_item;
    }

    @Override
    protected void convert(HKViewHolder hkViewHolder, RefusePhoneRecordResponse.Data item, int position) {
        TextView textView;
        // Each view lookup is null-checked, so a row layout lacking either view just leaves that
        // field unset.
        if ((textView = (TextView) hkViewHolder.findView(R.id.act_whitelist_active_record_list_tv_date)) != null) {
            textView.setText(formatTime(item.c_time));
        }
        if ((textView = (TextView) hkViewHolder.findView(R.id.act_whitelist_active_record_list_tv_phone_number)) != null) {
            textView.setText(item.tel);
        }
    }

    /**
     * Returns null when the input string is empty or no date results, which leaves the date view's
     * text cleared.
     */
    private String formatTime(String dateTime) {
        String formatPatten = "yyyy-MM-dd HH:mm:ss";
        Date date = DateUtils2.parseDateOrNow(formatPatten, dateTime);
        // The parsed time is shifted by the time-zone offset before the today check, so both the
        // check and the shown text use the shifted time.
        date = DateUtils2.addTimeZoneOffset(date);
        if (date != null && !TextUtils.isEmpty(dateTime)) {
            if (DateUtils2.isToday(date)) {
                // Today's records show only the time of day
                String today = context.getString(R.string.act_whitelist_active_txt_date_today);
                String datePatten = "HH:mm";
                return today + DateUtils2.formatDate(datePatten, date);
            } else {
                String datePatten = context.getString(R.string.act_whitelist_active_txt_date_format_patten);
                return DateUtils2.formatDateWithContextSafe(datePatten, date, AQSHApplication.getInstance());
            }
        }
        return null;
    }
}
