/*
 * Binds one list row per Device on the map. It looks up the device's last position in
 * lastPositions by did to fill the address, time, location-source label and colour, and battery
 * text and icon. A second layer, enabled by setChargeHint, shows either a logo or a tap-to-open
 * tip based on the device's member entry. setLastPositions redraws every row and
 * updateLastPosition redraws one. setMemberEntries and setChargeHint redraw nothing, so they take
 * effect at the next bind.
 */
package com.lanlerio.aqsh.map.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.adapter.BaseHKAdapter;
import com.lanlerio.aqsh.adapter.holder.HKViewHolder;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.callback2.TwoIntCallback;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.DevicePosition;
import com.lanlerio.aqsh.data.entity.DevicePositionMemberEntry;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.aqsh.utils.AppSettings;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.DateUtils2;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DeviceBaseInfoAdapter extends BaseHKAdapter<Device> {

    /**
     * Null until a setter supplies it. While it is null, or when a device has no entry, the row
     * shows placeholder text and the empty battery icon.
     */
    private Map<String, DevicePosition> lastPositions;
    /**
     * Read once in the constructor, so changing the setting later does not affect an existing
     * adapter.
     */
    private boolean enableCorrection;
    /**
     * Starts empty rather than null, so lookups in convert work before setMemberEntries is called.
     */
    private Map<String, DevicePositionMemberEntry> memberEntries = new HashMap<>();
    private boolean showChargeHint;

    public DeviceBaseInfoAdapter(Context context, List<Device> data) {
        super(context, data);
        layoutId = R.layout.recycler_item_map_device_info;
        enableCorrection = AppSettings.getInstance().isExtraFunctionEnabled();
    }

    /**
     * Attached to the correction view in every row.
     */
    private TwoIntCallback itemListener;

    @Override
    public void setViewHolderListener(TwoIntCallback itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    protected void convert(HKViewHolder viewHolder, Device device, int position) {

        // Row title built from the device's nickname.
        String correlation = context.getString(R.string.map_device_position, device.nickname);

        int typeTextRes;
        int chargeIconRes;
        int typeTextColor = ResourcesCompat.getColor(context.getResources(), R.color.location_text_color_wifi, context.getTheme());
        // Default battery text, "70%" from the format %1$d%% with 70. It is replaced only when a
        // position exists, so rows without one still show 70%.
        String battle = String.format(Locale.getDefault(), "%1$d%%", 70);

        String deviceDetailPosition = context.getString(R.string.map_no_device_detail_position);

        String positiondate = "";

        // Set true in every branch where a position is found, so it marks that a position exists.
        // It picks which charge tip text is shown.
        boolean showChargeIcon = false;
        if (lastPositions != null) {
            DevicePosition lastPosition = lastPositions.get(device.did);
            if (lastPosition != null) {
                // The stored time is parsed with yyyy-MM-dd HH:mm:ss, shifted by
                // DateUtils2.addTimeZoneOffset and formatted back with the same pattern. An empty
                // string leaves the date blank, which also drives the date and divider visibility
                // below.
                if (!TextUtils.isEmpty(lastPosition.positiondate)) {
                    positiondate = DateUtils2.formatDatePatternWithContext("yyyy-MM-dd HH:mm:ss",
                            DateUtils2.addTimeZoneOffset(DateUtils2.parseDateOrNow("yyyy-MM-dd HH:mm:ss", lastPosition.positiondate)),
                            AQSHApplication.getInstance());
                }
                deviceDetailPosition = lastPosition.devicePosition;

                // default shares the case 3 branch, so any datatype other than 1 or 2 is labelled
                // and coloured as wifi.
                switch (lastPosition.datatype) {
                    default:
                    case 3:
                        typeTextRes = R.string.data_type_wifi;
                        typeTextColor = ResourcesCompat.getColor(context.getResources(), R.color.location_text_color_wifi, context.getTheme());
                        break;
                    case 1:
                        typeTextRes = R.string.data_type_gps;
                        typeTextColor = ResourcesCompat.getColor(context.getResources(), R.color.location_text_color_gps, context.getTheme());
                        break;
                    case 2:
                        typeTextRes = R.string.data_type_base_station;
                        typeTextColor = ResourcesCompat.getColor(context.getResources(), R.color.location_text_color_lbs, context.getTheme());
                        break;
                }

                battle = String.format(Locale.getDefault(), "%1$d%%", lastPosition.battery);
                // Thresholds are strict: 81 to 100 gives ic_battery_10, 80 gives ic_battery_8, 10
                // gives ic_battery_1, and 0 or any negative value gives ic_battery_0.
                if (lastPosition.battery > 80) {
                    showChargeIcon = true;
                    chargeIconRes = R.drawable.ic_battery_10;
                } else if (lastPosition.battery > 60) {
                    showChargeIcon = true;
                    chargeIconRes = R.drawable.ic_battery_8;
                } else if (lastPosition.battery > 40) {
                    showChargeIcon = true;
                    chargeIconRes = R.drawable.ic_battery_6;
                } else if (lastPosition.battery > 20) {
                    showChargeIcon = true;
                    chargeIconRes = R.drawable.ic_battery_4;
                } else if (lastPosition.battery > 10) {
                    showChargeIcon = true;
                    chargeIconRes = R.drawable.ic_battery_2;
                } else if (lastPosition.battery > 0) {
                    showChargeIcon = true;
                    chargeIconRes = R.drawable.ic_battery_1;
                } else {
                    showChargeIcon = true;
                    chargeIconRes = R.drawable.ic_battery_0;
                }
            } else {
                // A zero typeTextRes makes the label text empty and is passed as false to setGone
                // for the label.
                typeTextRes = 0;
                chargeIconRes = R.drawable.ic_battery_0;
            }
        } else {
            typeTextRes = 0;
            chargeIconRes = R.drawable.ic_battery_0;
        }

        // Every row view is set on each bind, since holders are reused and would otherwise keep
        // the previous device's values.
        viewHolder.setClickListener(R.id.tv_correct_mistake, itemListener)
                .setVisible(R.id.tv_correct_mistake, enableCorrection)
                .setText2(R.id.tv_address, correlation)
                .setText2(R.id.tv_date, positiondate)
                .setGone(R.id.tv_date, !TextUtils.isEmpty(positiondate))
                .setGone(R.id.divider, !TextUtils.isEmpty(positiondate))
                .setText2(R.id.tv_position_datatype, typeTextRes != 0 ? context.getString(typeTextRes) : "")
                .setGone(R.id.tv_position_datatype, typeTextRes != 0)
                .setTextColor2(R.id.tv_position_datatype, typeTextColor)
                .setImageRes(R.id.iv_battery, chargeIconRes)
                .setText2(R.id.tv_battery, battle)
                .setText2(R.id.tv_address1, deviceDetailPosition);

        TextView chargeLogo = (TextView) viewHolder.findView(R.id.tv_position_charge_logo);
        TextView chargeTip = (TextView) viewHolder.findView(R.id.tv_position_charge_tip);

        if (showChargeHint) {
            DevicePositionMemberEntry entry = memberEntries.get(device.did);
            // An active member entry for this device shows only the logo; otherwise only the tip
            // is shown.
            if (AppHelper.isEntryActive(entry)) {
                chargeLogo.setVisibility(View.VISIBLE);
                chargeTip.setVisibility(View.GONE);
            } else {
                chargeLogo.setVisibility(View.GONE);
                chargeTip.setVisibility(View.VISIBLE);
                // position_charge_tip2 when the device has a last position, position_charge_tip1
                // when it has none.
                if (showChargeIcon) {
                    chargeTip.setText(R.string.position_charge_tip2);
                } else {
                    chargeTip.setText(R.string.position_charge_tip1);
                }
                // Set again on each bind, so the reused view opens the position_charge route with
                // this row's device as the "device" extra.
                chargeTip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = Routers.resolve(context, "SecurityGuard://position_charge");
                        intent.putExtra("device", device);
                        context.startActivity(intent);
                    }
                });
            }
        } else {
            // With the hint off, both the logo and the tip are hidden whatever the member entries
            // hold.
            chargeLogo.setVisibility(View.GONE);
            chargeTip.setVisibility(View.GONE);
        }
    }

    /**
     * Does not refresh rows; the change shows once rows are bound again, for example after
     * setLastPositions.
     */
    public void setMemberEntries(Map<String, DevicePositionMemberEntry> memberEntries) {
        this.memberEntries = memberEntries;
    }

    public void setChargeHint(boolean showChargeHint) {
        this.showChargeHint = showChargeHint;
    }

    /**
     * Replaces the whole map and redraws every row.
     */
    public void setLastPositions(Map<String, DevicePosition> lastPositions) {
        this.lastPositions = lastPositions;
        notifyDataSetChanged();
    }

    /**
     * Redraws only the given device's row, found by data.indexOf, which relies on Device equality.
     */
    public void updateLastPosition(Map<String, DevicePosition> lastPositions, Device device) {
        this.lastPositions = lastPositions;
        notifyItemChanged(data.indexOf(device));
    }
}
