/*
 * Bottom popup with a non-cyclic wheel of language names, taken from
 * LanguageOptions.primaryLanguages, that reports the chosen index to a listener. The wheel starts
 * at the constructor's index, and each scroll updates selectedIndex. Confirm passes that index on
 * and closes the popup; cancel only closes it. Building the popup dims the activity window to half
 * alpha and dismissing restores full alpha, so the dim starts at construction, before show is
 * called.
 */
package com.lanlerio.aqsh.ui.login.popup;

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

import com.lanlerio.aqsh.device.rules.LanguageOptions;
import com.lanlerio.aqsh.core.language.LanguageEntry;
import com.lanlerio.aqsh.ui.common.widget.wheelview.OnItemSelectedListener;
import com.lanlerio.aqsh.ui.common.widget.wheelview.WheelAdapter;
import com.lanlerio.aqsh.ui.common.widget.wheelview.WheelView;
import com.lanlerio.dawoodwatches.R;

import java.util.ArrayList;
import java.util.List;

public class LanguagePopup implements View.OnClickListener {

    private PopupWindow popupWindow;
    private TextView confirmButton;
    private TextView cancelButton;
    private WheelView wheelView;
    private Activity activity;
    /**
     * Index into the adapter's list; it starts as currentIndex and is not range-checked here.
     */
    private int selectedIndex = -1;
    private LanguagePopup.OnLanguageSelectedListener listener;

    public LanguagePopup(Activity activity, int currentIndex) {
        this.activity = activity;
        this.selectedIndex = currentIndex;
        popupWindow = new PopupWindow();
        // Inflated without a parent because the PopupWindow hosts the view.
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_login_choose_language, null);

        cancelButton = view.findViewById(R.id.pop_login_choose_language_tv_cancel);
        confirmButton = view.findViewById(R.id.pop_login_choose_language_tv_confirm);
        wheelView = view.findViewById(R.id.pop_login_choose_language_wv_server);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        wheelView.setAdapter(new LanguagePopup.LanguageAdapter());
        wheelView.setCyclic(false);
        wheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                selectedIndex = index;
            }
        });
        // selectedIndex already holds currentIndex, so confirming without scrolling reports that
        // index unchanged.
        wheelView.setCurrentItem(selectedIndex);

        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup with a background drawable can also be closed by the back key or an
        // outside touch, and that path still runs onDismiss and restores the alpha.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });

        // The dim is applied here, at construction, not in show.
        setWindowAlpha(0.5f);
    }

    private void confirm() {
        // With no listener set, confirm does nothing and the popup stays open.
        if (listener != null && wheelView != null) {
            listener.onItemSelected(selectedIndex);
            dismiss();
        }
    }

    public void setWindowAlpha(float alpha) {
        // Changes the alpha of the whole activity window, for example 0.5f while the popup is open
        // and 1f after it is dismissed.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void setOnLanguageSelectedListener(LanguagePopup.OnLanguageSelectedListener listener) {
        this.listener = listener;
    }

    public void show(View parent) {
        if (popupWindow != null) {
            // Placed at the bottom of the window that holds parent, with no offset.
            popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other id are ignored.
        switch (v.getId()) {
            case R.id.pop_login_choose_language_tv_cancel:
                dismiss();
                break;
            case R.id.pop_login_choose_language_tv_confirm:
                confirm();
                break;
        }
    }

    public class LanguageAdapter implements WheelAdapter<String> {

        /**
         * Filled once from LanguageOptions.primaryLanguages into a new list, so later adds or
         * removes on that list do not reach the wheel.
         */
        private List<LanguageEntry> languages = new ArrayList<>();

        public LanguageAdapter (){
            languages.addAll(LanguageOptions.primaryLanguages);
        }

        @Override
        public int getItemCount() {
            return languages != null ? languages.size() : 0;
        }

        @Override
        public String getItem(int index) {
            if (activity != null && languages != null) {
                // index must be in 0..size-1, or List.get throws.
                LanguageEntry language = languages.get(index);
                return language.name;
            }
            return null;
        }

        @Override
        public int indexOf(String value) {
            if (languages != null) {
                for (int i = 0; i < languages.size(); i++) {
                    LanguageEntry language = languages.get(i);
                    // Matches on display name. An empty or null value gives -1, and with duplicate
                    // names the first index wins.
                    if (!TextUtils.isEmpty(value) && value.equals(language.name)) {
                        return i;
                    }
                }
                return -1;
            } else {
                return -1;
            }
        }
    }

    public interface OnLanguageSelectedListener {
        void onItemSelected(int index);
    }
}
