/*
 * Lets the user pick a time zone for the current device and toggle summer time, then sends the
 * resulting GMT offset as a device command. onCreate builds the list, then reads the cached
 * language, time zone index and summer-time flag for the device on an io thread. Those values fill
 * selectedIndex, languageValue and the switch on the main thread. Row taps arrive through
 * onAdClick and set selectedIndex. Both the switch touch and Save compute an offset from the
 * selected entry and go through sendTimeZoneCmd, which saves the index and flag only on a 200
 * reply.
 */
package com.lanlerio.aqsh.presenter;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlerio.aqsh.adapter.OnAdClickListener;
import com.lanlerio.aqsh.adapter.TimeZoneSelectionAdapter;
import com.lanlerio.aqsh.data.entity.DeviceConfig;
import com.lanlerio.aqsh.data.dao.DeviceConfigDao;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.data.subscriber.ResponseCodeChecker;
import com.lanlerio.aqsh.timezone.TimeZoneOption;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.ui.fun.course_new.BaseItemDecoration;
import com.lanlerio.aqsh.utils.ParseUtils;
import com.lanlerio.aqsh.utils.ViewClickUtils;
import com.lanlerio.aqsh.view.timezone.VoiceActionPresenter;
import com.lanlerio.aqsh.view.timezone.VoiceSwitchView;
import com.lanlerio.securitysdk.response.BaseCmdResponse;
import com.lanlerio.util.DateUtils2;
import com.lanlerio.util.log.LogHelper;
import com.lanlerio.dawoodwatches.R;

import java.util.List;

import app.api.ApiClient;
import app.command.CommandUrls;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TimeZonePresenter extends BaseAction<VoiceSwitchView> implements VoiceActionPresenter, OnAdClickListener {
    /**
     * Last summer-time state confirmed by the device or read from cache; it changes only after a
     * successful send.
     */
    private boolean summerTimeOpen;
    private TimeZoneSelectionAdapter timeZoneAdapter;
    /**
     * Built once per presenter; positions in this list are the indices saved as KEY_TIMEZONE.
     */
    private final List<TimeZoneOption> timeZones = TimeZoneOption.buildAll();
    /**
     * -1 means nothing is selected; both send paths refuse to send while this is outside the list
     * range.
     */
    private int selectedIndex = -1;
    /**
     * Filled from the cached KEY_LANGUAGE config, with -1 passed to parseIntOrDefault as the
     * fallback.
     */
    private float languageValue;

    public TimeZonePresenter(VoiceSwitchView voiceSwitchView) {
        super(voiceSwitchView);
    }

    /**
     * Scans in order and returns the index of the first label that contains temp, as a string
     * ready to be stored as a config value. For example, if the label at index 2 matches first,
     * the result is "2". If no label matches, the result is "-1".
     */
    private String findTimeZoneIndex(String temp){
        int value = -1;
        for (int i =0;i<timeZones.size();i++){
            if (timeZones.get(i).label.contains(temp)){
                value  = i;
                LogHelper.info("value="+value);
                return String.valueOf(value);
            }
        }
        return String.valueOf(value);
    }

    /**
     * Vertical list with grey dividers; the adapter gets this presenter as its click listener,
     * which leads to onAdClick.
     */
    private void setupRecyclerView() {
        RecyclerView mRecyclerView = mView.getRecyclerView();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mView.getContext(), RecyclerView.VERTICAL, false));
        mRecyclerView.addItemDecoration(new BaseItemDecoration(mView.getContext(), R.drawable.item_divider_grey));
        timeZoneAdapter = new TimeZoneSelectionAdapter(mView.getContext(), timeZones, this);
        mRecyclerView.setAdapter(timeZoneAdapter);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setupRecyclerView();

        registerSubscription("initCacheValue",
                Observable.just(mView.getApp().getCurrentDevice())
                        .map(device -> {
                            // Slots are fixed (0 language, 1 time zone, 2 summer time), and onNext
                            // relies on exactly this length of 3.
                            DeviceConfig[] configs = new DeviceConfig[3];
                            DeviceConfigDao deviceConfigDao = new DeviceConfigDao();

                            configs[0] = deviceConfigDao.getByDidAndKey(device.getDid(), "KEY_LANGUAGE");
                            configs[1] = deviceConfigDao.getByDidAndKey(device.getDid(), "KEY_TIMEZONE");
                            // On first use a new config holds the index guessed from the phone's
                            // time zone name; it is not written to the DAO here, only after a
                            // successful send.
                            if (configs[1] == null) {// 初次配置，没缓存配置的时区,需要主动赋值。
                                DeviceConfig deviceConfig = new DeviceConfig();
                                deviceConfig.value = findTimeZoneIndex(DateUtils2.getTimeZoneName());
                                configs[1] = deviceConfig;
                            }
                            configs[2] = deviceConfigDao.getByDidAndKey(device.getDid(), "KEY_SUMMERTIME_OPEN");

                            return configs;
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<DeviceConfig[]>() {
                            @Override
                            public void onNext(DeviceConfig[] deviceConfigs) {
                                super.onNext(deviceConfigs);
                                if (deviceConfigs != null && deviceConfigs.length == 3) {
                                    DeviceConfig languageConfig = deviceConfigs[0];
                                    if (languageConfig != null) {
                                        languageValue = ParseUtils.parseIntOrDefault(languageConfig.getValue(), -1);
                                    }

                                    DeviceConfig timezoneConfig = deviceConfigs[1];
                                    if (timezoneConfig != null) {
                                        // A value that does not parse becomes -1, which clears the
                                        // adapter selection and makes the send paths refuse.
                                        selectedIndex = ParseUtils.parseIntOrDefault(timezoneConfig.getValue(), -1);
                                        timeZoneAdapter.setSelectedPosition(selectedIndex);
                                    }

                                    DeviceConfig summerConfig = deviceConfigs[2];
                                    if (summerConfig != null){
                                        summerTimeOpen = ParseUtils.parseBooleanOr(summerConfig.getValue(), false);
                                        mView.getSwitch().setChecked(summerTimeOpen);
                                    }

                                }
                            }
                        }));

        // The listener returns true for every event, so the switch never toggles itself.
        // ACTION_DOWN sends the opposite of the current state, and the switch moves only through
        // setChecked after a successful reply.
        ViewClickUtils.setTouchListener(mView.getSwitch(), new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    sendSummerTimeCmd();
                }
                return true;
            }
        });
    }

    /**
     * Sends the toggled summer-time state: the offset is raised by 1 when the switch is currently
     * unchecked, meaning it is being turned on. For example, with gmtOffset 8.0 and the switch
     * unchecked, it sends 9.0 with summerTimeValue true. With the switch checked, it sends 8.0
     * with false.
     */
    private void sendSummerTimeCmd(){
        LogHelper.print("----------------summer time-------------------");
        if (selectedIndex < 0 || selectedIndex >= timeZones.size()) {
            mView.showShortToast(R.string.select_a_timezone_first);
            return;
        }
        float value = timeZones.get(selectedIndex).gmtOffset;
        if (!mView.getSwitch().isChecked()){
            value += 1.0F;
        }
        LogHelper.print("-------------value: " + value);
        String cmd = CommandUrls.buildCommandD155(mView.getApp().getCurrentDevice().getDid(), value);
        LogHelper.print("--------------------cmd: " + cmd);
        sendTimeZoneCmd(cmd,!mView.getSwitch().isChecked());
    }

    /**
     * Adapter callback; the position is taken as the timeZones index as it is, and its range is
     * checked only when sending.
     */
    @Override
    public void onAdClick(int position) {
        selectedIndex = position;
    }


    /**
     * Sends the current switch state: the offset is raised by 1 when checked, and the saved flag
     * is summerTimeOpen. For example, an offset of 5.5 with the switch checked sends 6.5.
     */
    @Override
    public void onSaveClicked() {
        LogHelper.print("----------send timezone and language to device--------------");
        if (selectedIndex < 0 || selectedIndex >= timeZones.size()) {// 防止没选中就点击保存
            mView.showShortToast(R.string.select_a_timezone_first);
            return;
        }
        float value = timeZones.get(selectedIndex).gmtOffset;
        if (mView.getSwitch().isChecked()){
            value += 1.0F;
        }
        LogHelper.print("-------------value: " + value);
        String cmd = CommandUrls.buildCommandD155(mView.getApp().getCurrentDevice().getDid(), value);
        LogHelper.print("--------------------cmd: " + cmd);
        LogHelper.print("--------------------cmd: " + cmd);
        sendTimeZoneCmd(cmd,summerTimeOpen);
    }

    /**
     * Shows a loading dialog and runs the reply through ResponseCodeChecker. On the io thread a
     * 200 reply saves KEY_TIMEZONE as the current selectedIndex and KEY_SUMMERTIME_OPEN as
     * summerTimeValue; any other code saves nothing. On the main thread success shows a toast and
     * syncs summerTimeOpen and the switch to summerTimeValue.
     */
    private void sendTimeZoneCmd(String cmd,boolean summerTimeValue) {
        mView.showLoadingDialog(R.string.send_tip);
        registerSubscription("sendCmd", ApiClient.sendBaseCommand(cmd)
                .map(new ResponseCodeChecker<>())
                .map(new Func1<BaseCmdResponse, BaseCmdResponse>() {
                    @Override
                    public BaseCmdResponse call(BaseCmdResponse response) {
                        if (response.code == 200) {
                            DeviceConfigDao deviceConfigDao = new DeviceConfigDao();
                            DeviceConfig deviceConfig = new DeviceConfig();
                            deviceConfig.setDid(mView.getApp().getCurrentDevice().getDid());
                            deviceConfig.setKey("KEY_TIMEZONE");
                            deviceConfig.setValue(String.valueOf(selectedIndex));
                            deviceConfigDao.saveOrUpdate(deviceConfig);

                            deviceConfig = new DeviceConfig();
                            deviceConfig.setDid(mView.getApp().getCurrentDevice().getDid());
                            deviceConfig.setKey("KEY_SUMMERTIME_OPEN");
                            deviceConfig.setValue(String.valueOf(summerTimeValue));
                            deviceConfigDao.saveOrUpdate(deviceConfig);
                        }
                        return response;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetworkSubscriber<BaseCmdResponse>(mView) {
                    @Override
                    public void onNext(BaseCmdResponse baseCmdResponse) {
                        super.onNext(baseCmdResponse);
                        LogHelper.print("---------" + baseCmdResponse.code);
                        if (baseCmdResponse.code == 200) {
                            LogHelper.print("--------------------发送语言时区成功----------");
                            mView.showShortToast(R.string.send_success);
                            TimeZonePresenter.this.summerTimeOpen = summerTimeValue;
                            mView.getSwitch().setChecked(summerTimeValue);
                        } else {
                            LogHelper.print("--------------------发送语言时区失败----------");
                        }
                    }
                }));
    }
}
