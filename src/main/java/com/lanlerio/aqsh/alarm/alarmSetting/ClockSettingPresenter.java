/*
 * Presenter behind the alarm screen. saveClock rejects a change that fails the midnight rule or
 * clashes with another alarm in the list. Otherwise it sends the clock to the current device on an
 * IO thread and handles the reply on the main thread. Every reply's message is shown, but only
 * status 1 tells the view the save succeeded. For kind 0 alarms that ring once, a successful save
 * also caches a timestamp per slot in preferences.
 */
package com.lanlerio.aqsh.alarm.alarmSetting;

import com.lanlerio.aqsh.data.entity.Clock;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.aqsh.utils.request.ClockRequests;
import com.lanlerio.aqsh.utils.ParseUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;

import app.rx.action.AbstractResponseAction;
import app.rx.action.ErrorHandlerAction;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ClockSettingPresenter extends BaseAction<ClockSettingView> implements ClockSettingAction {

   ClockSettingPresenter(ClockSettingView mView) {
      super(mView);
   }

   /**
    * Parses one two-character time field; any other length, such as "7" or "", gives 0.
    */
   private int parseTimeField(String temp){
      if(temp.length() == 2){
         if(temp.startsWith("0")){
            temp.replaceFirst("0","");
         }
         return ParseUtils.parseIntOrZero(temp);
      }else{
         return 0;
      }
   }

   /**
    * For once-only alarms, stores a millisecond time under "clock1", "clock2" or "clock3" by slot,
    * with any item other than 2 or 3 using "clock1". A clock_time that does not split into exactly
    * two parts stores nothing.
    */
   private void cacheAlarmTime(Clock clock,int item){

      if(clock.clock_type == 1){
         LogHelper.info("一次闹钟缓存时间");
         PreferenceStore store = PreferenceStore.getInstance(mView.getContext());
         long temp = System.currentTimeMillis();
         String times[] = clock.clock_time.split(":");
         if(times.length == 2){
            int hour = parseTimeField(times[0]);
            int min = parseTimeField(times[1]);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            // If the alarm time has already passed today, the stored time is today at 23:59,
            // keeping the current seconds; otherwise it is now. For example, an alarm at 07:30
            // saved at 09:00 compares 450 < 540 and stores 23:59.
            if(hour * 60 + min < calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)){
               calendar.set(Calendar.HOUR_OF_DAY, 23);
               calendar.set(Calendar.MINUTE, 59);
               temp = calendar.getTime().getTime();
            }
            switch (item){
               default:
                  store.putLong2("clock1",temp);
                  break;
               case 2:
                  store.putLong2("clock2",temp);
                  break;
               case 3:
                  store.putLong2("clock3",temp);
                  break;
            }
         }

      }

   }

   @Override
   public void saveClock(final Clock clock, final int item, List<Clock> clockList, long scheduleId) {

      // The midnight check runs before the conflict check; either one failing stops the save with
      // a toast and sends no request.
      if (AppHelper.isMidnightOpenChange(item, clock, clockList, false)) {
         mView.showShortToast(mView.getContext().getString(R.string.not_allow)+" "+clock.clock_time);
         return;
      }
      if (AppHelper.hasClockConflict(item, clock, clockList)) {
         mView.showShortToast(R.string.clock_can_not_repeat);
         return;
      }

      // Kind 0 alarms are sent as an add and any other kind as an update, each registered under
      // its own subscription key.
      if (clock.type == 0) {
         registerSubscription("updateClock", ClockRequests.sendClockAdd(mView.getApp().getCurrentDevice(), clock, item,scheduleId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new AbstractResponseAction<BaseResponse>() {
               @Override
               public void accept(BaseResponse response) {
                  mView.showShortToast(response.message);
                  // Only status 1 counts as success; any other reply just shows its message and
                  // leaves the screen open.
                  if (response.status == 1) {
                     mView.onClockSaved(clock, item);
                     cacheAlarmTime(clock,item);
                  }
               }
            }, new ErrorHandlerAction(mView)));
      } else {
         registerSubscription("updateTakePills", ClockRequests.sendClockUpdate(mView.getApp().getCurrentDevice(), clock, item,scheduleId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new AbstractResponseAction<BaseResponse>() {

               @Override
               public void accept(BaseResponse response) {
                  mView.showShortToast(response.message);
                  if (response.status == 1) {
                     // Updates for other kinds do not cache a time.
                     mView.onClockSaved(clock, item);

                  }
               }
            }, new ErrorHandlerAction(mView)));
      }
   }



}
