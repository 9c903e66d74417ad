/*
 * Supplies the threshold wheel's items. Each index maps to minValue + index tenths of a degree
 * Celsius. The value is shown as Celsius text or, when unitType is 1, converted to Fahrenheit.
 * Both bounds are inclusive.
 */
package com.lanlerio.aqsh.temp.tempAlarm;

import android.content.Context;

import com.lanlerio.aqsh.ui.common.widget.wheelview.WheelAdapter;
import com.lanlerio.dawoodwatches.R;

import java.util.Locale;

/**
 * 报警温度区间选择器
 */
public class TempValueWheelAdapter implements WheelAdapter {

    private Context context;
    private int minValue;
    private int maxValue;
    private int unitType;


    TempValueWheelAdapter(Context context, int min, int max, int unitType) {
        this.context = context;
        this.minValue = min;
        this.maxValue = max;
        this.unitType = unitType;
    }

    @Override
    public int getItemCount() {
        // Both bounds count, so 330 to 359 gives 30 items.
        return maxValue - minValue + 1;
    }

    @Override
    public Object getItem(int index) {
        if (index >= 0 && index < getItemCount()) {
            // Index 3 with min 374 gives 377, shown as 37.7 in Celsius or 37.7 × 1.8 + 32 = 99.9
            // in Fahrenheit.
            float value = minValue + index;
            if (unitType == 1) {
                String tempF = String.format(Locale.getDefault(), "%.1f", (double) (value / 10.0F * 1.8 + 32));
                return String.format(context.getString(R.string.temp_temp_f), tempF);
            } else {
                String temp = String.format(Locale.getDefault(), "%.1f", (value / 10.0F));
                return String.format(context.getString(R.string.temp_temp), temp);
            }
        }
        // An index outside the range yields the Integer 0 instead of text.
        return 0;
    }

    @Override
    public int indexOf(Object o) {
        // Finds an item by comparing formatted text, so the argument must match the string getItem
        // builds; the return is a wheel index, or -1 if none matches.
        for (int i = minValue; i <= maxValue; i++) {
            if (getItem(i - minValue).equals(o)) {
                return i - minValue;
            }
        }
        return -1;
    }
}
