/*
 * Presenter for the fall reminder screen: it keeps the view's two switches in step with a
 * FallsReminder record held in the reminder field, and it sends sensitivity commands. On create it
 * clears both switches, wires their listeners, then starts a cache read from FallsReminderDao and
 * a server fetch; a cache hit is applied only while no record is held. Taps never flip a switch
 * directly. Instead they send the new flags to the server, and the switches move only when
 * showReminder runs after a success status.
 */
package com.lanlerio.aqsh.falls;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import app.rx.action.AbstractResponseAction;
import app.rx.action.ErrorHandlerAction;
import app.api.ApiClient;
import app.command.CommandUrls;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.FallsReminder;
import com.lanlerio.aqsh.advertise.FallsReminderDao;
import com.lanlerio.aqsh.data.dao.DeviceDao;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.data.subscriber.ResponseCodeChecker;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseCmdResponse;
import com.lanlerio.securitysdk.response.FindFallsReminderResponse;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FallsPresenter extends BaseAction<FallsView> {

    public FallsPresenter(FallsView view) {
        super(view);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Starts with both switches off so nothing appears on before data arrives.
        showReminder(null);

        mView.getCallsSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mView.getCallsView().setEnabled(isChecked);
            }
        });

        mView.getCompatSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mView.getRemindView().setEnabled(isChecked);

                // Turning the main reminder off also forces calls off, which in turn disables the
                // calls row through the listener above.
                if (!isChecked) {
                    mView.getCallsSwitch().setChecked(false);
                }
            }
        });

        mView.getCompatSwitch().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts on finger-up or cancel. Returning true consumes every touch, so the Switch
                // never toggles itself and showReminder is the only place that changes its state.
                if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    toggleWarn();
                }
                return true;
            }
        });

        mView.getCallsSwitch().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    toggleCall();
                }
                return true;
            }
        });

        //请求缓存
        registerSubscription(
                Observable.just(mView.getApp().getCurrentDevice())
                        .map(new Func1<Device, FallsReminder>() {
                            @Override
                            public FallsReminder call(Device device) {
                                // Looks up the cached record for the current device's did off the
                                // main thread.
                                return new FallsReminderDao().findOneByDid(device.did);
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<FallsReminder>() {
                            @Override
                            public void onNext(FallsReminder reminder) {
                                super.onNext(reminder);

                                //避免缓存覆盖最新请求结果
                                if (FallsPresenter.this.reminder == null && reminder != null) {
                                    // A null cache hit is ignored too, so the switches keep their
                                    // reset or server state.
                                    FallsPresenter.this.reminder = reminder;
                                    showReminder(FallsPresenter.this.reminder);
                                }
                            }
                        })
        );

        //请求数据
        loadReminder();
    }

    /**
     * Shared record of the last known flags. It is set by the cache read, the server fetch and
     * sendReminder, and read by showReminder.
     */
    private FallsReminder reminder;

    /**
     * Fetches the reminder for the current user and device. A non-null result is saved to
     * FallsReminderDao before it reaches the subscriber.
     */
    private void loadReminder() {
        registerSubscription("findReminderAction",
                ApiClient.getFallsReminderByUser(mView.getApp().getCurrentUser().getUserId(), mView.getApp().getCurrentDevice().did)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(new Func1<FindFallsReminderResponse, FallsReminder>() {
                            @Override
                            public FallsReminder call(FindFallsReminderResponse response) {
                                FallsReminder reminder1 = response.data;
                                if (reminder1 != null) {
                                    new FallsReminderDao().save(reminder1);
                                }
                                return reminder1;
                            }
                        })
                        .subscribe(new BaseSubscriber<FallsReminder>() {
                            @Override
                            public void onNext(FallsReminder reminder) {
                                super.onNext(reminder);

                                // This is assigned even when the server returns no data. A null
                                // response therefore clears reminder and resets both switches,
                                // though a later cache hit may still fill it.
                                FallsPresenter.this.reminder = reminder;
                                showReminder(FallsPresenter.this.reminder);
                            }
                        })
        );
    }

    private void toggleCall() {
        // Calls can only change while the main reminder is on. Otherwise a toast explains why and
        // nothing is sent.
        if (!mView.getCompatSwitch().isChecked()) {
            mView.showShortToast(R.string.switch_falls_reminder_open_first);
            return;
        }

        // Requests the opposite of the calls switch's current state with warn kept on. Unchecked
        // sends warn 1, call 1; checked sends warn 1, call 0.
        byte call = !mView.getCallsSwitch().isChecked() ? (byte) 1 : (byte) 0;
        byte warn = (byte) 1;

        sendReminder(warn, call);
    }

    private void toggleWarn() {
        // Requests the opposite of the main switch with call fixed at 0, so turning the reminder
        // on or off always sends calls off.
        byte warn = mView.getCompatSwitch().isChecked() ? (byte) 0 : (byte) 1;
        byte call = (byte) 0;

        sendReminder(warn, call);
    }

    private void sendReminder(final byte warn, final byte call) {
        mView.showLoadingDialog();

        // This runs before observeOn, so it runs off the main thread. On status 1 it writes the
        // sent flags into reminder, creating the record if needed, and saves it, before onNext
        // reads the same field.
        final Func1<FindFallsReminderResponse, FindFallsReminderResponse> func1 = new Func1<FindFallsReminderResponse, FindFallsReminderResponse>() {
            @Override
            public FindFallsReminderResponse call(FindFallsReminderResponse response) {
                if (response.status == 1) {
                    //本地缓存一份
                    if (reminder == null) {
                        reminder = new FallsReminder();
                    }

                    reminder.did = mView.getApp().getCurrentDevice().did;
                    reminder.call_flag = call;
                    reminder.warn_flag = warn;
                    new FallsReminderDao().save(reminder);
                }
                return response;
            }
        };
        registerSubscription("toggleReminderAction",
                ApiClient.setFallsReminder(mView.getApp().getCurrentUser().getUserId(), mView.getApp().getCurrentDevice().did, warn, call)
                        .map(func1)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<FindFallsReminderResponse>() {
                            @Override
                            public void onNext(FindFallsReminderResponse response) {
                                super.onNext(response);

                                // The server message is shown whatever the status. The switches
                                // are redrawn only on status 1, so a refused change leaves them as
                                // they were.
                                mView.showShortToast(response.message);

                                if (response.status == 1) {
                                    showReminder(reminder);
                                }
                            }
                        })
        );
    }

    /**
     * Maps the record to the switches. A warn_flag of 1 turns the main switch on and the calls
     * switch follows call_flag; any other warn_flag, or a null record, turns both off. Each
     * setChecked call also fires the change listeners set in onCreate, which updates the enabled
     * state of both rows.
     */
    private void showReminder(FallsReminder reminder) {
        if (reminder != null) {
            if (reminder.warn_flag == 1) {
                mView.getCompatSwitch().setChecked(true);

                if (reminder.call_flag == 1) {
                    mView.getCallsSwitch().setChecked(true);
                } else {
                    mView.getCallsSwitch().setChecked(false);
                }
            } else {
                mView.getCompatSwitch().setChecked(false);
                mView.getCallsSwitch().setChecked(false);
            }
        } else {
            mView.getCompatSwitch().setChecked(false);
            mView.getCallsSwitch().setChecked(false);
        }
    }

    /**
     * Sends the new sensitivity string, such as "2+5", as a command built from the device's did.
     * Only on reply code 200 does it update the view and store sens in the current device's LS,
     * saving the device so the screen reads the new value next time. Other codes show a failure
     * toast, and errors go to ErrorHandlerAction.
     */
    public void updateSens(final String sens, final int index) {
        final String command = CommandUrls.buildCommandD190(mView.getApp().getCurrentDevice().did, sens);

        mView.showLoadingDialog();
        registerSubscription("updateSens",
                ApiClient.sendBaseCommand(command)
                        .map(new ResponseCodeChecker<BaseCmdResponse>())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new AbstractResponseAction<BaseCmdResponse>() {
                            @Override
                            public void accept(BaseCmdResponse response) {
                                if (response.code == 200) {
                                    mView.showShortToast(R.string.send_successfully);

                                    mView.selectSens(index);

                                    //本地更新
                                    Device device = mView.getApp().getCurrentDevice();
                                    // Keeps the cached LS in the same value+count form that
                                    // FallsOldActivity parses.
                                    device.LS = sens;
                                    new DeviceDao().save(device);
                                } else {
                                    mView.showShortToast(R.string.send_failed);
                                }
                            }
                        }, new ErrorHandlerAction(mView))
        );
    }
}
