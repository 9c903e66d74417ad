/*
 * Renders one month's interaction entries: convert picks an icon and a sentence from the entry's
 * kind, fills the sentence with the other party's name and either a formatted duration or a count,
 * and shows the entry time. getInteractType maps flag and type to six kinds, and getDeviceName
 * prefers a name from the device list, falling back to a partly masked number.
 */
package com.lanlerio.aqsh.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlerio.aqsh.adapter.holder.HKViewHolder;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.DeviceCardEntry;
import com.lanlerio.aqsh.data.entity.InteractChildEntry;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.DateUtils2;

import java.util.List;

public class InteractChildAdapter extends BaseHKAdapter<InteractChildEntry> {
    private List<DeviceCardEntry> devices;
    InteractChildAdapter(Context context, List<InteractChildEntry> data, List<DeviceCardEntry> devs) {
        super(context, data);
        layoutId = R.layout.item_layout_child_interact;
        devices = devs;
    }

    /**
     * Returns the name of the first device whose did equals the entry's rdid, else the masked
     * rdid; a null or empty device list goes straight to masking.
     */
    private String getDeviceName(InteractChildEntry entry) {
        String deviceName = "";

        if (devices != null && !devices.isEmpty()) {
            boolean hasContact = false;
            for (DeviceCardEntry device : devices) {
                if (device.did.equals(entry.rdid)) {
                    deviceName = device.name;
                    hasContact = true;
                    break;
                }
            }
            if (!hasContact) {
                deviceName = maskPhone(entry.rdid);
            }
        } else {
            deviceName = maskPhone(entry.rdid);
        }

        return deviceName;
    }

    // flag 0, 1, 2 with type 1 for sent and anything else for received
    private int getInteractType(InteractChildEntry entry) {
        // Example: flag 2 with type 1 gives 3, and flag 2 with type 0 gives 4; flag 1 gives 1 or
        // 2, and flag 0 gives 5 or 6.
        switch (entry.flag) {
            case 0:
                return entry.type == 1 ? 5 : 6;
            case 1:
                return entry.type == 1 ? 1 : 2;
            case 2:
                return entry.type == 1 ? 3 : 4;
        }
        // Any other flag gives 0, which matches no case in convert.
        return 0;
    }

    private String formatDuration(InteractChildEntry entry) {
        // The duration number is turned into a string before formatting.
        return DateUtils2.formatDuration(String.valueOf(entry.duration));
    }

    /**
     * Hides four middle characters for two lengths only; other lengths come back unchanged, and
     * null or empty input gives an empty string.
     */
    private String maskPhone(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            StringBuilder builder;
            builder = new StringBuilder(phone);

            if (phone.length() == 10) {
                // 10 characters: indexes 3 to 6 are replaced, so 0123456789 becomes 012****789.
                builder.replace(3, 7, "****");
            } else if (phone.length() == 15){
                // 15 characters: indexes 5 to 8 are replaced, so 012345678901234 becomes
                // 01234****901234.
                builder.replace(5, 9, "****");
            }

            return builder.toString();
        }
        return "";
    }

    private String getText(int id) {
        return context.getString(id);
    }

    @Override
    protected void convert(HKViewHolder holder, InteractChildEntry entry, int position) {
        View lineView = holder.findView(R.id.v_diver);
        // The divider under the last row is hidden.
        if (position == data.size() - 1) {
            lineView.setVisibility(View.GONE);
        } else {
            lineView.setVisibility(View.VISIBLE);
        }
        ImageView typeIV = (ImageView) holder.findView(R.id.iv_interact_type);
        TextView contentTv = (TextView) holder.findView(R.id.tv_interact_content);
        // Both views must exist in the inflated layout for the icon and sentence to be set.
        if (typeIV != null && contentTv != null) {
            // Kinds 1 to 4 build tip, name, tip, duration; kinds 5 and 6 build the sentence around
            // entry.count instead of a duration.
            switch (getInteractType(entry)) {
                case 1:
                    typeIV.setImageResource(R.drawable.icon_interact_phone_send);
                    contentTv.setText(getText(R.string.interact_tip1) + getDeviceName(entry)
                            + getText(R.string.interact_tip2) + formatDuration(entry));
                    break;
                case 2:
                    typeIV.setImageResource(R.drawable.icon_interact_phone_reciver);
                    contentTv.setText(getText(R.string.interact_tip3) + getDeviceName(entry)
                            + getText(R.string.interact_tip4) + formatDuration(entry));
                    break;
                case 3:
                    typeIV.setImageResource(R.drawable.icon_interact_videocall_send);
                    contentTv.setText(getText(R.string.interact_tip5) + getDeviceName(entry)
                            + getText(R.string.interact_tip6) + formatDuration(entry));
                    break;
                case 4:
                    typeIV.setImageResource(R.drawable.icon_interact_videocall_reciver);
                    contentTv.setText(getText(R.string.interact_tip7) + getDeviceName(entry)
                            + getText(R.string.interact_tip8) + formatDuration(entry));
                    break;
                case 5:
                    typeIV.setImageResource(R.drawable.icon_interact_wechat_send);
                    contentTv.setText(getText(R.string.interact_tip9) + entry.count + getText(R.string.interact_tip10)
                            + getDeviceName(entry));
                    break;
                case 6:
                    typeIV.setImageResource(R.drawable.icon_interact_wechat_reciver);
                    contentTv.setText(getText(R.string.interact_tip11) + entry.count + getText(R.string.interact_tip12)
                            + getDeviceName(entry) + getText(R.string.interact_tip13));
                    break;
            }
        }

        // Time is shown as month-day hour:minute after addTimeZoneOffset, for example 03-07 14:05.
        holder.setText2(R.id.tv_interact_time, DateUtils2.formatDateWithContextSafe("MM-dd HH:mm", DateUtils2.addTimeZoneOffset(entry.c_time), AQSHApplication.getInstance()));
    }
}
