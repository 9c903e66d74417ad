/*
 * Shows a bottom-sheet dialog for picking one time of day with an hour wheel and a minute wheel.
 * The constructor inflates the layout, fills and positions the wheels and wires the buttons, so
 * show() only displays the dialog. OK reports the selection through TimeSetListener, passing null
 * as the view, and then dismisses. Cancel dismisses without reporting.
 */
package com.lanlerio.aqsh.ui.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TimePicker;

import androidx.annotation.IntRange;

import com.lanlerio.aqsh.ui.common.widget.wheelview.NumericWheelAdapter;
import com.lanlerio.aqsh.ui.common.widget.wheelview.WheelView;
import com.lanlerio.dawoodwatches.R;

public class TimePickerDialog2 {
    private WheelView hourWheel;
    private WheelView minuteWheel;

    private Dialog dialog;
    private TimeSetListener listener;
    private int initialHour;
    private int initialMinute;

    private boolean loopEnabled = true;

    /**
     * The view argument is always null when called from this class.
     */
    public interface TimeSetListener {
        void onTimeSet(TimePicker view, int hourOfDay, int minute);
    }

    /**
     * The initial values are passed to setCurrentItem() as item indices within the 0-23 and 0-59
     * adapter ranges.
     */
    public TimePickerDialog2(Context context, TimeSetListener listener,
                             @IntRange(from = 0, to = 23) int initialHour,
                             @IntRange(from = 0, to = 59) int initialMinute,
                             boolean loopEnabled) {
        this.listener = listener;
        this.initialHour = initialHour;
        this.initialMinute = initialMinute;
        this.loopEnabled = loopEnabled;

        WindowManager windowManager = (WindowManager) context
            .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        View dialogView = LayoutInflater.from(context).inflate(
            R.layout.dialog_time_picker, null, false);
        // The minimum width is the default display's full width, so the sheet is at least as wide
        // as the screen.
        dialogView.setMinimumWidth(display.getWidth());

        hourWheel = (WheelView) dialogView.findViewById(R.id.hour);
        minuteWheel = (WheelView) dialogView.findViewById(R.id.min);
        View okButton = dialogView.findViewById(R.id.ok);
        View cancelButton = dialogView.findViewById(R.id.cancel);

        // Items are formatted with %02d, so 5 shows as 05.
        hourWheel.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        minuteWheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));

        hourWheel.setCurrentItem(initialHour);
        minuteWheel.setCurrentItem(initialMinute);

        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(dialogView);
        Window window = dialog.getWindow();

        // Gravity BOTTOM with zero x and y offsets pins the window to the bottom edge.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);

            WindowManager.LayoutParams params = window.getAttributes();
            params.x = 0;
            params.y = 0;
            window.setAttributes(params);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected items are passed on unchanged, so 09:30 reaches the listener as 9
                // and 30.
                int hour = hourWheel.getCurrentItem();
                int minute = minuteWheel.getCurrentItem();

                // A null listener just skips the report; the dialog still closes.
                if (TimePickerDialog2.this.listener != null) {
                    TimePickerDialog2.this.listener.onTimeSet(null, hour, minute);
                }

                dialog.dismiss();
            }
        });
    }

    /**
     * Reuses the dialog built in the constructor, so the wheels keep their last positions between
     * shows.
     */
    public void show() {
        dialog.show();
    }
}
