package com.lanlerio.aqsh.main.account;

import android.content.Context;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

/**
 * Account menu entry for date format; opens the app/date route with no extras.
 */
public class DateFormatItem extends AccountMenuItem {

    public DateFormatItem(Context context) {
        super(context, R.string.my_dateformat, R.drawable.ic_time_format);
    }

    @Override
    public void onSelect() {
        Routers.open(getContext(), "SecurityGuard://app/date");
    }
}
