/*
 * Screen callbacks for showing a sleep time slot, a save result and a time picker.
 */
package com.lanlerio.aqsh.sleeptimeslot.view;

import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;

public interface SleepTimeSlotView extends ActivityNavigator{
    void showTimeSlot(String timeSlot);
    void showSaveSuccess();

    void showTimePicker();
}
