/*
 * Shows a full-width bottom popup with a non-cyclic wheel of the two time rule labels, and dims
 * the host activity window while it exists. The constructor builds the view, seeds the wheel at
 * the caller's index and sets the alpha to 0.5 straight away. The dismiss listener restores it to
 * 1 on every dismissal. Wheel selection events overwrite selectedIndex. Confirm passes that index
 * to the listener and closes the popup, while cancel only closes it. Callers construct the popup,
 * set the listener, then call showAtBottom.
 */
package com.lanlerio.aqsh.ui.fun.timeRule;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlerio.aqsh.ui.common.widget.wheelview.OnItemSelectedListener;
import com.lanlerio.aqsh.ui.common.widget.wheelview.WheelAdapter;
import com.lanlerio.aqsh.ui.common.widget.wheelview.WheelView;
import com.lanlerio.dawoodwatches.R;

import java.util.ArrayList;
import java.util.List;

public class TimeRulePopup implements View.OnClickListener {


    private Activity activity;
    private PopupWindow popupWindow;
    private TextView confirmButton;
    private TextView cancelButton;
    private WheelView wheelView;
    /**
     * The index reported on confirm. It starts as the constructor argument and is replaced by each
     * wheel selection event.
     */
    private int selectedIndex = -1;

    private OnRuleChosenListener listener;

    /**
     * Receives the wheel index (0 or 1) when the user confirms.
     */
    public interface OnRuleChosenListener {
        void onRuleChosen(int item);
    }

    public TimeRulePopup(Activity activity, int currentIndex) {
        // Must be assigned before TimeRuleAdapter is created, because the adapter reads its label
        // strings through this activity.
        this.activity = activity;
        this.selectedIndex = currentIndex;
        popupWindow = new PopupWindow();
        View rootView = LayoutInflater.from(activity).inflate(R.layout.pop_time_rule_choose, null);
        cancelButton = (TextView) rootView.findViewById(R.id.pop_login_choose_server_tv_cancel);
        confirmButton = (TextView) rootView.findViewById(R.id.pop_login_choose_server_tv_confirm);
        wheelView = (WheelView) rootView.findViewById(R.id.pop_login_choose_server_wv_time_rule);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        wheelView.setAdapter(new TimeRuleAdapter());
        wheelView.setCyclic(false);
        wheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                selectedIndex = index;
            }
        });
        // If the user never moves the wheel, no selection event fires and confirm reports this
        // initial index.
        wheelView.setCurrentItem(selectedIndex);

        //设置popvWindow内容
        popupWindow.setContentView(rootView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Makes the popup take focus, so key events such as back go to it rather than to the
        // activity.
        popupWindow.setFocusable(true);
        // A fully transparent background, so only the inflated layout is visible.
        ColorDrawable acewableDraw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(acewableDraw);
        // Every dismissal path, whether confirm, cancel or the system, restores full window
        // opacity here.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
        // The dimming starts at construction, before showAtBottom is called.
        setWindowAlpha(0.5f);
    }

    /**
     * Without a listener nothing is reported and the popup stays open. With one, the listener runs
     * before the dismissal.
     */
    private void confirm() {
        if (listener != null && wheelView != null) {
            listener.onRuleChosen(selectedIndex);
            dismiss();
        }
    }

    /**
     * Exactly two fixed labels. Positions 0 and 1 line up with the rule values that
     * TimeRuleActivity maps from the index.
     */
    public class TimeRuleAdapter implements WheelAdapter<String> {
        private List<String> items;

        public TimeRuleAdapter() {
            items = new ArrayList<>();
            items.add(activity.getString(R.string.time_rule_0));
            items.add(activity.getString(R.string.time_rule_1));
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public String getItem(int position) {
            // A position outside 0..1 reaches List.get and throws IndexOutOfBoundsException.
            return (activity != null && items != null) ? items.get(position) : null;
        }

        @Override
        public int indexOf(String item) {
            if (items == null) return -1;
            for (int i = 0; i < items.size(); i++) {
                String temp = items.get(i);
                // A null or empty item never matches and yields -1.
                if (!TextUtils.isEmpty(item) && item.equals(temp)) {
                    return i;
                }
            }
            return -1;
        }
        

    }

    //设置窗口透明度
    public void setWindowAlpha(float f) {
        // The alpha applies to the whole activity window, so everything behind the popup fades
        // together.
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.alpha = f;
        activity.getWindow().setAttributes(layoutParams);
    }


    //隐藏弹窗
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void setOnRuleChosenListener(OnRuleChosenListener listener) {
        this.listener = listener;
    }

    //显示底部
    public void showAtBottom(View v) {
        // Anchored at the bottom of the given view's window with zero offsets. Combined with the
        // MATCH_PARENT width, it spans the full width of the window.
        if (popupWindow != null)
            popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pop_login_choose_server_tv_confirm:
                confirm();
                break;
            case R.id.pop_login_choose_server_tv_cancel:
                dismiss();
                break;
        }
    }
}
