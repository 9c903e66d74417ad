/*
 * Shows a bottom popup where the user scrolls through five avatar images with matching labels and
 * confirms one, and the chosen index is reported to a listener. The constructor builds and
 * configures the popup and immediately dims the activity window to half alpha; dismissing the
 * popup restores full alpha. The scroll callback keeps selectedIndex current, and the confirm
 * button hands it to the listener and closes the popup. Callers set the listener, then call show
 * with an anchor view.
 */
package com.lanlerio.aqsh.ui.fun.phonebook;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlerio.aqsh.ui.common.widget.BitmapScrollPicker;
import com.lanlerio.aqsh.ui.common.widget.ScrollPickerView;
import com.lanlerio.dawoodwatches.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PhoneBookHeadPicker implements View.OnClickListener {
    private PopupWindow popupWindow;
    private BitmapScrollPicker picker;
    private TextView confirmButton;

    /**
     * Starts at the caller's default and is overwritten by every scroll selection, so confirming
     * without scrolling reports the default position.
     */
    private int selectedIndex = -1;
    private Activity activity;
    private OnHeadSelectedListener listener;

    public PhoneBookHeadPicker(Activity activity,int defaultPosition) {
        this.activity = activity;
        this.selectedIndex  = defaultPosition;

        this.popupWindow = new PopupWindow();

        LayoutInflater layoutInflater = LayoutInflater.from(activity);

        View popupView = layoutInflater.inflate(R.layout.pop_phone_book_head_choose, null);
        confirmButton = (TextView) popupView.findViewById(R.id.btn_ok_choose);
        picker = (BitmapScrollPicker) popupView.findViewById(R.id.picker_img);
        confirmButton.setOnClickListener(this);

        // Images and names are added in pairs, so index i in one list matches index i in the
        // other: 0 father, 1 mother, 2 grandpa, 3 grandma, 4 other.
        List<Bitmap> images = new CopyOnWriteArrayList<>();
        List<String> names = new ArrayList<>();
        images.add(BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_father_new));
        names.add(activity.getString(R.string.father));
        images.add(BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_mother_new));
        names.add(activity.getString(R.string.mother));
        images.add(BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_grandpa_new));
        names.add(activity.getString(R.string.grandpa));
        images.add(BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_grandma_new));
        names.add(activity.getString(R.string.grandma));
        images.add(BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_other_new));
        names.add(activity.getString(R.string.other));
        picker.setData(images);
        picker.setOtherDatas(names);
        // Only the index is kept; the listener receives a position, not the bitmap or the label.
        picker.setOnSelectedListener(new ScrollPickerView.OnSelectedListener() {
            @Override
            public void onSelected(ScrollPickerView scrollPickerView, int position) {
                selectedIndex = position;
            }
        });
        // Set after the data lists, so the picker opens on the default entry.
        picker.setSelectedPosition(selectedIndex);

        popupWindow.setContentView(popupView);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        // A fully transparent background, so only the inflated layout is visible over the dimmed
        // window.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });

        // The window is dimmed here, before show is ever called; the dismiss listener above is
        // what brings alpha back to 1.
        setBackgroundAlpha(0.5f);
    }

    private void confirm() {
        // Without a listener, confirming does nothing and the popup stays open, so setListener has
        // to be called before the user taps the button.
        if (listener != null && picker != null) {
            listener.onSelected(selectedIndex);
            dismissPopup();
        }
    }

    /**
     * Changes the alpha of the activity's whole window, so everything behind the popup fades. 0.5f
     * is half transparent and 1f is fully opaque.
     */
    public void setBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    public void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void setListener(OnHeadSelectedListener listener) {
        this.listener = listener;
    }

    public void show(View view) {
        if (popupWindow != null) {
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    public interface OnHeadSelectedListener {
        void onSelected(int selectedIndex);
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button registers this object as its click listener.
        switch (v.getId()) {
            case R.id.btn_ok_choose:
                confirm();
                break;
        }
    }
}
