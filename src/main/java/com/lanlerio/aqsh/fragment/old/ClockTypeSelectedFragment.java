/*
 * Lets the user pick how a clock repeats, as a type code of 1 for once, 2 for daily or 3 for
 * chosen weekdays, plus for type 3 a seven-character string of '0' and '1' flags. newInstance
 * stores the starting type, weeks string and listener in fields. onCreateView checks the matching
 * radio button and weekday boxes, and OK reads the boxes back, reports to the listener and
 * dismisses, while cancel only dismisses. The footer with the weekday boxes is visible only for
 * type 3.
 */
package com.lanlerio.aqsh.fragment.old;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lanlerio.aqsh.ui.common.core.BaseDialogFragment;
import com.lanlerio.aqsh.ui.common.core.PageLifecycle;
import com.lanlerio.aqsh.utils.LoadingDialog;
import com.lanlerio.aqsh.utils.ScreenUtils;
import com.lanlerio.dawoodwatches.R;

public class ClockTypeSelectedFragment extends BaseDialogFragment {

    /**
     * Receives the chosen type and, only when type is 3, the weekday string; for types 1 and 2
     * weeks is null.
     */
    public interface ClockTypeListener {
        void onTypeSelected(int type, String weeks);
    }

    /**
     * These values live only in fields, so an instance recreated by the system starts with type 0,
     * null weeks and no listener.
     */
    public static ClockTypeSelectedFragment newInstance(int type, String weeks, ClockTypeListener callback) {
        ClockTypeSelectedFragment fragment = new ClockTypeSelectedFragment();
        fragment.type = type;
        fragment.callback = callback;
        fragment.weeks = weeks;
        return fragment;
    }

    private ClockTypeListener callback;
    private int type;
    private String weeks;

    RadioButton once;
    RadioButton daily;
    RadioButton diy;
    RadioGroup radioGroup;

    View ok;
    View cancel;

    CheckBox monday;
    CheckBox tuesday;
    CheckBox wednesday;
    CheckBox thursday;
    CheckBox friday;
    CheckBox saturday;
    CheckBox sunday;

    View footer;

    /**
     * Index 0 is Sunday and 6 is Saturday; the same order is used both to read and to build the
     * weeks string.
     */
    private final CheckBox[] WEEKCBS = new CheckBox[7];

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getContext()).inflate(getLayoutId(), container, false);

        setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        // getDialog can be null, for example when the fragment is not shown as a dialog, so the
        // dialog and its window are both checked before styling.
        Dialog dialog = getDialog();
        if( null != dialog ) {

            Window window = dialog.getWindow();
            if (null != window ) {
                window.setGravity(Gravity.CENTER);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }

        once = rootView.findViewById(R.id.once);
        daily = rootView.findViewById(R.id.daily);
        diy = rootView.findViewById(R.id.diy);
        radioGroup = rootView.findViewById(R.id.radio_group);

        monday = rootView.findViewById(R.id.monday);
        tuesday = rootView.findViewById(R.id.tuesday);
        wednesday = rootView.findViewById(R.id.wednesday);
        thursday = rootView.findViewById(R.id.thursday);
        friday = rootView.findViewById(R.id.friday);
        saturday = rootView.findViewById(R.id.saturday);
        sunday = rootView.findViewById(R.id.sunday);
        footer = rootView.findViewById(R.id.footer);
        ok = rootView.findViewById(R.id.btn_ok);
        cancel = rootView.findViewById(com.jph.takephoto.R.id.btn_cancel);

        mDialogUtils = LoadingDialog.create(getContext());

        // type: 1 = once, 2 = daily, 3 = custom weekdays
        switch (type) {
            // Any other type, such as the 0 of a recreated instance, checks no button and leaves
            // the footer as the layout sets it.
            case 2:
                daily.setChecked(true);
                footer.setVisibility(View.GONE);
                break;
            case 3:
                diy.setChecked(true);
                footer.setVisibility(View.VISIBLE);
                break;
            case 1:
                once.setChecked(true);
                footer.setVisibility(View.GONE);
                break;
        }

        WEEKCBS[0] = sunday;
        WEEKCBS[1] = monday;
        WEEKCBS[2] = tuesday;
        WEEKCBS[3] = wednesday;
        WEEKCBS[4] = thursday;
        WEEKCBS[5] = friday;
        WEEKCBS[6] = saturday;

        // Saved flags apply only for type 3 and only when the string is exactly seven characters;
        // e.g. "0111110" checks Monday to Friday, while a six-character string checks nothing.
        // Characters other than '1' leave a box unchecked.
        if (!TextUtils.isEmpty(weeks) && type == 3 && weeks.length() == WEEKCBS.length) {
            for (int i = 0; i < WEEKCBS.length; i++) {
                if (weeks.charAt(i) == '1') {
                    WEEKCBS[i].setChecked(true);
                }
            }
        }

        // Without a listener this handler is never attached, so switching buttons neither updates
        // type nor toggles the footer.
        if (callback != null) {
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.once:
                            type = 1;
                            footer.setVisibility(View.GONE);
                            break;

                        case R.id.daily:
                            type = 2;
                            footer.setVisibility(View.GONE);
                            break;

                        case R.id.diy:
                            type = 3;
                            footer.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });
        }

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local shadows the field, so the field keeps its newInstance value.
                String weeks = null;
                if (type == 3) {
                    StringBuilder stringBuilder = new StringBuilder();
                    // One digit per box in WEEKCBS order; e.g. Monday and Wednesday checked gives
                    // "0101000", and no box checked gives "0000000", which is still passed on.
                    for (int i = 0; i < 7; i++) {
                        if (WEEKCBS[i].isChecked()) {
                            stringBuilder.append(1);
                        } else {
                            stringBuilder.append(0);
                        }
                    }

                    weeks = stringBuilder.toString();
                }

                // type here is the value last set by the radio handler, or the starting type if no
                // button was changed.
                if (callback != null) {
                    callback.onTypeSelected(type, weeks);
                }
                dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

            }
        });

        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if( null != dialog ) {
            Window window = dialog.getWindow();

            if (null != window) {
                // Width is the screen width minus dpToPx of 32, that is 16 per side; e.g. 1080 px
                // less 96 px gives 984 px. The height stays as the window currently has it.
                window.setLayout(
                        ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dpToPx(getContext(), 16 * 2),
                        window.getAttributes().height);
            }

        }
    }


    @Override
    public PageLifecycle getAction() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_old_clocktype_select;
    }
}
