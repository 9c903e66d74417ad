/*
 * Lets the user pick a watch language from a spinner, a time zone from a list and a summer-time
 * switch, and sends all three as one D35 command built from the current device's did, the
 * language's weight and the zone's GMT offset. onCreate wires up the list, spinner, send button
 * and switch, then fills them from values cached for the device. Picks in the list reach
 * timeZoneIndex through onItemChanged, and both send paths read it together with the spinner's
 * current position. When the device answers with code 200, the values are cached again and the
 * switch shows the state that was sent.
 */
package com.lanlerio.aqsh.module.function.timezone.presenter;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlerio.aqsh.data.dao.DeviceConfigDao;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.DeviceConfig;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.data.subscriber.ResponseCodeChecker;
import com.lanlerio.aqsh.core.language.LanguageEntry;
import com.lanlerio.aqsh.device.rules.LanguageOptions;
import com.lanlerio.aqsh.listener.ItemChangeListener;
import com.lanlerio.aqsh.timezone.TimeZoneOption;
import com.lanlerio.aqsh.ui.common.adapter.SpinnerAdapter;
import com.lanlerio.aqsh.ui.common.adapter.SingleSelectionAdapter;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.ui.fun.course_new.BaseItemDecoration;
import com.lanlerio.aqsh.ui.fun.language.view.LanguageView;
import com.lanlerio.aqsh.utils.ParseUtils;
import com.lanlerio.aqsh.utils.ViewClickUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseCmdResponse;
import com.lanlerio.util.DateUtils2;
import com.lanlerio.util.log.LogHelper;

import app.api.ApiClient;
import app.command.CommandUrls;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LanguageTimeZonePresenter extends BaseAction<LanguageView> implements ItemChangeListener<TimeZoneOption> {
    private SingleSelectionAdapter adapter;
    /**
     * Copied from LanguageOptions.secondaryLanguages; the spinner and the weight lookups both
     * index into this same list.
     */
    private final ArrayList<LanguageEntry> languages = new ArrayList<>(9);
    /**
     * Built once; positions in this list are the indexes stored under KEY_TIMEZONE.
     */
    private final List<TimeZoneOption> timeZones = TimeZoneOption.buildAll();
    /**
     * -1 means no zone is chosen; both send paths refuse to send until it is within the list's
     * range.
     */
    private int timeZoneIndex = -1;
    /**
     * Set from the cache and by the spinner listener; the send paths read the spinner's position
     * instead.
     */
    private int languageIndex = -1;

    public LanguageTimeZonePresenter(LanguageView view) {
        super(view);
        languages.clear();
        languages.addAll(LanguageOptions.secondaryLanguages);
    }

    /**
     * Returns the position of the first option whose label contains timeZone, as a string in the
     * same form as a cached value, or "-1" when no option matches; the caller parses it back to an
     * int.
     */
    private String findTimeZoneIndex(String timeZone) {
        for (int i = 0; i < timeZones.size(); i++) {
            if (timeZones.get(i).label.contains(timeZone)) {
                LogHelper.debug("value=" + i);
                return String.valueOf(i);
            }
        }
        return String.valueOf(-1);
    }

    private void loadCachedSettings() {
        // The device is read on the calling thread; the map with its three lookups runs on the io
        // thread, and the result is applied on the main thread.
        registerSubscription("initCacheValue", Observable.just(mView.getApp().getCurrentDevice())
                .map(new Func1<Device, DeviceConfig[]>() {
                    @Override
                    public DeviceConfig[] call(Device device) {
                        // Slots hold the language, the time zone and the summer-time flag in that
                        // order; slot 1 is never null after the fallback below, while the other
                        // two can be.
                        DeviceConfig[] configs = new DeviceConfig[3];
                        DeviceConfigDao dao = new DeviceConfigDao();
                        configs[0] = dao.findByDidAndKey(device.getDid(), "KEY_LANGUAGE");
                        configs[1] = dao.findByDidAndKey(device.getDid(), "KEY_TIMEZONE");
                        if (configs[1] == null) {
                            // nothing cached yet: preselect the phone's own time zone
                            DeviceConfig config = new DeviceConfig();
                            config.value = findTimeZoneIndex(DateUtils2.getTimeZoneName());
                            configs[1] = config;
                        }
                        configs[2] = dao.findByDidAndKey(device.getDid(), "KEY_SUMMERTIME_OPEN");
                        return configs;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<DeviceConfig[]>() {
                    @Override
                    public void onNext(DeviceConfig[] configs) {
                        super.onNext(configs);
                        if (configs != null && configs.length == 3) {
                            DeviceConfig languageConfig = configs[0];
                            if (languageConfig != null) {
                                // The value is the language's weight, as the single language page
                                // stores it; its entry's index, or -1 when the value cannot be
                                // parsed or no entry has it. The spinner moves only when the index
                                // is within its item count.
                                int weight = ParseUtils.parseIntOr(languageConfig.getValue(), -1);
                                languageIndex = -1;
                                for (int i = 0; i < languages.size(); i++) {
                                    if (languages.get(i).weight == weight) {
                                        languageIndex = i;
                                    }
                                }
                                Spinner spinner = mView.getLanguageSpinner();
                                if (languageIndex >= 0 && languageIndex < spinner.getCount()) {
                                    spinner.setSelection(languageIndex);
                                }
                            }
                            DeviceConfig timeZoneConfig = configs[1];
                            if (timeZoneConfig != null) {
                                // A value that fails to parse, or a "-1" from the fallback, gives
                                // -1, so a send shows select_a_timezone_first until the user picks
                                // a zone.
                                timeZoneIndex = ParseUtils.parseIntOr(timeZoneConfig.getValue(), -1);
                                // initTimeZoneList sets adapter, and onCreate runs it before this
                                // load.
                                if (adapter != null) {
                                    adapter.setSelectedPosition(timeZoneIndex);
                                }
                            }
                            DeviceConfig summerTimeConfig = configs[2];
                            if (summerTimeConfig != null) {
                                // A value that fails to parse counts as off.
                                boolean summerTimeOpen = ParseUtils.parseBooleanOr(summerTimeConfig.getValue(), false);
                                mView.getSummerTimeSwitch().setChecked(summerTimeOpen);
                            }
                        }
                    }
                }));
    }

    private void initTimeZoneList() {
        RecyclerView recyclerView = mView.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(mView.getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new BaseItemDecoration(mView.getContext(), R.drawable.item_divider_grey));
        // This presenter is the item listener, so a pick in the list lands in onItemChanged.
        recyclerView.setAdapter(adapter = new SingleSelectionAdapter(mView.getContext(), timeZones, this));
    }

    private void initLanguageSpinner() {
        Spinner spinner = mView.getLanguageSpinner();
        spinner.setAdapter(new SpinnerAdapter(languages, mView.getContext(),
                mView.getContext().getResources().getColor(R.color.default_text_color)));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                languageIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Runs on touch down instead of letting the switch flip, and sends the state the switch would
     * move to. Example: a zone with gmtOffset 8.0 and the switch off sends 9.0 and turns the
     * switch on after success; with the switch on, it sends 8.0 and turns the switch off.
     */
    private void onSummerTimeToggled() {
        LogHelper.info("----------------summer time-------------------");
        int index = timeZoneIndex;
        if (index >= 0 && index < timeZones.size()) {
            float offset = timeZones.get(timeZoneIndex).gmtOffset;
            // the switch is about to turn on, so send the offset with the extra hour
            if (!mView.getSummerTimeSwitch().isChecked()) {
                offset += 1.0F;
            }
            LogHelper.info("-------------value: " + offset);
            // The language comes from the spinner's selected position, not from languageIndex.
            String cmd = CommandUrls.buildCommandD35(mView.getApp().getCurrentDevice().getDid(),
                    languages.get(mView.getLanguageSpinner().getSelectedItemPosition()).weight, offset);
            LogHelper.info("--------------------cmd: " + cmd);
            // The negated state is what sendCommand saves and shows on success.
            sendCommand(cmd, !mView.getSummerTimeSwitch().isChecked());
            return;
        }
        // Reached when timeZoneIndex is -1 or past the end of the list.
        mView.showShortToast(R.string.select_a_timezone_first);
    }

    /**
     * Saves all three settings only on code 200, each updating the device's one row of its key
     * (loadCachedSettings reads that row). The save runs on the io thread, before the main-thread
     * callback. summerTimeOpen is the state the switch shows after success.
     */
    private void sendCommand(String cmd, final boolean summerTimeOpen) {
        // The loading dialog appears before the request, and the view is handed to
        // NetworkSubscriber.
        mView.showLoadingDialog();
        registerSubscription("sendCmd", ApiClient.sendBaseCommand(cmd)
                .map(new ResponseCodeChecker<BaseCmdResponse>())
                .map(new Func1<BaseCmdResponse, BaseCmdResponse>() {
                    @Override
                    public BaseCmdResponse call(BaseCmdResponse response) {
                        // Values are stored as strings: the weight of the language sent and the
                        // zone index through String.valueOf, and the flag as "true" or "false".
                        // loadCachedSettings parses them back.
                        if (response.code == 200) {
                            DeviceConfigDao dao = new DeviceConfigDao();
                            DeviceConfig languageConfig = new DeviceConfig();
                            languageConfig.setDid(mView.getApp().getCurrentDevice().getDid());
                            languageConfig.setKey("KEY_LANGUAGE");
                            languageConfig.setValue(String.valueOf(languages.get(mView.getLanguageSpinner().getSelectedItemPosition()).weight));
                            dao.saveOrUpdate(languageConfig);
                            DeviceConfig timeZoneConfig = new DeviceConfig();
                            timeZoneConfig.setDid(mView.getApp().getCurrentDevice().getDid());
                            timeZoneConfig.setKey("KEY_TIMEZONE");
                            timeZoneConfig.setValue(String.valueOf(timeZoneIndex));
                            dao.saveOrUpdate(timeZoneConfig);
                            DeviceConfig summerTimeConfig = new DeviceConfig();
                            summerTimeConfig.setDid(mView.getApp().getCurrentDevice().getDid());
                            summerTimeConfig.setKey("KEY_SUMMERTIME_OPEN");
                            summerTimeConfig.setValue(String.valueOf(summerTimeOpen));
                            dao.saveOrUpdate(summerTimeConfig);
                        }
                        return response;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetworkSubscriber<BaseCmdResponse>(mView) {
                    @Override
                    public void onNext(BaseCmdResponse response) {
                        super.onNext(response);
                        LogHelper.info("---------" + response.code);
                        // In this callback a code other than 200 is only logged, and the switch
                        // keeps its current state.
                        if (response.code == 200) {
                            LogHelper.info("--------------------\u53d1\u9001\u8bed\u8a00\u65f6\u533a\u6210\u529f----------");
                            mView.showShortToast(R.string.send_successfully);
                            // This is where a touch on the summer-time switch finally changes it.
                            mView.getSummerTimeSwitch().setChecked(summerTimeOpen);
                        } else {
                            LogHelper.info("--------------------\u53d1\u9001\u8bed\u8a00\u65f6\u533a\u5931\u8d25----------");
                        }
                    }
                }));
    }

    /**
     * Send-button path, where the switch's current state decides the extra hour. Example:
     * gmtOffset -5.0 with the switch on sends -4.0 and saves summer time as open.
     */
    private void sendLanguageAndTimeZone() {
        LogHelper.info("----------send timezone and language to device--------------");
        int index = timeZoneIndex;
        if (index >= 0 && index < timeZones.size()) {
            float offset = timeZones.get(timeZoneIndex).gmtOffset;
            if (mView.getSummerTimeSwitch().isChecked()) {
                offset += 1.0F;
            }
            LogHelper.info("-------------value: " + offset);
            String cmd = CommandUrls.buildCommandD35(mView.getApp().getCurrentDevice().getDid(),
                    languages.get(mView.getLanguageSpinner().getSelectedItemPosition()).weight, offset);
            LogHelper.info("--------------------cmd: " + cmd);
            LogHelper.info("--------------------cmd: " + cmd);
            sendCommand(cmd, mView.getSummerTimeSwitch().isChecked());
            return;
        }
        mView.showShortToast(R.string.select_a_timezone_first);
    }

    @Override
    public void onItemChanged(int position, TimeZoneOption item) {
        // The list index, which is the same index that sendCommand saves under KEY_TIMEZONE.
        timeZoneIndex = position;
        LogHelper.info("----------selected position: " + position);
        LogHelper.info("----------selected timezone: " + item);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both adapters must exist before loadCachedSettings applies the cached selections to
        // them.
        initTimeZoneList();
        initLanguageSpinner();
        ViewClickUtils.setClickListener(mView.getSendButton(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendLanguageAndTimeZone();
            }
        });
        loadCachedSettings();
        // the switch only changes after the device has accepted the new setting
        ViewClickUtils.setTouchListener(mView.getSummerTimeSwitch(), new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the down event acts, so one tap sends once; returning true consumes every
                // event, including the rest of the gesture.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    onSummerTimeToggled();
                }
                return true;
            }
        });
    }
}
