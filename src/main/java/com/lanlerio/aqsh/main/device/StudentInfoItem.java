/*
 * Device menu entry that opens the student_info route via the base class's openUrl when clicked.
 */
package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.lanlerio.dawoodwatches.R;

public class StudentInfoItem extends DeviceMenuItem {

    public StudentInfoItem(Context context) {
        super(context, R.string.fun_student_info, R.drawable.home_device_ic_student_info);
    }

    @Override
    public void onClick() {
        openUrl("SecurityGuard://student_info");
    }
}
