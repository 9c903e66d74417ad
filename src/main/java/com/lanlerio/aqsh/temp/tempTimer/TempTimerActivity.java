/*
 * Shows a device's two timed temperature measurement slots, where the user can switch each slot on
 * or off or edit its time. onCreate fills two default entries before asking the presenter to load,
 * because setEntries only overwrites slots 0 and 1 in place. A tap records selectedPosition. A
 * switch tap saves at once with revert on failure. A time tap opens the setting screen, and
 * onActivityResult writes the returned entry into that slot and saves it. The presenter calls back
 * through setEntries and toggleSwitch.
 */
package com.lanlerio.aqsh.temp.tempTimer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mzule.activityrouter.annotation.Router;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.data.entity.BTTimerMeasureEntry;
import com.lanlerio.aqsh.ui.common.core.BaseRefreshActivity;
import com.lanlerio.dawoodwatches.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 温度的定时检测
 */
@Router("tempTimer")
public class TempTimerActivity extends BaseRefreshActivity<TempTimerAction> implements TempTimerView {

    /**
     * Values of the entry's open field: 1 means enabled and 0 means disabled.
     */
    private final int stateOn = 1;
    private final int stateOff = 0;

    /**
     * Slot index of the last tapped row. toggleSwitch and onActivityResult act on this slot, so a
     * tap must set it before either of them runs.
     */
    private int selectedPosition;

    /**
     * Sized for two slots. onCreate fills it, and later code only replaces items by index, never
     * adds or removes them.
     */
    private List<BTTimerMeasureEntry> entries = new ArrayList<>(2);
    /**
     * Both routes into the setting screen use this request code, and onActivityResult checks for
     * it.
     */
    private final int requestCode = 100;

    private void addDefaultEntries() {
        entries.add(new BTTimerMeasureEntry());
        entries.add(new BTTimerMeasureEntry());
    }

    @Override
    public String getTitleString() {
        return getString(R.string.temp_new_temp_setting_timer_measure);
    }

    private boolean onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // An out-of-range position is reported as unhandled by returning false.
        if (position >= 0 && position < entries.size()) {
            BTTimerMeasureEntry entry = entries.get(position);
            switch (view.getId()) {
                case R.id.temp_item_switch:
                    selectedPosition = position;
                    // The state is flipped locally before saving with revertOnFailure true, so a
                    // rejected save calls toggleSwitch to flip it back.
                    entry.open = entry.open == stateOff ? stateOn : stateOff;
                    mAction.saveEntry(entry, true);
                    break;
                case R.id.temp_item_tv_time:
                    //时间选择
                    selectedPosition = position;
                    // Passes the current entry so the setting screen opens on its time and repeat
                    // mode.
                    Intent i = Routers.resolve(getContext(), "SecurityGuard://tempTimerSetting");
                    i.putExtra("param", entry);
                    startActivityForResult(i, requestCode);
                    break;
                case R.id.temp_item_tv_setting_timer:
                    selectedPosition = position;
                    // Opens the setting screen with no entry, so it starts in daily mode with hour
                    // and minute at 0 and builds a fresh entry.
                    openForResult("SecurityGuard://tempTimerSetting", requestCode);
                    break;
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void toggleSwitch() {

        // The presenter calls this when a switch save fails, and flipping again restores the state
        // from before the tap.
        BTTimerMeasureEntry tempEntry = entries.get(selectedPosition);
        tempEntry.open = tempEntry.open == stateOff ? stateOn : stateOff;
        performAction();
    }

    /**
     * 创建 {@link TempTimerAction}
     */
    @Override
    public TempTimerAction getAction() {
        return new TempTimerPresenter(this);
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        BaseQuickAdapter adapter = new BaseQuickAdapter<BTTimerMeasureEntry, BaseViewHolder>(R.layout.recycler_item_temp_timer, entries) {

            @Override
            protected void convert(BaseViewHolder helper, BTTimerMeasureEntry item) {
                // A slot with no time shows only the set-timer prompt. The time, repeat label and
                // switch appear once a time exists. The switch shows on only when a time is set
                // and open is 1. Type 0 reads as daily, and any other type reads as once.
                String timeStr = TextUtils.isEmpty(item.time) ? "" : item.time;
                boolean isTimeNotEmpty = !TextUtils.isEmpty(item.time);
                boolean isOpen = isTimeNotEmpty && item.open == stateOn;
                int typeStrId = item.type == 0 ? R.string.daily : R.string.once;

                helper.z(R.id.temp_item_tv_time, isTimeNotEmpty)
                        .z(R.id.temp_item_tv_count, isTimeNotEmpty)
                        .z(R.id.temp_item_switch, isTimeNotEmpty)
                        .z(R.id.temp_item_tv_setting_timer, !isTimeNotEmpty)
                        .x(R.id.temp_item_tv_time, timeStr)
                        .w(R.id.temp_item_tv_count, typeStrId)
                        .o(R.id.temp_item_switch, isOpen)
                        .c(R.id.temp_item_switch).c(R.id.temp_item_tv_time).c(R.id.temp_item_tv_setting_timer);
            }
        };
        adapter.U((bqa, view, position) -> onItemChildClick(bqa, view, position));
        return adapter;
    }

    @Override
    public void setEntries(List<BTTimerMeasureEntry> _entries) {
        // Null or empty results leave the current slots unchanged. With one entry only slot 0 is
        // replaced. With two or more, only the first two are used, e.g. three cached entries fill
        // slots 0 and 1 and the third is ignored.
        if (_entries != null && !_entries.isEmpty()) {
            if (_entries.size() == 1) {
                entries.set(0, _entries.get(0));
            } else {
                entries.set(0, _entries.get(0));
                entries.set(1, _entries.get(1));
            }
        }
        performAction();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, which the setting screen returns on save. Any other result
        // leaves the slots unchanged.
        if (this.requestCode == requestCode && resultCode == -1 && data != null) {
            BTTimerMeasureEntry entry = (BTTimerMeasureEntry) data.getSerializableExtra("param");
            if (entry != null) {
                entries.set(selectedPosition, entry);
                performAction();
                // revertOnFailure is false here because no switch state was flipped that would
                // need restoring.
                mAction.saveEntry(entry, false);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The defaults must exist before loading, since setEntries replaces by index and needs
        // both slots present.
        addDefaultEntries();
        mAction.loadEntries();
    }
}
