/*
 * Shows the four volume levels as a list, marks the current one and sends a tapped level through
 * the presenter. The presenter calls saveVolume back only after a successful send. saveVolume
 * stores the level under the device id and redraws the list. The starting level is read in
 * initViews before the adapter is built, so the first bind already marks it.
 */
package com.lanlerio.aqsh.ui.fun.volumeControl;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.utils.ParseUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.PreferenceStore;

import java.util.Arrays;
import java.util.List;

/**
 * Four volume levels of the watch (the VC function); tapping one sends it, and the chosen level
 * is kept for the device once the watch has taken it.
 */
@Router("volumeControl")
public class VolumeControlActivity extends BaseActivity<VolumeControlPresenter> implements VolumeControlView {

    /**
     * String resource ids in display order. Position p in the list is level p + 1, and indexOf on
     * these ids is how a row finds its level.
     */
    private static final List<Integer> LEVEL_NAMES = Arrays.asList(R.string.volume_control_1,
            R.string.volume_control_2, R.string.volume_control_3, R.string.volume_control_4);

    /**
     * 1 to 4; 0 while no level is known.
     */
    private int currentLevel;
    private BaseQuickAdapter<Integer, BaseViewHolder> adapter;

    @Override
    public VolumeControlPresenter getAction() {
        return new VolumeControlPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_volume_control;
    }

    @Override
    public String getTitleString() {
        return getString(R.string.volume_control);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The level kept after the last send wins; without one, the device's VC value is used
        // when it is a level.
        String did = getApp().getCurrentDevice().did;
        // -1 means no level was ever stored under this device id. A stored value passes through as
        // it is and is range-checked below.
        currentLevel = PreferenceStore.getInstance(getContext()).getIntOr("CACHE_LOCAL_VOLUME_" + did, -1);
        if (currentLevel == -1) {
            // The device's VC string is the fallback. A result outside 1..4 is cleared just below.
            currentLevel = ParseUtils.parseIntOrZero(getApp().getCurrentDevice().VC);
        }
        // Keeps currentLevel in 0..4. For example, a stored 5 or a VC of 0 leaves no row marked.
        if (currentLevel < 1 || currentLevel > LEVEL_NAMES.size()) {
            currentLevel = 0;
        }
        RecyclerView listView = (RecyclerView) findViewById(R.id.rv_volume);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseQuickAdapter<Integer, BaseViewHolder>(R.layout.item_volume_control, LEVEL_NAMES) {
            @Override
            protected void convert(BaseViewHolder holder, Integer name) {
                holder.setText(R.id.tv_volume, name);
                // The row's index + 1 is its level. For example, the second id, at index 1,
                // matches when currentLevel is 2.
                holder.z(R.id.iv_volume, LEVEL_NAMES.indexOf(name) + 1 == currentLevel);
            }
        };
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // Checks the position the adapter reports before turning it into a level; position
                // 0 sends level 1.
                if (position >= 0 && position < LEVEL_NAMES.size()) {
                    // Nothing changes locally here. The mark moves only when the presenter calls
                    // saveVolume.
                    mAction.sendVolume(position + 1);
                }
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    public void saveVolume(int level) {
        currentLevel = level;
        // Uses the same key that initViews reads, so reopening the page for this device shows this
        // level.
        PreferenceStore.getInstance(getContext()).putInt2("CACHE_LOCAL_VOLUME_" + getApp().getCurrentDevice().did, level);
        // Rebinds every row so convert moves the mark to the new level.
        adapter.notifyDataSetChanged();
    }
}
