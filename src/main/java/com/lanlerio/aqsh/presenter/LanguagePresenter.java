/*
 * Lets the user pick a language for the current device and send it to that device. onCreate builds
 * the list from LanguageOptions.secondaryLanguages, narrowed and ordered by the device's LG value,
 * and binds it to the RecyclerView. It then restores the last saved choice from the local
 * DeviceConfig cache. Adapter taps update selectedPosition, and onSaveClicked sends a command
 * carrying that entry's weight. On a 200 reply the weight is cached under KEY_LANGUAGE, which the
 * next onCreate reads back.
 */
package com.lanlerio.aqsh.presenter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlerio.aqsh.adapter.LanguageSelectionAdapter;
import com.lanlerio.aqsh.adapter.OnAdClickListener;
import com.lanlerio.aqsh.core.language.LanguageEntry;
import com.lanlerio.aqsh.data.dao.DeviceConfigDao;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.DeviceConfig;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.data.subscriber.ResponseCodeChecker;
import com.lanlerio.aqsh.device.rules.LanguageOptions;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.ui.fun.course_new.BaseItemDecoration;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.aqsh.utils.ParseUtils;
import com.lanlerio.aqsh.view.timezone.VoiceActionView;
import com.lanlerio.aqsh.view.timezone.VoiceListView;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseCmdResponse;
import com.lanlerio.util.log.LogHelper;
import app.api.ApiClient;
import app.command.CommandUrls;

import java.util.ArrayList;
import java.util.Iterator;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LanguagePresenter extends BaseAction<VoiceListView> implements VoiceActionView, OnAdClickListener {

    /**
     * Entries shown in the list. The adapter receives this same instance, so the list is refilled
     * in place with clear and add rather than replaced.
     */
    private final ArrayList<LanguageEntry> languageList = new ArrayList<>(9);
    // 显示语言列表的适配器
    private LanguageSelectionAdapter languageAdapter;
    // 选中要设置的语言
    private int selectedPosition;

    public LanguagePresenter(VoiceListView view) {
        super(view);
    }

    /**
     * Linear search that returns the index of the first entry with this weight, or -1 when none
     * matches; a -1 here later fails the range check in onSaveClicked.
     */
    private int findLanguagePosition(int weight) {
        for (int i=0; i<languageList.size(); i++) {
            LanguageEntry lang = languageList.get(i);
            if (lang.weight == weight) {
                return i;
            }
        }
        return -1;
    }

    private void loadLanguageList() {
        languageList.clear();

        // 取出目前支持的语言列表
        ArrayList<LanguageEntry> tmpLanguages = new ArrayList<>();
        // Works on a copy, so the iterator removals below leave LanguageOptions.secondaryLanguages
        // untouched.
        tmpLanguages.addAll(LanguageOptions.secondaryLanguages);

        Device device = mView.getApp().getCurrentDevice();
        if (DeviceStatusUtils.hasLgValue(device)) {
            // 设备带有语言列表
            String[] values = device.LG.split("\\+");

            // 顺着这些值来过滤
            for(String v : values) {
                // For each '+'-separated value in turn, matching entries are moved from the copy
                // into languageList, so the result follows the LG order and skips values with no
                // supported entry; for example LG "3+1+3" yields the weight-3 entry, then the
                // weight-1 entry, and the repeated 3 finds nothing because that entry was already
                // removed.
                Iterator<LanguageEntry> iterator = tmpLanguages.iterator();
                while (iterator.hasNext()) {
                    LanguageEntry lang = iterator.next();

                    if (lang.weight == ParseUtils.parseIntOrZeroSafe(v)) {
                        languageList.add(lang);
                        iterator.remove();
                    }
                }
            }
        } else {
            // 直接全部设置
            languageList.addAll(tmpLanguages);
        }

        // Each call adds one more divider decoration to the same RecyclerView; onCreate calls this
        // once.
        RecyclerView view = mView.getRecyclerView();
        view.setLayoutManager(new LinearLayoutManager(mView.getContext(), RecyclerView.VERTICAL, false));
        view.addItemDecoration(new BaseItemDecoration(mView.getContext(), R.drawable.item_divider_grey));
        LanguageSelectionAdapter adapter = new LanguageSelectionAdapter(mView.getContext(), languageList, this);
        // The adapter gets this presenter as its click listener, which is how onAdClick receives
        // taps. languageAdapter must be assigned here before the cache lookup in onCreate uses it.
        view.setAdapter(languageAdapter = adapter);
    }

    /**
     * The map step sits before observeOn, so it is not moved to the main thread, and it persists
     * the weight before the subscriber shows the success toast.
     */
    private void sendLanguageCommand(String cmd, byte weight) {
        mView.showLoadingDialog(R.string.send_tip);

        registerSubscription("sendCmd", ApiClient.sendBaseCommand(cmd)
                .map(new ResponseCodeChecker<>())
                .map(new Func1<BaseCmdResponse, BaseCmdResponse>() {
                    @Override
                    public BaseCmdResponse call(BaseCmdResponse response) {
                        // Only a 200 reply is cached. The weight is stored as decimal text, e.g.
                        // weight 5 becomes "5" under KEY_LANGUAGE for the current device's did,
                        // and onCreate parses it back.
                        if (response.code == 200) {
                            DeviceConfigDao configDao = new DeviceConfigDao();

                            DeviceConfig config = new DeviceConfig();
                            config.setDid(mView.getApp().getCurrentDevice().getDid());
                            config.setKey("KEY_LANGUAGE");
                            config.setValue(String.valueOf(weight));
                            configDao.saveOrUpdate(config);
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

                        // Any other code is only logged, and the dialog-free path gives the user
                        // no toast.
                        if (baseCmdResponse.code == 200) {
                            LogHelper.print("--------------------发送语言时区成功----------");
                            mView.showShortToast(R.string.send_success);
                        } else {
                            LogHelper.print("--------------------发送语言时区失败----------");
                        }
                    }
                }));
    }

    //----------------------------------------------------------------------------------------------
    //  从列表里面选中要添加的语言
    //----------------------------------------------------------------------------------------------

    @Override
    public void onAdClick(int position) {
        // Only records the tapped row; nothing is sent until save. The field starts at 0 by Java
        // default, so with a non-empty list and no tap or cache hit, save uses the first entry.
        selectedPosition = position;
    }

    //---------------------------------------------------------------------------------------------
    //  按下 save 触发的操作
    //---------------------------------------------------------------------------------------------

    @Override
    public void onSaveClicked() {
        LogHelper.print("----------send timezone and language to device--------------");

        // Rejects the -1 that findLanguagePosition returns for an unknown cached weight, and any
        // index when the list is empty.
        if (selectedPosition < 0 || selectedPosition >= languageList.size()) {
            mView.showShortToast(R.string.select_a_lang_first);
            return;
        }

        byte langWeight = languageList.get(selectedPosition).weight;
        // The command carries the entry's weight rather than its list index, so the value stays
        // meaningful however LG filters or orders the list.
        String cmd = CommandUrls.buildCommandD154(mView.getApp().getCurrentDevice().getDid(), langWeight);
        LogHelper.print("--------------------cmd: " + cmd);

        LogHelper.print("--------------------cmd: " + cmd);

        sendLanguageCommand(cmd, langWeight);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        loadLanguageList();

        // Runs after loadLanguageList so languageAdapter is set when onNext fires. Observable.just
        // reads the current device on the calling thread; the DAO lookup in map runs on the io
        // scheduler.
        registerSubscription("initCacheValue", Observable.just(mView.getApp().getCurrentDevice())
                .map(d -> {
                    // 读取本地缓存的语言
                    DeviceConfigDao configDao = new DeviceConfigDao();
                    return configDao.getByDidAndKey(d.getDid(), "KEY_LANGUAGE");
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<DeviceConfig>() {
                    @Override
                    public void onNext(DeviceConfig deviceConfig) {
                        super.onNext(deviceConfig);

                        // With no cached entry, the selection is left as it was.
                        if (deviceConfig != null) {
                            int weight = ParseUtils.parseIntOrDefault(deviceConfig.getValue(), -1);

                            // If the cached weight is not in the filtered list, the position
                            // becomes -1 and is passed to the adapter unchanged.
                            selectedPosition = findLanguagePosition(weight);
                            languageAdapter.setSelectedPosition(selectedPosition);
                        }
                    }
                }));
    }
}
