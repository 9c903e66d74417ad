/*
 * Bottom popup that lets the user pick one measurement interval from a list. The constructor turns
 * each interval value into a label, builds the list adapter with this popup as its click handler,
 * and dims the activity window at once; the dismiss listener restores full opacity. Row taps come
 * back to onClick, which marks the row in the adapter, reports its index to the
 * FrequencySelectListener and dismisses. setOnSelectListener must therefore be called before the
 * popup is shown.
 */
package com.lanlerio.aqsh.ui.fun.health;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlerio.aqsh.data.entity.MeasureFrequencyEntry;
import com.lanlerio.dawoodwatches.R;

import java.util.ArrayList;
import java.util.List;

public class MeasureFrequencyPopup  implements View.OnClickListener{
    private Activity                    activity;                   // 当前activity
    private PopupWindow                 popupWindow;                // 提供显示的窗体

    private TextView                    cancelView;                 // 取消
    private RecyclerView                recyclerView;               // 列表
    private MeasureFrequencyAdapter     adapter;

    private FrequencySelectListener     listener;                   // 选择监听

    /**
     * The -1 default is always replaced by the constructor argument.
     */
    private int                         selectedIndex = -1;         // 当前选择

    /**
     * Holds one entry per interval option in the same order, so a chosen index is also the index
     * into the caller's intervalOptions.
     */
    private List<MeasureFrequencyEntry> entries = new ArrayList<>();// 所有列表选项

    public MeasureFrequencyPopup(Activity activity, int currentInterval, List<Integer> intervalOptions) {
        this.activity = activity;
        // The currentInterval argument is stored as a list index and handed to the adapter as the
        // initially selected row.
        this.selectedIndex = currentInterval;

        popupWindow = new PopupWindow();

        View view = LayoutInflater.from(activity).inflate(R.layout.pop_measure_frequency_choose, null);

        cancelView = view.findViewById(R.id.tv_cancel);
        recyclerView = view.findViewById(R.id.rv_measure_frequency);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        for (int i = 0; i < intervalOptions.size(); i++) {
            // Each label is desc_1, then the number, then desc_2. Example: option 30 gives desc_1
            // + "30" + desc_2.
            entries.add(new MeasureFrequencyEntry(activity.getString(R.string.measure_frequency_desc_1) + String.valueOf(intervalOptions.get(i)) + activity.getString(R.string.measure_frequency_desc_2)));
        }

        // Passes this popup to the adapter as its click listener. onClick expects row views with
        // id group_measure_frequency whose tag is their Integer index.
        adapter = new MeasureFrequencyAdapter(activity, entries, this, selectedIndex);
        recyclerView.setAdapter(adapter);

        cancelView.setOnClickListener(this);


        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setFocusable(true);

        //设置弹出窗体的透明背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));


        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // 在dismiss中恢复透明度
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
        // 弹出时背景变暗
        setWindowAlpha(0.5f);
    }

    /**
     * 设置窗口的透明度
     *
     * @param bgAlpha 透明度
     */
    public void setWindowAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window, not of the popup.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }


    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }


    public void setOnSelectListener(FrequencySelectListener listener) {
        this.listener = listener;
    }

    public void show(View parent) {
        if (popupWindow != null) {
            // Anchors the popup to the bottom of the parent's window with no offset.
            popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_measure_frequency:
                // The tag is unboxed to int, so every row must carry an Integer tag.
                int index = (int) v.getTag();
                // Ignores any tag outside the entry range instead of reporting it.
                if (index >= 0 && index < entries.size()) {
                    // The adapter is marked before the listener runs. Dismissing last then
                    // restores the window alpha through the dismiss listener.
                    adapter.setSelectedIndex(index);
                    // No null check here, so the listener must already be set.
                    listener.onFrequencySelected(index);
                    dismiss();
                }
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Receives the position in the interval list, not the interval value.
     */
    public interface FrequencySelectListener {
        void onFrequencySelected(int index);
    }
}
