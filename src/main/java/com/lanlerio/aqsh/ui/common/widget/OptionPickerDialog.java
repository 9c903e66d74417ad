/*
 * Builds the whole dialog in code inside the constructor: a row with cancel and ok above the
 * wheel, on white, at least screen-wide, pinned to the bottom of the window. The wheel reads the
 * list live through its adapter, so changes to the list show through. show() only displays the
 * prebuilt dialog, and the starting position is set once, so reopening the same instance shows the
 * last wheel position.
 */
package com.lanlerio.aqsh.ui.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lanlerio.aqsh.ui.common.widget.wheelview.WheelAdapter;
import com.lanlerio.aqsh.ui.common.widget.wheelview.WheelView;
import com.lanlerio.dawoodwatches.R;

import java.util.List;

/**
 * Bottom-sheet picker of one option from a list of strings, on a non-cyclic wheel, in the style of
 * TimePickerDialog2. The wheel starts on the current option (the first one when it is not in the
 * list); confirm reports the chosen string with null for the TimePicker, then closes.
 */
public class OptionPickerDialog {

    public interface OptionSelectListener {
        /**
         * The view argument is always null from this dialog, because it has no TimePicker.
         */
        void onOptionSelected(TimePicker view, String str);
    }

    private final Dialog dialog;

    public OptionPickerDialog(Context context, final OptionSelectListener listener, final List<String> options, String current) {
        final WheelView wheelView = new WheelView(context);
        // indexOf relies on the list's equals, so duplicate options resolve to the first match.
        wheelView.setAdapter(new WheelAdapter<String>() {
            @Override
            public int getItemCount() {
                return options.size();
            }

            @Override
            public String getItem(int index) {
                return options.get(index);
            }

            @Override
            public int indexOf(String o) {
                return options.indexOf(o);
            }
        });
        wheelView.setCyclic(false);
        // indexOf returns -1 for a current value that is missing or null, and max turns that into
        // 0. Example: options [a, b, c] with current d starts on a.
        wheelView.setCurrentItem(Math.max(0, options.indexOf(current)));

        // 16 dp converted to pixels, for example 32 px at density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        TextView cancelButton = new TextView(context);
        cancelButton.setText(R.string.cancel);
        cancelButton.setPadding(padding, padding, padding, padding);
        TextView okButton = new TextView(context);
        okButton.setText(R.string.ok);
        okButton.setPadding(padding, padding, padding, padding);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Zero width with weight 1 gives each button half of the row.
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // Pushes the ok text to the right end of its half.
        okButton.setGravity(Gravity.END);
        buttons.addView(okButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xFFFFFFFF);
        content.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        content.addView(wheelView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A minimum width equal to the screen width makes the sheet span the display.
        content.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);

        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            // Zero offsets keep the sheet flush with the bottom edge of the window.
            params.x = 0;
            params.y = 0;
            window.setAttributes(params);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list has no item to read, so confirming then only closes the dialog.
                if (listener != null && !options.isEmpty()) {
                    // The wheel position is read at click time, not when the dialog was built.
                    listener.onOptionSelected(null, options.get(wheelView.getCurrentItem()));
                }
                dialog.dismiss();
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
