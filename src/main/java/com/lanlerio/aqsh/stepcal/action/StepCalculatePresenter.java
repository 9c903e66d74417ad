/*
 * Drives the step-counting settings screen: it loads the current device's health settings, shows
 * them in the activity's switch and text views, and lets the user change step length, weight and
 * three daily time slots. Each edit is sent over RxJava to the device API, and on a response
 * status of 1 the local HealthSet copy and the view are updated and loadHealthSet runs again.
 * Time-slot changes and the on/off switch share updateStepTime: it first sends a device command
 * built from six HH:mm times, then chains a second request once that command answers with code
 * 200. Toggling is refused until the first load has finished, and the switch changes state only
 * after the server accepts.
 */
package com.lanlerio.aqsh.stepcal.action;

import android.app.Dialog;
import android.content.Intent;
import android.text.InputFilter;
import android.text.method.DialerKeyListener;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanlerio.aqsh.event.Callback2;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.data.subscriber.ResponseCodeChecker;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.ui.common.dialog.PromptDialogBuilder;
import com.lanlerio.aqsh.ui.common.fragment.ShellDialogFragment;
import com.lanlerio.aqsh.ui.fun.datetimepicker.PickTimeActivity;
import com.lanlerio.aqsh.ui.fun.stepcal.view.StepCalculateActivity;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.bean.HealthSet;
import com.lanlerio.securitysdk.response.BaseCmdResponse;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.securitysdk.response.FindHealthSetResponse;
import com.lanlerio.util.DateUtils2;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;

import app.api.ApiClient;
import app.command.CommandUrls;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class StepCalculatePresenter extends BaseAction<StepCalculateActivity> {

    /**
     * The latest settings from the server, or null until a load answers with status 1; successful
     * edits also overwrite its fields locally before the next reload lands.
     */
    private HealthSet healthSet;

    // 是否已将初始化的数据加载到View中
    private boolean dataLoaded;

    // 时间段0
    private Button beginTime01Button;
    private Button endTime01Button;

    // 时间段1
    private Button beginTime02Button;
    private Button endTime02Button;

    // 时间段2
    private Button beginTime03Button;
    private Button endTime03Button;

    public StepCalculatePresenter(StepCalculateActivity view) {
        super(view);
    }

    /**
     * The six buttons belong to the dialog built by the latest showTimeSlotDialog call and are
     * public so the activity can write picked times back into them; each getter returns null
     * before that dialog has been opened once.
     */
    public Button getBeginTime01Button() {
        return beginTime01Button;
    }

    public Button getBeginTime02Button() {
        return beginTime02Button;
    }

    public Button getBeginTime03Button() {
        return beginTime03Button;
    }

    public Button getEndTime01Button() {
        return endTime01Button;
    }

    public Button getEndTime02Button() {
        return endTime02Button;
    }

    public Button getEndTime03Button() {
        return endTime03Button;
    }

    /**
     * The weight is stored per device under "DEVICE_WEIGHT" followed by the current device's did,
     * so devices do not share one stored value.
     */
    private void saveWeight(int weight) {
        PreferenceStore.getInstance(mView.getContext()).putInt2("DEVICE_WEIGHT" + mView.getApp().getCurrentDevice().did, weight);
    }

    /**
     * A null set shows fixed defaults (switch off, zeros and the default slot text) and stores
     * nothing. A non-null set is shown field by field, and its weight is saved to preferences.
     */
    private void bindHealthSet(HealthSet healthSet) {
        if (healthSet == null) {
            mView.getSwitchCompat().setChecked(false);
            mView.getWeightView().setText("0");
            mView.getTimeSlotView().setText(R.string.default_time_slot_value);
            mView.getStepLengthView().setText("0");
            return;
        }
        // An invalid first slot is replaced in the model itself, not only in the view, so later
        // dialogs see the default text too.
        if (!StringHelper.isValidTimeRange(healthSet.steptime1)) {
            healthSet.steptime1 = mView.getString(R.string.default_time_slot_value);
        }
        mView.getSwitchCompat().setChecked(healthSet.stepopen == HealthSet.OPEN);
        mView.getStepLengthView().setText(String.valueOf(healthSet.stepover));
        mView.getWeightView().setText(String.valueOf(healthSet.weight));
        mView.getTimeSlotView().setText(healthSet.steptime1);
        saveWeight(healthSet.weight);
    }

    public void showStepOverDialog() {
        // The ternary mixes an int and a String, so String.valueOf receives an Object; with no
        // settings the field starts as "0".
        final PromptDialogBuilder inputBuilder = new PromptDialogBuilder(mView.getContext())
                .build()
                .setTitle(R.string.step_cal_step_length)
                .setNegativeButton(R.string.cancel, null)
                .setInput(String.valueOf(healthSet != null ? healthSet.stepover : "0"));
        final EditText inputView = inputBuilder.getInputView();
        // The length filter caps input at three characters, and the DigitsKeyListener used as a
        // filter drops any non-digit that the dialer key listener would let through.
        inputView.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(3),
                DigitsKeyListener.getInstance("0123456789")});
        inputView.setKeyListener(DialerKeyListener.getInstance());

        inputBuilder.setPositiveButton(R.string.ok, new PromptDialogBuilder.InputCallback() {
            @Override
            public void onInput(String input) {
                LogHelper.print("-------------计步步距更新： " + input);
                try {
                    // Only 10 to 99 inclusive is sent: "9" and "100" get the inline error. Empty
                    // input makes Integer.valueOf throw, and the catch shows the same error, so
                    // the dialog stays open in every failing case.
                    int stepOver = Integer.valueOf(input);
                    if (stepOver < 10 || stepOver > 99) {
                        inputView.setError(mView.getContext().getString(R.string.step_cal_error_step_over));
                        return;
                    }
                    updateStepOver(stepOver, inputBuilder.getDialog());
                } catch (Exception e) {
                    LogHelper.print("-------------更新步距");
                    inputView.setError(mView.getString(R.string.step_cal_error_step_over));
                }
            }
        });
        inputBuilder.show();
    }

    /**
     * The settings id falls back to 0L when nothing has been loaded. The dialog is passed in so it
     * is dismissed only after the server accepts; on any other status it stays open for another
     * try.
     */
    private void updateStepOver(final int stepOver, final Dialog inputDialog) {
        mView.showLoadingDialog();
        registerSubscription("updateStepOver", ApiClient.updateDeviceSetting(
                mView.getApp().getCurrentDevice().getDidId(),
                mView.getApp().getCurrentDevice().getDid(),
                healthSet != null ? healthSet.id : 0L,
                stepOver
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new NetworkSubscriber<BaseResponse>(mView) {
            @Override
            public void onNext(BaseResponse baseResponse) {
                super.onNext(baseResponse);
                mView.showShortToast(baseResponse.message);
                // Step length is written to the model and view only on status 1, as the weight
                // below.
                if (baseResponse.status == 1) {
                    if (healthSet != null) {
                        healthSet.stepover = stepOver;
                    }
                    mView.getStepLengthView().setText(String.valueOf(stepOver));
                    loadHealthSet();
                    if (inputDialog != null) {
                        inputDialog.dismiss();
                    }
                }
            }
        }));
    }

    /**
     * Works like the step-length dialog, with the same three-digit, digits-only input and the 10
     * to 99 range, but it edits the weight.
     */
    public void showWeightDialog() {
        final PromptDialogBuilder inputBuilder = new PromptDialogBuilder(mView.getContext())
                .build()
                .setTitle(R.string.step_cal_weight)
                .setNegativeButton(R.string.cancel, null)
                .setInput(String.valueOf(healthSet != null ? healthSet.weight : "0"));
        final EditText inputView = inputBuilder.getInputView();
        inputView.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(3),
                DigitsKeyListener.getInstance("0123456789")});
        inputView.setKeyListener(DialerKeyListener.getInstance());

        inputBuilder.setPositiveButton(R.string.ok, new PromptDialogBuilder.InputCallback() {
            @Override
            public void onInput(String input) {
                LogHelper.print("-------------计步体重更新： " + input);
                try {
                    int weight = Integer.valueOf(input);
                    if (weight < 10 || weight > 99) {
                        inputView.setError(mView.getContext().getString(R.string.step_cal_error_weight));
                        return;
                    }
                    updateStepWeight(weight, inputBuilder.getDialog());
                } catch (Exception e) {
                    LogHelper.print("-------------更新体重");
                    inputView.setError(mView.getContext().getString(R.string.step_cal_error_weight));
                }
            }
        });
        inputBuilder.show();
    }

    /**
     * On status 1, loadHealthSet only subscribes here and its result arrives later on the main
     * thread, so the local assignments below run first and are then replaced by the server copy.
     */
    private void updateStepWeight(final int weight, final Dialog inputDialog) {
        mView.showLoadingDialog();
        registerSubscription("updateStepWeight", ApiClient.setDeviceStatus(
                mView.getApp().getCurrentDevice().getDidId(),
                mView.getApp().getCurrentDevice().getDid(),
                healthSet != null ? healthSet.id : 0L,
                weight
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new NetworkSubscriber<BaseResponse>(mView) {
            @Override
            public void onNext(BaseResponse baseResponse) {
                super.onNext(baseResponse);
                mView.showShortToast(baseResponse.message);
                if (baseResponse.status == 1) {
                    loadHealthSet();
                    if (healthSet != null) {
                        healthSet.weight = weight;
                    }
                    mView.getWeightView().setText(String.valueOf(weight));
                    // The weight is stored right away so the preference matches the view even if
                    // the reload fails.
                    saveWeight(weight);
                    if (inputDialog != null) {
                        inputDialog.dismiss();
                    }
                }
            }
        }));
    }

    public void showTimeSlotDialog() {
        // The content view is inflated fresh each time, and the button fields are pointed at its
        // buttons, which replaces those of any earlier dialog.
        View contentView = LayoutInflater.from(mView.getContext()).inflate(R.layout.view_step_time_slot, null, false);

        beginTime01Button = (Button) contentView.findViewById(R.id.step_time_slot_begin_01);
        endTime01Button = (Button) contentView.findViewById(R.id.step_time_slot_end_01);
        beginTime02Button = (Button) contentView.findViewById(R.id.step_time_slot_begin_02);
        endTime02Button = (Button) contentView.findViewById(R.id.step_time_slot_end_02);
        beginTime03Button = (Button) contentView.findViewById(R.id.step_time_slot_begin_03);
        endTime03Button = (Button) contentView.findViewById(R.id.step_time_slot_end_03);

        if (healthSet != null) {
            // 时间段01
            if (StringHelper.isValidTimeRange(healthSet.steptime1)) {
                // A valid range has the form begin-end, so characters 0 to 5 hold the start and
                // everything after the dash at index 5 holds the end; "08:00-12:30" gives "08:00"
                // and "12:30".
                beginTime01Button.setText(healthSet.steptime1.substring(0, 5));
                endTime01Button.setText(healthSet.steptime1.substring(6));
            } else {
                beginTime01Button.setText(R.string.default_time_value);
                endTime01Button.setText(R.string.default_time_value);
            }

            // 时间段02
            if (StringHelper.isValidTimeRange(healthSet.steptime2)) {
                beginTime02Button.setText(healthSet.steptime2.substring(0, 5));
                endTime02Button.setText(healthSet.steptime2.substring(6));
            } else {
                beginTime02Button.setText(R.string.default_time_value);
                endTime02Button.setText(R.string.default_time_value);
            }

            // 时间段03
            if (StringHelper.isValidTimeRange(healthSet.steptime3)) {
                beginTime03Button.setText(healthSet.steptime3.substring(0, 5));
                endTime03Button.setText(healthSet.steptime3.substring(6));
            } else {
                beginTime03Button.setText(R.string.default_time_value);
                endTime03Button.setText(R.string.default_time_value);
            }

        } else {
            beginTime01Button.setText(R.string.default_time_value);
            endTime01Button.setText(R.string.default_time_value);

            beginTime02Button.setText(R.string.default_time_value);
            endTime02Button.setText(R.string.default_time_value);

            beginTime03Button.setText(R.string.default_time_value);
            endTime03Button.setText(R.string.default_time_value);
        }

        // In each request code the hundreds digit is the slot (1 to 3) and the last digit marks
        // begin (1) or end (2), for example 202 for the end of the second slot.
        beginTime01Button.setOnClickListener(new TimeSlotClickListener(101));
        endTime01Button.setOnClickListener(new TimeSlotClickListener(102));

        beginTime02Button.setOnClickListener(new TimeSlotClickListener(201));
        endTime02Button.setOnClickListener(new TimeSlotClickListener(202));

        beginTime03Button.setOnClickListener(new TimeSlotClickListener(301));
        endTime03Button.setOnClickListener(new TimeSlotClickListener(302));

        final ShellDialogFragment dialogFragment = new ShellDialogFragment();
        dialogFragment.setContentView(mView.getContext().getString(R.string.time_slot_), contentView);
        dialogFragment.show(mView.getSupportFragmentManager(), "StepTime");
        // The buttons' current texts are sent as they are shown. With no request source,
        // updateStepTime follows the command with the time-slot update, and the callback closes
        // this dialog only on success.
        dialogFragment.setSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateStepTime(
                        beginTime01Button.getText().toString().trim(),
                        endTime01Button.getText().toString().trim(),
                        beginTime02Button.getText().toString().trim(),
                        endTime02Button.getText().toString().trim(),
                        beginTime03Button.getText().toString().trim(),
                        endTime03Button.getText().toString().trim(),
                        new Callback2() {
                            @Override
                            public void call() {
                                dialogFragment.dismiss();
                            }
                        }, null);
            }
        });
    }

    /**
     * Every time is first normalised to HH:mm, so a bad entry becomes the default time text rather
     * than failing. Any slot whose difference is positive stops the whole update with a toast
     * before the loading dialog or any request. A slot with equal times, such as the "00:00" pairs
     * used when switching off, has no positive difference and is sent.
     */
    private void updateStepTime(final String beginTime01, final String endTime01,
                                final String beginTime02, final String endTime02,
                                final String beginTime03, final String endTime03,
                                final Callback2 onSuccess,
                                final StepRequestSource requestSource) {
        final String beginTimeReal01 = validOrDefaultTime(beginTime01);
        final String endTimeReal01 = validOrDefaultTime(endTime01);

        final String beginTimeReal02 = validOrDefaultTime(beginTime02);
        final String endTimeReal02 = validOrDefaultTime(endTime02);

        final String beginTimeReal03 = validOrDefaultTime(beginTime03);
        final String endTimeReal03 = validOrDefaultTime(endTime03);

        long diff1 = DateUtils2.diffMillisWithFormat("HH:mm", beginTimeReal01, endTimeReal01);
        if (diff1 > 0) {
            mView.showShortToast(R.string.begin_time_cannot_large_than_end_time);
            return;
        }
        long diff2 = DateUtils2.diffMillisWithFormat("HH:mm", beginTimeReal02, endTimeReal02);
        if (diff2 > 0) {
            mView.showShortToast(R.string.begin_time_cannot_large_than_end_time);
            return;
        }
        long diff3 = DateUtils2.diffMillisWithFormat("HH:mm", beginTimeReal03, endTimeReal03);
        if (diff3 > 0) {
            mView.showShortToast(R.string.begin_time_cannot_large_than_end_time);
            return;
        }

        mView.showLoadingDialog();

        // One device command carries all six times; the three "begin-end" strings are built in the
        // same format that showTimeSlotDialog and toggleStepOpen split back apart.
        final String commandUrl = CommandUrls.buildCommandD16(mView.getApp().getCurrentDevice().getDid(), beginTimeReal01, endTimeReal01, beginTimeReal02, endTimeReal02, beginTimeReal03, endTimeReal03);
        final String stepTime01 = beginTimeReal01 + "-" + endTimeReal01;
        final String stepTime02 = beginTimeReal02 + "-" + endTimeReal02;
        final String stepTime03 = beginTimeReal03 + "-" + endTimeReal03;

        registerSubscription("updateStepTime", ApiClient.sendBaseCommand(commandUrl)
                .map(new ResponseCodeChecker<>())
                .flatMap(new Func1<BaseCmdResponse, Observable<BaseResponse>>() {
                    @Override
                    public Observable<BaseResponse> call(BaseCmdResponse response) {
                        // Only a command code of 200 leads to the second request: the slot update
                        // when requestSource is null, otherwise the caller's request (the
                        // open/close status for the switch). Any other code throws, which ends the
                        // chain in the subscriber's error path, so nothing below runs.
                        if (response.code == 200) {
                            return requestSource == null ? ApiClient.updateDeviceFlags(
                                    mView.getApp().getCurrentDevice().getDidId(),
                                    mView.getApp().getCurrentDevice().getDid(),
                                    healthSet != null ? healthSet.id : 0L,
                                    stepTime01, stepTime02, stepTime03)
                                    :
                                    requestSource.createRequest(); // 更新计步状态的请求
                        } else {
                            throw new RuntimeException();
                        }
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetworkSubscriber<BaseResponse>(mView) {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);
                        mView.showShortToast(baseResponse.message);
                        // The model and summary text are updated, the data reloaded and onSuccess
                        // (dismissing the dialog or flipping the switch) run only when status is 1.
                        if (baseResponse.status == 1) {
                            if (healthSet != null) {
                                healthSet.steptime1 = stepTime01;
                                healthSet.steptime2 = stepTime02;
                                healthSet.steptime3 = stepTime03;
                            }
                            // Only the first slot is shown in the summary view, matching
                            // bindHealthSet.
                            mView.getTimeSlotView().setText(stepTime01);
                            loadHealthSet();
                            if (onSuccess != null) {
                                onSuccess.call();
                            }
                        }
                    }
                }));
    }

    /**
     * Used for all six times despite the parameter name; text that does not match TIME_PATTERN,
     * for example an empty string, becomes the default time text.
     */
    private String validOrDefaultTime(String beginTime01) {
        if (StringHelper.matches(StringHelper.TIME_PATTERN, beginTime01)) {
            return beginTime01;
        } else {
            return mView.getContext().getString(R.string.default_time_value);
        }
    }

    /**
     * Before the first load answers, healthSet cannot be trusted, so touches are ignored. The
     * switch is not flipped here; toggleCallback flips it only after both requests succeed, so a
     * failed request leaves the switch as it was.
     */
    public void toggleStepOpen() {
        if (!dataLoaded) {
            LogHelper.info("数据还未初始化");
            return;
        }

        final Callback2 toggleCallback = new Callback2() {
            @Override
            public void call() {
                mView.getSwitchCompat().toggle();
            }
        };
        // 通知服务器当前状态
        if (mView.getSwitchCompat().isChecked()) {
            // Turning off sends all six times as "00:00" and then the CLOSE status. This request
            // and the ones below fall back to -1L for the id, unlike the 0L used by the other
            // updates.
            updateStepTime("00:00", "00:00", "00:00", "00:00", "00:00", "00:00", toggleCallback, new StepRequestSource() {
                @Override
                public Observable<BaseResponse> createRequest() {
                    return ApiClient.sendDeviceCommand(
                            mView.getApp().getCurrentDevice().getDidId(),
                            mView.getApp().getCurrentDevice().getDid(),
                            healthSet != null ? healthSet.id : -1L, HealthSet.CLOSE);
                }
            }); // 关闭功能
        } else {
            // 打开时将上次关闭的时间段重新开启
            if (healthSet != null) {
                // Each saved range is split back into begin and end, and an invalid range falls
                // back to "00:00" pairs; the OPEN status is then sent.
                updateStepTime(
                        StringHelper.isValidTimeRange(healthSet.steptime1) ? healthSet.steptime1.substring(0, 5) : "00:00",
                        StringHelper.isValidTimeRange(healthSet.steptime1) ? healthSet.steptime1.substring(6) : "00:00",

                        StringHelper.isValidTimeRange(healthSet.steptime2) ? healthSet.steptime2.substring(0, 5) : "00:00",
                        StringHelper.isValidTimeRange(healthSet.steptime2) ? healthSet.steptime2.substring(6) : "00:00",

                        StringHelper.isValidTimeRange(healthSet.steptime3) ? healthSet.steptime3.substring(0, 5) : "00:00",
                        StringHelper.isValidTimeRange(healthSet.steptime3) ? healthSet.steptime3.substring(6) : "00:00",
                        toggleCallback, new StepRequestSource() {
                            @Override
                            public Observable<BaseResponse> createRequest() {
                                return ApiClient.sendDeviceCommand(
                                        mView.getApp().getCurrentDevice().getDidId(),
                                        mView.getApp().getCurrentDevice().getDid(),
                                        healthSet != null ? healthSet.id : -1L, HealthSet.OPEN);
                            }
                        });
            } else {
                // With no settings loaded there are no slots to restore, so opening sends "00:00"
                // for every slot.
                updateStepTime("00:00", "00:00", "00:00", "00:00", "00:00", "00:00", toggleCallback, new StepRequestSource() {
                    @Override
                    public Observable<BaseResponse> createRequest() {
                        return ApiClient.sendDeviceCommand(
                                mView.getApp().getCurrentDevice().getDidId(),
                                mView.getApp().getCurrentDevice().getDid(),
                                healthSet != null ? healthSet.id : -1L, HealthSet.OPEN);
                    }
                });
            }

        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The defaults are bound first so the view shows sane values while the asynchronous load
        // runs.
        bindHealthSet(null);
        loadHealthSet();

        // Returning true consumes every touch, so the switch never changes state by itself. Only
        // ACTION_DOWN starts a toggle, which gives one request per press rather than one per move
        // or release event.
        mView.getSwitchCompat().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    toggleStepOpen();
                }
                return true;
            }
        });
    }

    /**
     * The current device is read when this method is called, and the request runs on the io
     * scheduler. A response with status 1 takes the first entry of its data list as the new
     * settings; any other status keeps the previous value, which may still be null.
     */
    private void loadHealthSet() {
        registerSubscription("findHealthSettingInfo", Observable.just(mView.getApp().getCurrentDevice())
                .flatMap(new Func1<Device, Observable<FindHealthSetResponse>>() {
                    @Override
                    public Observable<FindHealthSetResponse> call(Device device) {
                        return ApiClient.getHealthSettings(device.getDidId(), device.getDid());
                    }
                })
                .map(new Func1<FindHealthSetResponse, HealthSet>() {
                    @Override
                    public HealthSet call(FindHealthSetResponse response) {
                        if (response.status == 1) {
                            healthSet = response.data.get(0);
                        }
                        return healthSet;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<HealthSet>() {
                    // The parameter hides the field, so the field is bound explicitly. It holds
                    // the same value here but is also what the error path uses.
                    @Override
                    public void onNext(HealthSet healthSet) {
                        super.onNext(healthSet);
                        dataLoaded = true;
                        bindHealthSet(StepCalculatePresenter.this.healthSet);
                    }

                    // An error still marks the data as loaded and rebinds the last known settings
                    // (or the defaults if null), so the switch does not stay locked after a failed
                    // load.
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        dataLoaded = true;
                        bindHealthSet(StepCalculatePresenter.this.healthSet);
                    }
                }));
    }

    /**
     * Supplies the request that updateStepTime chains after a successful device command, in place
     * of the default time-slot update.
     */
    public interface StepRequestSource {
        Observable<BaseResponse> createRequest();
    }

    /**
     * Opens the time picker for one button and sends it a request code naming the slot and end;
     * startActivityForResult returns that code to the activity, which can then reach the button
     * through the presenter's getters.
     */
    private class TimeSlotClickListener implements View.OnClickListener {

        private int requestCode;

        public TimeSlotClickListener(int requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        public void onClick(View v) {
            // Text that does not match the reg_time pattern, such as a placeholder, is replaced by
            // the default time so that the fixed-position split below works.
            String time = ((Button) v).getText().toString().trim();
            if (!StringHelper.matches(mView.getContext().getString(R.string.reg_time), time)) {
                time = mView.getContext().getString(R.string.default_time_value);
            }

            Intent intent = new Intent(mView.getContext(), PickTimeActivity.class);
            // The split assumes the HH:mm form: "07:45" gives hour "07" from characters 0 to 2 and
            // minute "45" from index 3 on.
            intent.putExtra("request_hour", time.substring(0, 2));
            intent.putExtra("request_min", time.substring(3));
            mView.startActivityForResult(intent, requestCode);
        }
    }
}
