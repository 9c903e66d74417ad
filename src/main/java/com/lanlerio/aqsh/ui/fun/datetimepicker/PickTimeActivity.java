/*
 * Shows 24-hour hour and minute wheels and returns the chosen time to the caller. The wheels start
 * from the request_hour and request_min string extras, or from the current time when these are
 * missing or not numbers. OK writes the zero-padded hour, the minute and an "HH:mm" string into
 * the starting intent with RESULT_OK. Cancel or an unhandled touch close it without a result.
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
import com.lanlerio.dawoodwatches.R;

import java.util.Calendar;
import java.util.Locale;

public class PickTimeActivity extends Activity{

	WheelView hourWheel;
	WheelView minuteWheel;
	public void cancer(View view){
		finish();
	}


	@Override
   	public void finish() {
   		super.finish();
   		overridePendingTransition(R.anim.anim_bottom_in, R.anim.anim_top_down);
   	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  
			     
	       getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
	    }
        super.onCreate(savedInstanceState);

		setContentView(R.layout.act_pick_time);

		minuteWheel = (WheelView) findViewById(R.id.pick_time_wv_min);
		hourWheel = (WheelView) findViewById(R.id.pick_time_wv_hour);
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selTime(view);
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancer(view);
            }
        });
		// Extras are read as strings, not ints, so callers must pass text such as "09".
		Intent intent = getIntent();

		int maxHour, minute;
		Calendar calendar = Calendar.getInstance();

		//request_hour 是24小时制的
		try {
			// Integer.valueOf throws on a null or non-numeric extra, and the catch turns that into
			// the current hour.
			maxHour =Integer.valueOf(intent.getStringExtra("request_hour"));
		} catch (Exception e) {
			maxHour = calendar.get(Calendar.HOUR_OF_DAY);
		}

		try {
			minute = Integer.valueOf(intent.getStringExtra("request_min"));
		} catch (Exception e) {
			minute = calendar.get(Calendar.MINUTE);
		}
		hourWheel.setCyclic(false);
		minuteWheel.setCyclic(false);

		//24小时制
		hourWheel.setAdapter(new NumericWheelAdapter(0, 23,"%02d"));
		minuteWheel.setAdapter(new NumericWheelAdapter(0, 59,"%02d"));

		hourWheel.setCurrentItem(maxHour);
		minuteWheel.setCurrentItem(minute);
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no view consumed dismiss the picker.
		finish();
		return super.onTouchEvent(event);
	}

	public void selTime(View view) {
		
		Intent intent;
		
		intent = getIntent();
		
		if (null == intent) {
			finish();
			return;
		}

		// Locale.US keeps the digits ASCII whatever the device locale; indices 7 and 30 give "07",
		// "30" and "07:30".
		String h = String.format(Locale.US, "%02d",hourWheel.getCurrentItem());
		String m = String.format(Locale.US, "%02d",minuteWheel.getCurrentItem());
		String hm = h +":"+m;
				

		intent.putExtra("hour_result",h);
		intent.putExtra("min_result",m);
		intent.putExtra("result",hm);
		setResult(RESULT_OK, intent);
		finish();
		finish();
	}
	
}
