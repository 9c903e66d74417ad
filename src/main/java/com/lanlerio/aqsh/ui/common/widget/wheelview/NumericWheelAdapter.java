/*
 * Derives every item from minValue plus the index instead of storing a list, so getItemCount,
 * getItem and indexOf all come from the two bounds and the optional format.
 */
package com.lanlerio.aqsh.ui.common.widget.wheelview;

import java.util.Locale;

/**
 * The whole numbers from minValue to maxValue, both included. With a format (e.g. "%02d") each
 * item is the formatted String, otherwise the Integer itself.
 */
public class NumericWheelAdapter implements WheelAdapter<Object> {

    private final int minValue;
    private final int maxValue;
    private final String format;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this(minValue, maxValue, null);
    }

    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public int getItemCount() {
        // Example: 0 to 59 gives 60 items; a maxValue below minValue gives zero or a negative
        // count.
        return maxValue - minValue + 1;
    }

    @Override
    public Object getItem(int index) {
        if (index >= 0 && index < getItemCount()) {
            int value = minValue + index;
            if (format != null) {
                return String.format(Locale.getDefault(), format, value);
            }
            return value;
        }
        // An index outside the range yields the Integer 0, not null.
        return 0;
    }

    @Override
    public int indexOf(Object o) {
        for (int i = 0; i < getItemCount(); i++) {
            // Compares by equals with what getItem returns. With a format only a matching String
            // is found; without one only a matching Integer is found.
            if (getItem(i).equals(o)) {
                return i;
            }
        }
        return -1;
    }
}
