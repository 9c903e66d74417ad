/*
 * Drives the sleep time-slot screen of SleepCalculateActivity. On create it shows a default state,
 * then fetches the current device's health settings from the server and displays the sleep switch
 * and time slot. Toggling the switch or confirming the time-slot dialog calls saveSleepTime. That
 * method sends a device command and updates the server record only after the command returns code
 * 200. The last fetched HealthSet is kept in a field and updated after each successful save. The
 * last accepted slot is cached in preferences under "perSleepTimePeriod" and shown in place of the
 * default slot.
 */
package com.lanlerio.aqsh.sleeptimeslot.presenter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.data.subscriber.ResponseCodeChecker;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.ui.common.fragment.ShellDialogFragment;
import com.lanlerio.aqsh.ui.fun.datetimepicker.PickTimeActivity;
import com.lanlerio.aqsh.ui.fun.sleepcal.view.SleepCalculateActivity;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.bean.HealthSet;
import com.lanlerio.securitysdk.response.BaseCmdResponse;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.securitysdk.response.FindHealthSetResponse;
import com.lanlerio.util.PreferenceStore;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import app.api.ApiClient;
import app.command.CommandUrls;

public class SleepTimeSlotPresenter extends BaseAction<SleepCalculateActivity> {

    /**
     * Preference store backing the "perSleepTimePeriod" cache; it is set in onCreate, so the load
     * and save callbacks rely on onCreate having run first.
     */
    private PreferenceStore preferenceHelper;
    /**
     * Last server record fetched for the current device, null until a load answers with status 1;
     * its id goes into every update, with 0L sent while it is null.
     */
    private HealthSet healthSet;
    /**
     * Buttons of the most recently shown dialog; null until showTimeSlotDialog runs, and rebound
     * to new views on each call.
     */
    private Button beginButton;
    private Button endButton;

    /**
     * Default slot text from resources, read in onCreate; a server slot equal to it is treated as
     * unset and the cached slot is shown instead.
     */
    private String defaultTimeSlot;

    public SleepTimeSlotPresenter(SleepCalculateActivity view) {
        super(view);
    }

    /**
     * Fetches settings for the current device on the io scheduler and renders them on the main
     * thread, registered under the key "findHealthSettingInfo".
     */
    private void loadHealthSetting() {
        //首先查询服务器上的睡眠提醒
        registerSubscription("findHealthSettingInfo", Observable.just(mView.getApp().getCurrentDevice())
                .flatMap(new Func1<Device, Observable<FindHealthSetResponse>>() {
                    @Override
                    public Observable<FindHealthSetResponse> call(Device device) {
                        return ApiClient.getHealthSettings(device.getDidId(), device.getDid());
                    }
                })
                .map(new Func1<FindHealthSetResponse, HealthSet>() {
                    @Override
                    public HealthSet call(FindHealthSetResponse findHealthSetResponse) {
                        if (findHealthSetResponse.status == 1) {
                            // Only the first record is used; an empty list makes get(0) throw,
                            // which routes to onError.
                            healthSet = findHealthSetResponse.data.get(0);
                        }
                        // Returns the field rather than a fresh value, so a status other than 1
                        // re-shows whatever was stored before, which is null on the first load.
                        return healthSet;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<HealthSet>() {
                    @Override
                    public void onNext(HealthSet healthSet) {
                        super.onNext(healthSet);
                        showHealthSet(SleepTimeSlotPresenter.this.healthSet);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // On failure the previously stored record is rendered, falling back to the
                        // default state when none exists.
                        showHealthSet(healthSet);
                    }
                }));
    }

    /**
     * Sends the sleep command to the device first and updates the server setting only when that
     * returns 200; the switch, label and cache change only after the server answers status 1, and
     * dialogFragment, if given, is dismissed then.
     */
    private void saveSleepTime(final String begin, final String end, final boolean open, final ShellDialogFragment dialogFragment) {

        mView.showLoadingDialog();
        // Times that fail TIME_PATTERN are replaced by the default time resource, e.g. begin "abc"
        // becomes that default while end "07:00" is kept.
        final String beginTime = checkTimeValue(begin);
        final String endTime = checkTimeValue(end);
        String content = CommandUrls.buildCommandD15(mView.getApp().getCurrentDevice().getDid(), beginTime, endTime);

        // Joins the checked times, e.g. "22:00" and "07:00" give "22:00-07:00"; null only when
        // either is empty.
        final String timeSlot = (!TextUtils.isEmpty(beginTime) && !TextUtils.isEmpty(endTime)) ? (beginTime + "-" + endTime) : null;

        mView.showLoadingDialog();
        registerSubscription("updateSettingInfo", ApiClient.sendBaseCommand(content)
                .map(new ResponseCodeChecker<BaseCmdResponse>())
                .flatMap(new Func1<BaseCmdResponse, Observable<BaseResponse>>() {
                    @Override
                    public Observable<BaseResponse> call(BaseCmdResponse baseCmdResponse) {
                        if (baseCmdResponse.code == 200) {
                            //调用后台接口
                            return ApiClient.updateHealthSet(mView.getApp().getCurrentDevice().getDidId(), mView.getApp().getCurrentDevice().getDid(), healthSet != null ? healthSet.id : 0L, timeSlot, open ? HealthSet.OPEN : HealthSet.CLOSE);
                        }
                        // Any other code ends the chain in the subscriber's error path, so
                        // updateHealthSet is not called and the switch keeps its state.
                        throw new RuntimeException();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetworkSubscriber<BaseResponse>(mView) {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);
                        mView.showShortToast(baseResponse.message);
                        if (baseResponse.status == 1){
                            // Keeps the stored record in step so the next dialog opens prefilled
                            // with the saved slot.
                            if (healthSet != null) {
                                healthSet.sleepopen = open ? HealthSet.OPEN : HealthSet.CLOSE;
                                healthSet.sleeptime = timeSlot;
                            }
                            // With a null slot the label is left unchanged; when turning off, the
                            // new slot is not cached and the label shows the cached slot, or the
                            // default if the cache is empty.
                            if (!TextUtils.isEmpty(timeSlot)){
                                if (open){
                                    //如果睡眠监控是打开的,才把接口返回的数据作为默认数据保存起来
                                    preferenceHelper.putString2("perSleepTimePeriod", timeSlot);
                                    mView.getTimeSlotText().setText(timeSlot);
                                }else {
                                    String string = preferenceHelper.getString("perSleepTimePeriod");
                                    if (!TextUtils.isEmpty(string)){
                                        //缓存内的值不能为空
                                        //显示缓存内的数据
                                        mView.getTimeSlotText().setText(string);
                                    }else {
                                        mView.getTimeSlotText().setText(defaultTimeSlot);
                                    }
                                }
                            }
                            // The switch changes only here, after success, because the touch
                            // listener in onCreate stops it from toggling itself.
                            mView.getSwitchCompat().setChecked(open);
                            if (dialogFragment != null) {
                                dialogFragment.dismiss();
                            }
                        }
                    }
                }));
    }

    /**
     * Null gives switch off and the default slot; otherwise the switch follows sleepopen, an
     * invalid sleeptime shows the default, and a sleeptime equal to the default is replaced by the
     * cached slot.
     */
    private void showHealthSet(HealthSet healthSet) {
        if (healthSet == null) {
            mView.getSwitchCompat().setChecked(false);
            mView.getTimeSlotText().setText(R.string.default_time_slot_value);
        }else {
            mView.getSwitchCompat().setChecked(healthSet.sleepopen == HealthSet.OPEN);
            if (StringHelper.isValidTimeRange(healthSet.sleeptime)){
                if (healthSet.sleeptime.equals(defaultTimeSlot)){
                    //如果是默认值,那么就取缓存的值
                    String string = preferenceHelper.getString("perSleepTimePeriod");
                    if (!TextUtils.isEmpty(string)){
                        //缓存内的值不能为空
                        //显示缓存内的数据
                        mView.getTimeSlotText().setText(string);
                    }else {
                        mView.getTimeSlotText().setText(defaultTimeSlot);
                    }
                }else {
                    // A valid non-default slot is shown and also cached, so it is still shown
                    // later when the server returns the default or monitoring is turned off.
                    mView.getTimeSlotText().setText(healthSet.sleeptime);
                    //接口结果符合条件,将接口数据缓存到本地
                    preferenceHelper.putString2("perSleepTimePeriod", healthSet.sleeptime);
                }
            }else {
                //使用默认值
                mView.getTimeSlotText().setText(R.string.default_time_slot_value);
            }
        }
    }

    /**
     * Returns the input when it matches TIME_PATTERN, otherwise the default time resource.
     */
    private String checkTimeValue(String beginTime) {
        if (StringHelper.matches(StringHelper.TIME_PATTERN, beginTime)){
            return beginTime;
        }
        return mView.getContext().getString(R.string.default_time_value);
    }

    /**
     * Returns the dialog's begin button typed as TextView; null before showTimeSlotDialog has run.
     */
    public TextView getBeginTextView() {
        return beginButton;
    }

    public TextView getEndTextView() {
        return endButton;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Preferences and the default slot must be set before loadHealthSetting, whose callbacks
        // read both.
        preferenceHelper = PreferenceStore.getInstance(mView.getContext());
        defaultTimeSlot = mView.getContext().getString(R.string.default_time_slot_value);

        // Shows switch off and the default slot until the server answers.
        showHealthSet(null);
        mView.getSwitchCompat().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes every event so the switch never toggles itself; only ACTION_UP triggers
                // a save, with the opposite of the current checked state.
                if (event.getActionMasked() != MotionEvent.ACTION_UP) {
                    return true;
                }

                String timeValue = mView.getTimeSlotText().getText().toString();
                // Reuse the shown time slot ("HH:mm-HH:mm") when it is valid
                if (StringHelper.isValidTimeRange(timeValue)) {
                    // E.g. "23:00-06:30" splits into "23:00" from substring(0, 5) and "06:30" from
                    // substring(6).
                    saveSleepTime(timeValue.substring(0, 5), timeValue.substring(6), !mView.getSwitchCompat().isChecked(), null);
                }else {
                    // With no valid slot both times fall back to the default time inside
                    // saveSleepTime.
                    saveSleepTime(null, null, !mView.getSwitchCompat().isChecked(), null);
                }
                return true;
            }
        });
        loadHealthSetting();
    }

    /**
     * Builds a fresh dialog on each call; pressing sure saves the shown times with monitoring
     * switched on.
     */
    public void showTimeSlotDialog() {

        final ShellDialogFragment dialogFragment = new ShellDialogFragment();
        View content = LayoutInflater.from(mView.getContext()).inflate(R.layout.view_sleep_time_slot, null, false);
        beginButton = (Button) content.findViewById(R.id.sleep_time_slot_begin_01);
        endButton = (Button) content.findViewById(R.id.sleep_time_slot_end_01);

        dialogFragment.setContentView(mView.getContext().getString(R.string.time_slot_), content);

        beginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String defaultTime = beginButton.getText().toString().trim();
                // Text not matching reg_time, such as an empty button, starts the picker at
                // "00:00".
                if (!StringHelper.matches(mView.getContext().getString(R.string.reg_time), defaultTime)) {
                    defaultTime = "00:00";
                }
                Intent it = new Intent(mView.getContext(), PickTimeActivity.class);
                // Hour and minute are split by position, e.g. "07:45" gives "07" and "45"; request
                // code 101 marks the begin time and 102 the end time.
                it.putExtra("request_hour", defaultTime.substring(0, 2));
                it.putExtra("request_min", defaultTime.substring(3));
                mView.startActivityForResult(it, 101);
            }
        });
        endButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String defaultTime = endButton.getText().toString().trim();
                if (!StringHelper.matches(mView.getContext().getString(R.string.reg_time), defaultTime)) {
                    defaultTime = "00:00";
                }
                Intent it = new Intent(mView.getContext(), PickTimeActivity.class);
                it.putExtra("request_hour", defaultTime.substring(0, 2));
                it.putExtra("request_min", defaultTime.substring(3));
                mView.startActivityForResult(it, 102);
            }
        });

        // Prefills from the stored record only when its slot is valid, using the same position
        // split as the touch listener.
        if (healthSet != null && StringHelper.isValidTimeRange(healthSet.sleeptime)){
            beginButton.setText(healthSet.sleeptime.substring(0,5));
            endButton.setText(healthSet.sleeptime.substring(6));
        }

        dialogFragment.setSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open unless the save returns status 1.
                saveSleepTime(beginButton.getText().toString().trim(),endButton.getText().toString().trim(),true,dialogFragment);
            }
        });

        dialogFragment.show(mView.getSupportFragmentManager(), "SLEEPTIME");
    }
}
