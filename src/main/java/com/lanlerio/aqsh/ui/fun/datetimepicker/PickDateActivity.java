/*
 * Shows year, month-name and day wheels and returns the chosen date to the caller. The wheels
 * start from the launching intent's current_year, current_month and current_day extras, or else
 * from today's date. Changing year or month rebuilds the day wheel to that month's length and
 * pulls the day back into range. OK packs the choice into the intent the activity was started with
 * and sets RESULT_OK. Cancel, an unhandled touch or a missing intent just close it with the slide
 * animation.
 */
package com.lanlerio.aqsh.ui.fun.datetimepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.lanlerio.aqsh.ui.common.widget.wheelview.WheelView;
import com.lanlerio.aqsh.ui.common.widget.wheelview.NumericWheelAdapter;
import com.lanlerio.aqsh.ui.common.widget.wheelview.OnItemSelectedListener;
import com.lanlerio.aqsh.ui.common.widget.wheelview.WheelAdapter;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.DateUtils2;

import java.util.Calendar;
import java.util.Locale;

public class PickDateActivity extends Activity{

	private WheelView dayWheel;
	private WheelView monthWheel;
	private WheelView yearWheel;

    /**
     * Indexed by the month wheel's 0-based position, so index 0 is January.
     */
    private final int monthNameIds [] = {
        R.string.January,
		R.string.February,
		R.string.March,
		R.string.April,
		R.string.May,
		R.string.June,
		R.string.July,
		R.string.August,
		R.string.September,
		R.string.October,
		R.string.November,
		R.string.December
    };

    public void cancer(View view){
		finish();
	}



	@Override
   	public void finish() {
   		super.finish();
   		// Applies the exit animation on every close path, since all of them go through finish.
   		overridePendingTransition(R.anim.anim_bottom_in, R.anim.anim_top_down);
   	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  
			     
	       getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
	    }
        super.onCreate(savedInstanceState);

		// Keeps the window fully opaque and removes the dim behind it.
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.alpha = 1.0f;
		layoutParams.dimAmount = 0.0f;
		getWindow().setAttributes(layoutParams);

        setContentView(R.layout.act_pick_date);

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selDate(view);
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancer(view);
            }
        });

        yearWheel = (WheelView) findViewById(R.id.pick_date_wv_year);
        yearWheel.setAdapter(new NumericWheelAdapter(1970, 2100));
		yearWheel.setCyclic(true);

		monthWheel = (WheelView) findViewById(R.id.pick_date_wv_month);
		monthWheel.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		// This name adapter replaces the numeric one just set; its items are localized strings, so
		// selDate derives the month number from the wheel index rather than from the item.
		monthWheel.setAdapter(new WheelAdapter() {
            @Override
            public Object getItem(int index) {
                return getString(monthNameIds[index]);
            }

            @Override
            public int indexOf(Object o) {
                for (int i = 0; i < monthNameIds.length; i++) {
                    if (getItem(i).equals(o)){
                        return i;
                    }
                }
                return -1;
            }

            @Override
            public int getItemCount() {
                return 12;
            }
        });
		monthWheel.setCyclic(true);

		dayWheel = (WheelView) findViewById(R.id.pick_date_wv_day);
		dayWheel.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
		dayWheel.setCyclic(true);

		OnItemSelectedListener wheelListener = new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int i) {
				// The month passed to DateUtils2 is 1-based, e.g. index 1 sends 2. If the new
				// adapter reports 30 items, the last index is 29 and a day index of 30 is clamped
				// to 29.
				dayWheel.setAdapter(new NumericWheelAdapter(1, DateUtils2.getMaxDayOfMonth(Integer.parseInt(yearWheel
						.getAdapter()
						.getItem(yearWheel.getCurrentItem())

						.toString()), monthWheel.getCurrentItem() + 1), "%02d"));
				int maxItem = dayWheel.getAdapter().getItemCount() - 1;
				if(dayWheel.getCurrentItem() > maxItem){
					dayWheel.setCurrentItem(maxItem);
				}
			}
		};

		// Only year and month changes trigger this; the day wheel has no listener.
		yearWheel.setOnItemSelectedListener(wheelListener);
		monthWheel.setOnItemSelectedListener(wheelListener);
		
		//启动当前系统时间
		int year, month, date;
		
		Intent intent = getIntent();

		try {
			year = intent.getIntExtra("current_year", Calendar
					.getInstance(Locale.getDefault()).get(Calendar.YEAR));
		} catch (Exception e) {
			year = Calendar.getInstance(Locale.getDefault()).get(Calendar.YEAR);
		}
		// Year 1970 is index 0, so 2024 maps to index 54.
		yearWheel.setCurrentItem(year - 1970);
		yearWheel.setCyclic(false);

		try {
			// The extra is 1-based and the wheel 0-based: current_month 3 gives index 2, March.
			// getIntExtra only uses the default when the key is absent.
			month = intent.getIntExtra("current_month", Calendar
					.getInstance(Locale.getDefault()).get(Calendar.MONTH) + 1) - 1;
		} catch (Exception e) {
			month = Calendar.getInstance(Locale.getDefault()).get(Calendar.MONTH);
		}
		monthWheel.setCurrentItem(month);
		monthWheel.setCyclic(false);

		try {
			date = intent.getIntExtra("current_day", Calendar
					.getInstance(Locale.getDefault()).get(Calendar.DAY_OF_MONTH));
		} catch (Exception e) {
			date = 1;
		}

		// Day 1 sits at index 0, so day 15 goes to index 14.
		dayWheel.setCurrentItem(date - 1);
		dayWheel.setCyclic(false);
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reached for touches no view consumed, so they dismiss the picker without a result.
		finish();
		return super.onTouchEvent(event);
	}

	
	public void selDate(View view) {
		Intent intent = getIntent();

		if (null == intent) {
			finish();
			return;
		}

        String year = yearWheel.getAdapter().getItem(yearWheel.getCurrentItem()).toString();
        // Month is padded from the index, e.g. index 2 gives "03"; the combined "result" below
        // uses the unpadded index + 1, giving "3".
        String month = String.format(Locale.getDefault(), "%1$02d",monthWheel.getCurrentItem()+1);
        String date = dayWheel.getAdapter().getItem(dayWheel.getCurrentItem()).toString();

        intent.putExtra("result_year", year);
        intent.putExtra("result_month", month);
        intent.putExtra("result_date", date);
		
		intent.putExtra("result",
				yearWheel.getAdapter().getItem(yearWheel.getCurrentItem())
						+ "-"
						+ (monthWheel.getCurrentItem() + 1)
						+ "-"
						+ dayWheel.getAdapter().getItem(
								dayWheel.getCurrentItem()));
		setResult(RESULT_OK, intent);
		finish();
	}
}
