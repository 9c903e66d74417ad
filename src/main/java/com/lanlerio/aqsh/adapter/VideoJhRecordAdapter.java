/*
 * Binds VideoJhRecordEntry items into rows that show a formatted duration and start date, with a
 * delete button that reports the row's position to a RecordDeleteListener. It also tracks one
 * current HKViewHolder. Making another holder current scrolls the previous row's content back to
 * its origin, and resetScroll does the same for the current one.
 */
package com.lanlerio.aqsh.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.lanlerio.aqsh.adapter.holder.HKViewHolder;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.VideoJhRecordEntry;
import com.lanlerio.aqsh.ui.fun.videojh.VideoJhActivity;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.DateUtils2;

import java.util.Date;
import java.util.List;

public class VideoJhRecordAdapter extends BaseHKAdapter<VideoJhRecordEntry> {

    private VideoJhActivity.RecordDeleteListener listener;

    private HKViewHolder currentHolder;

    public VideoJhRecordAdapter(Context context, List<VideoJhRecordEntry> records, VideoJhActivity.RecordDeleteListener listener) {
        super(context, records);
        // layoutId, inherited from BaseHKAdapter, is set to the record row layout after the super
        // constructor runs.
        layoutId = R.layout.item_video_jh_record;
        this.listener = listener;
    }


    /**
     * Turns a count of seconds into mm:ss, or into hh:mm:ss when there is at least one hour,
     * padding each part below 10 with a leading zero. For 3725, minutes are 62 and seconds 5, then
     * hours 1 and minutes 2, giving "01:02:05"; 125 gives "02:05". Hours of 10 or more print
     * unpadded. Any exception yields an empty string.
     */
    private String formatDuration(int duration) {
        String timeStr = "";
        try {
            int second = Integer.valueOf(duration);
            int minis = second / 60;
            second = second % 60;
            int hour = minis / 60;
            minis = minis % 60;
            StringBuilder sb = new StringBuilder();
            if (hour > 0) {
                if (hour >= 10) {
                    sb.append(hour);
                    sb.append(":");
                } else {
                    sb.append("0" + hour);
                    sb.append(":");
                }
            }
            if (minis >= 10) {
                sb.append(minis);
                sb.append(":");
            } else {
                sb.append("0" + minis);
                sb.append(":");
            }
            if (second >= 10) {
                sb.append(second);

            } else {
                sb.append("0" + second);

            }
            timeStr = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return timeStr;
    }

    public void resetScroll() {
        if (currentHolder != null){
            currentHolder.itemView.scrollTo(0, 0);
        }
    }

    @Override
    protected void convert(HKViewHolder hkViewHolder, final VideoJhRecordEntry data, final int position) {
        hkViewHolder.findView(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured when this row was bound.
                listener.onItemDelete(position);
            }
        });
        hkViewHolder.setText2(R.id.tv_video_jh_time, formatDuration(data.recordTime));


        // Both dates are compared as "yyyy-MM-dd HH:mm:ss" strings. Only when
        // DateUtils2.isSameYear reports the same year as now is the start shown as "MM-dd HH:mm"
        // without the year; otherwise the stored text is shown unchanged.
        if (DateUtils2.isSameYear("yyyy-MM-dd HH:mm:ss",
                DateUtils2.formatDate("yyyy-MM-dd HH:mm:ss", new Date()), data.startTime)) {
            hkViewHolder.setText2(R.id.tv_video_jh_date, DateUtils2.formatDateWithContextSafe("MM-dd HH:mm",  DateUtils2.parseDateOrNow("yyyy-MM-dd HH:mm:ss", data.startTime), AQSHApplication.getInstance()));
        } else {
            hkViewHolder.setText2(R.id.tv_video_jh_date, data.startTime);
        }

    }

    public void setCurrentHolder(HKViewHolder holder) {

        // Passing the holder that is already current leaves its scroll alone.
        if (currentHolder != null && currentHolder != holder) {
            Log.e("setCurrent: ", "here");
            currentHolder.itemView.scrollTo(0, 0);
        }
        this.currentHolder = holder;
    }
}
