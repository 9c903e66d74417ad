/*
 * Shows a dialog anchored to the bottom of the screen for picking a time range, using four wheels:
 * start hour, start minute, end hour and end minute. The constructor does all the work. It
 * inflates the layout, fills the wheels with two-digit numeric adapters, selects the initial items
 * and wires the buttons, so show() only displays the dialog. OK reads the four selected items and
 * reports them to the TimeLotSetListener before dismissing. Cancel dismisses without reporting.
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

public class TimeLotPickerDialog {
    private WheelView startHourWheel;
    private WheelView startMinuteWheel;
    private WheelView endHourWheel;
    private WheelView endMinuteWheel;

    private View okButton;
    private View cancelButton;

    private Dialog dialog;

    private TimeLotSetListener listener;
    private int initialHour;
    private int initialMinute;
    private boolean loopEnabled = true;

    private Display display;
    private Context context;
    private String startLabel;
    private String endLabel;

    /**
     * The view argument is always null when called from this class.
     */
    public interface TimeLotSetListener {
        void onTimeLotSet(TimePicker view, int startHour, int startMinute, int endHour, int endMinute);
    }

    /**
     * The initial values are passed straight to setCurrentItem() as item indices. The annotations
     * limit them to 0-23 and 0-59, which matches the adapter ranges.
     */
    public TimeLotPickerDialog(Context context, TimeLotSetListener listener,
                               @IntRange(from = 0, to = 23) int initialHour,
                               @IntRange(from = 0, to = 59) int initialMinute,
                               @IntRange(from = 0, to = 23) int initialHour2,
                               @IntRange(from = 0, to = 59) int initialMinute2,
                               boolean loopEnabled) {
        this.context = context;
        this.listener = listener;
        this.initialHour = initialHour;
        this.initialMinute = initialMinute;
        this.loopEnabled = loopEnabled;

        WindowManager windowManager = (WindowManager) context
            .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();

        View dialogView = LayoutInflater.from(context).inflate(
            R.layout.dialog_time_lot_picker, null, false);
        // The minimum width is the default display's full width, so the sheet is at least as wide
        // as the screen.
        dialogView.setMinimumWidth(display.getWidth());

        startHourWheel = (WheelView) dialogView.findViewById(R.id.hour);
        startMinuteWheel = (WheelView) dialogView.findViewById(R.id.min);
        endHourWheel = (WheelView) dialogView.findViewById(R.id.hour2);
        endMinuteWheel = (WheelView) dialogView.findViewById(R.id.min2);
        okButton = dialogView.findViewById(R.id.ok);
        cancelButton = dialogView.findViewById(R.id.cancel);

        // The adapters cover 0 to 23 and 0 to 59 and format items with %02d, so 7 shows as 07.
        startHourWheel.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        startMinuteWheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        endHourWheel.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        endMinuteWheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));

        startHourWheel.setCurrentItem(initialHour);
        startMinuteWheel.setCurrentItem(initialMinute);
        endHourWheel.setCurrentItem(initialHour2);
        endMinuteWheel.setCurrentItem(initialMinute2);

        // Gravity BOTTOM with x and y set to zero puts the window on the bottom edge with no
        // offset. The null check skips this when the dialog has no window.
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(dialogView);
        Window window = dialog.getWindow();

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
                // The selected items are reported as they are, start pair first. No check is made
                // that the end comes after the start, so 22:00 to 06:00 arrives as 22, 0, 6, 0.
                int hour = startHourWheel.getCurrentItem();
                int minute = startMinuteWheel.getCurrentItem();
                int hour2 = endHourWheel.getCurrentItem();
                int minute2 = endMinuteWheel.getCurrentItem();

                // The listener may be null; the dialog is dismissed either way.
                if (TimeLotPickerDialog.this.listener != null) {
                    TimeLotPickerDialog.this.listener.onTimeLotSet(null, hour, minute, hour2, minute2);
                }

                dialog.dismiss();
            }
        });
    }

    /**
     * The start label is set on both hour wheels, not on the start pair.
     */
    public TimeLotPickerDialog setStartLabel(String startLabel) {
        this.startLabel = startLabel;

        startHourWheel.setLabel(startLabel);
        endHourWheel.setLabel(startLabel);
        return this;
    }

    /**
     * The end label is set on both minute wheels.
     */
    public TimeLotPickerDialog setEndLabel(String endLabel) {
        this.endLabel = endLabel;

        startMinuteWheel.setLabel(endLabel);
        endMinuteWheel.setLabel(endLabel);
        return this;
    }

    /**
     * The same dialog and wheels are reused, so a second show() keeps the positions left by the
     * first.
     */
    public void show() {
        dialog.show();
    }
}
