/*
 * A bottom popup with a single wheel picker over a list, plus a title and cancel and confirm
 * buttons. Scrolling the wheel stores the index in selectedIndex. Confirm passes that index to the
 * OnSelectListener and closes the popup; cancel only closes it. The constructor dims the activity
 * window to 0.5 alpha right away, and the dismiss listener restores it to 1. The adapter copies
 * the list at construction and shows only items that are Strings.
 */
package com.lanlerio.aqsh.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlerio.aqsh.ui.common.widget.wheelview.OnItemSelectedListener;
import com.lanlerio.aqsh.ui.common.widget.wheelview.WheelAdapter;
import com.lanlerio.aqsh.ui.common.widget.wheelview.WheelView;
import com.lanlerio.dawoodwatches.R;

import java.util.ArrayList;
import java.util.List;

public class WheelPopup<T> implements View.OnClickListener {
    private PopupWindow popupWindow;
    private TextView cancelButton, confirmButton;
    private WheelView wheelView;
    /**
     * Holds the wheel's latest index; the constructor overwrites this -1.
     */
    private int selectedIndex = -1;
    private Activity activity;
    private List<T> items;
    private OnSelectListener selectListener;

    public WheelPopup(Activity activity, int selectedIndex, List<T> items, String title) {
        this.activity = activity;
        // If the wheel is never moved, this initial index is the one reported on confirm.
        this.selectedIndex = selectedIndex;
        this.items = items;
        popupWindow = new PopupWindow();
        View rootView = LayoutInflater.from(activity).inflate(R.layout.pop_one_wheel, null);
        cancelButton = rootView.findViewById(R.id.pop_one_wheel_tv_cancel);
        confirmButton = rootView.findViewById(R.id.pop_one_wheel_tv_confirm);
        TextView titleText = rootView.findViewById(R.id.tv_tip_pop_onewheel);
        titleText.setText(title);
        wheelView = rootView.findViewById(R.id.pop_one_wheel_wv_server);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        wheelView.setAdapter(new WheelItemAdapter());
        wheelView.setCyclic(false);
        wheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Updated on every selection, so confirm always reports the most recent index.
                WheelPopup.this.selectedIndex = index;
            }
        });
        wheelView.setCurrentItem(this.selectedIndex);

        popupWindow.setContentView(rootView);
        popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

        // Focusable, so the popup takes focus while it is shown.
        popupWindow.setFocusable(true);

        ColorDrawable cd = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(cd);
        // Runs on every dismissal path, whether cancel, confirm or dismiss(), and undoes the dim
        // set below.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
        // Dimming happens here at construction, not in showAtBottom.
        setBackgroundAlpha(0.5f);
    }

    private void confirmSelection() {
        // With no listener set, confirm does nothing and the popup stays open.
        if (selectListener != null && wheelView != null) {
            selectListener.onItemSelected(selectedIndex);
            dismiss();
        }
    }

    /**
     * Changes only the window's own alpha and never sets FLAG_DIM_BEHIND, unlike
     * PopupHelper.setWindowAlpha.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.selectListener = listener;
    }

    public void showAtBottom(View parent) {
        if (popupWindow != null) {
            popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this handler and are told apart by their view ids.
        switch (v.getId()) {
            case R.id.pop_one_wheel_tv_cancel: {
                dismiss();
                break;
            }

            case R.id.pop_one_wheel_tv_confirm: {
                confirmSelection();
                break;
            }
        }
    }

    public interface OnSelectListener {
        void onItemSelected(int index);
    }

    /**
     * Exposes the items to the wheel as Strings, reading from a snapshot of the popup's list.
     */
    public class WheelItemAdapter implements WheelAdapter<String> {
        private List<T> items;

        public WheelItemAdapter() {
            // Copying means later changes to the caller's list do not reach the wheel.
            items = new ArrayList<T>();
            items.addAll(WheelPopup.this.items);
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public String getItem(int index) {
            // Any item that is not a String yields null; for example, a List<Integer> gives a null
            // label for every row.
            if (activity != null && items != null) {
                T item = items.get(index);
                if (item instanceof String) {
                    return (String) item;
                }
            }
            return null;
        }

        @Override
        public int indexOf(String o) {
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    T item = items.get(i);
                    // A null or empty search string never matches, so the result is -1; otherwise
                    // the first equal String's index is returned.
                    if (!TextUtils.isEmpty(o) && item instanceof String) {
                        if (o.equals((String) item)) {
                            return i;
                        }
                    }
                }
            }
            return -1;
        }
    }
}
