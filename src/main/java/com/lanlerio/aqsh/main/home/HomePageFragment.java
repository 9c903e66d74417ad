/*
 * Drives the home screen for the currently selected device. It shows the latest position (time,
 * location source, battery level and address), a three-column grid and a vertical list of function
 * entries chosen by per-device checks, a night-mode icon and a confirmation dialog for unbinding.
 * onViewCreated fills both entry lists before building the adapters over them. Later rebuilds
 * clear and refill the same list objects and then notify the adapters. The presenter returned by
 * getAction pushes results back through showPosition, showSignal, showAlarms and showDeviceSwitch.
 * Taps from either adapter come back through onResults as a position plus a view id, and the
 * visible and resumed flags decide which presenter calls refreshState makes.
 */
package com.lanlerio.aqsh.main.home;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlerio.aqsh.activity.nightmode.TimeRangeFormatter;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.DevicePosition;
import com.lanlerio.aqsh.device.rules.DeviceModelRules;
import com.lanlerio.aqsh.events.DeviceListEvent;
import com.lanlerio.aqsh.callback2.TwoIntCallback;
import com.lanlerio.aqsh.main.MainActivity;
import com.lanlerio.aqsh.main.adapter.MainFuncAdapter;
import com.lanlerio.aqsh.main.adapter.OtherFuncAdapter;
import com.lanlerio.aqsh.main.device.AppControlItem;
import com.lanlerio.aqsh.main.device.AppStoreItem;
import com.lanlerio.aqsh.main.device.AppStoreItem2;
import com.lanlerio.aqsh.main.device.AutoJtItem;
import com.lanlerio.aqsh.main.device.ApnSetItem;
import com.lanlerio.aqsh.main.device.BabyContactsItem;
import com.lanlerio.aqsh.main.device.CallLogItem;
import com.lanlerio.aqsh.main.device.CallPhoneItem;
import com.lanlerio.aqsh.main.device.CloudAlbumItem;
import com.lanlerio.aqsh.main.device.CollectSmsItem;
import com.lanlerio.aqsh.main.device.DeviceFrItem;
import com.lanlerio.aqsh.main.device.DeviceMenuItem;
import com.lanlerio.aqsh.main.device.DialMarketItem;
import com.lanlerio.aqsh.main.device.DndItem;
import com.lanlerio.aqsh.main.device.DragReminderItem;
import com.lanlerio.aqsh.main.device.FactoryResetItem;
import com.lanlerio.aqsh.main.device.FallsItem;
import com.lanlerio.aqsh.main.device.FamilyMembersItem;
import com.lanlerio.aqsh.main.device.FindDeviceItem;
import com.lanlerio.aqsh.main.device.FriendsItem;
import com.lanlerio.aqsh.main.device.FunWpItem;
import com.lanlerio.aqsh.main.device.HealthItem;
import com.lanlerio.aqsh.main.device.LanguageItem;
import com.lanlerio.aqsh.main.device.LanguageTimezoneItem;
import com.lanlerio.aqsh.main.device.LbsItem;
import com.lanlerio.aqsh.main.device.LoveBonusItem;
import com.lanlerio.aqsh.main.device.LoveSportItem;
import com.lanlerio.aqsh.main.device.MessageCenterItem;
import com.lanlerio.aqsh.main.device.NewFriendsItem;
import com.lanlerio.aqsh.main.device.NewSportItem;
import com.lanlerio.aqsh.main.device.NightModeItem;
import com.lanlerio.aqsh.main.device.OnOffItem;
import com.lanlerio.aqsh.main.device.PhoneBookItem;
import com.lanlerio.aqsh.main.device.PositionChargeItem;
import com.lanlerio.aqsh.main.device.ProfileItem;
import com.lanlerio.aqsh.main.device.RemoteCameraItem;
import com.lanlerio.aqsh.main.device.RemoteOpenItem;
import com.lanlerio.aqsh.main.device.RemoteRecordItem;
import com.lanlerio.aqsh.main.device.RemoteShutdownItem;
import com.lanlerio.aqsh.main.device.RtosStoreItem;
import com.lanlerio.aqsh.main.device.ScheduleItem;
import com.lanlerio.aqsh.main.device.SecurityItem;
import com.lanlerio.aqsh.main.device.SedentaryRemindItem;
import com.lanlerio.aqsh.main.device.SetPbItem;
import com.lanlerio.aqsh.main.device.SmsRemindItem;
import com.lanlerio.aqsh.main.device.SosItem;
import com.lanlerio.aqsh.main.device.StudentInfoItem;
import com.lanlerio.aqsh.main.device.TempItem;
import com.lanlerio.aqsh.main.device.TimeRuleItem;
import com.lanlerio.aqsh.main.device.TimezoneItem;
import com.lanlerio.aqsh.main.device.ToggleSettingsItem;
import com.lanlerio.aqsh.main.device.UseLengthItem;
import com.lanlerio.aqsh.main.device.VideoChatItem;
import com.lanlerio.aqsh.main.device.VideoJhItem;
import com.lanlerio.aqsh.main.device.VoiceListenerItem;
import com.lanlerio.aqsh.main.device.VolumeControlItem;
import com.lanlerio.aqsh.main.device.WatchClockItem;
import com.lanlerio.aqsh.main.device.WechatItem;
import com.lanlerio.aqsh.main.device.WhitelistItem;
import com.lanlerio.aqsh.main.device.WifiItem;
import com.lanlerio.aqsh.main.device.WorkModeItem;
import com.lanlerio.aqsh.ui.common.core.BaseLazyFragment;
import com.lanlerio.aqsh.ui.common.dialog.AlertDialogBuilder;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.aqsh.utils.AppSettings;
import com.lanlerio.aqsh.utils.CoordinateUtils;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.aqsh.utils.NightModeDialog;
import com.lanlerio.aqsh.utils.ScreenUtils;
import com.lanlerio.common.bean.AlarmInfoItem;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.FindDeviceSwitchResponse.DeviceSwitchInfo;
import com.lanlerio.util.AppUtils;
import com.lanlerio.util.DateUtils2;
import com.lanlerio.util.log.LogHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 功能：主页界面
 */

public class HomePageFragment extends BaseLazyFragment<HomeView> implements HomeDeviceView, View.OnClickListener, TwoIntCallback {

    /**
     * deviceId.
     */
    private String deviceId;

    private RecyclerView mainFuncRecycler;
    /**
     * Holds the entries for the grid. It is final and is only cleared and refilled in place, so
     * its indexes line up with the positions that onResults receives for the grid's view id.
     */
    private final List<DeviceMenuItem> mainFuncItems = new ArrayList<>();
    /**
     * Despite its name, this holds the last value passed into showSignal and is used only to skip
     * repeated setMsgCount calls. It starts at 0, so a first signal of 0 is never forwarded to the
     * adapter.
     */
    private int selectedFuncIndex;
    private TextView addressText;
    private TextView timeText;
    private TextView locationTypeText;
    private TextView batteryText;
    private ImageView nightModeIcon;
    private RecyclerView otherFuncRecycler;
    private final List<DeviceMenuItem> otherFuncItems = new ArrayList<>();
    /**
     * Holds the last unread alarm total sent to the list adapter. It starts at 0, so an all-read
     * first result causes no adapter call.
     */
    private int unreadAlarmCount;
    /**
     * Switch info is keyed by the device id returned from getDid. ConcurrentHashMap rejects null
     * keys and values, so a switch info with a null id would throw on put.
     */
    private Map<String, DeviceSwitchInfo> deviceSwitchMap = new ConcurrentHashMap<>();

    /**
     * Created lazily on the first showNightModeImage call and reused after that.
     */
    private NightModeDialog nightModeImageLoader;

    /**
     * 最近的设备位置信息
     */
    private DevicePosition lastPosition;

    /**
     * refreshState treats the screen as visible only when this flag and visibleToUser are both
     * true.
     */
    private boolean resumed = false;
    private boolean visibleToUser;
    /**
     * Both adapters stay null until setupRecyclerViews runs. notifyAdapters and showSignal check
     * for null, but showAlarms and onResults dereference otherFuncAdapter without a check.
     */
    private MainFuncAdapter mainFuncAdapter = null;
    private OtherFuncAdapter otherFuncAdapter = null;

    /**
     * Caches the view references and the current device id. It dereferences getDevice() directly,
     * so a device must already be selected. The night-mode icon, the unbind label and the map info
     * block all route their taps to onClick.
     */
    @Override
    protected void initTitleBar(View view) {
        super.initTitleBar(view);
        Device device = getDevice();
        deviceId = device.did;
        mainFuncRecycler = (RecyclerView) view.findViewById(R.id.main_frag_recycler_device_func);
        otherFuncRecycler = (RecyclerView) view.findViewById(R.id.main_frag_recycler_device_other_func);
        addressText = (TextView) view.findViewById(R.id.main_frag_tv_detail_address);

        timeText = (TextView) view.findViewById(R.id.main_frag_tv_location_date);
        locationTypeText = (TextView) view.findViewById(R.id.main_frag_tv_device_location_type);
        batteryText = (TextView) view.findViewById(R.id.main_frag_tv_device_battery);
        nightModeIcon = (ImageView) view.findViewById(R.id.main_frag_iv_night_mode);
        nightModeIcon.setOnClickListener(this);
        view.findViewById(R.id.main_frag_tv_unbind_device).setOnClickListener(this);
        view.findViewById(R.id.main_frag_rl_map_info).setOnClickListener(this);
    }


    /**
     * When both visibility flags are set, it asks the presenter to show loading and the permission
     * tip, refresh the device list, and recompute the night icon without opening its image.
     * Otherwise it asks for openSettings and refreshAlarmList. Nothing happens while action is
     * null. It runs from onViewCreated, setResumed, setVisibleToUser and clearData.
     */
    private void refreshState() {
        boolean visible = visibleToUser && resumed;
        if(action != null) {
            if (visible) {
                action.showLoading();
                action.showPermissionTip();
                action.refreshDeviceList();
                updateNightModeIcon(false);
            } else {
                action.openSettings();
                action.refreshAlarmList();
            }
        }
    }

    /**
     * 重新构建功能列表.
     */
    private void rebuildFuncLists() {
        // Both lists are emptied first so repeated rebuilds, such as after a device switch, never
        // duplicate entries.
        mainFuncItems.clear();
        otherFuncItems.clear();
        // The device is read afresh on each rebuild, so the entries always reflect the device
        // selected at that moment.
        Device device = getDevice();

        // The grid can receive at most three entries, each gated by its own device check. If none
        // pass, the grid stays empty.
        if (DeviceStatusUtils.isTbSet(device)) {
            mainFuncItems.add(new PhoneBookItem(getContext()));
        }
        if (DeviceStatusUtils.isWlSupported(device)) {
            mainFuncItems.add(new WechatItem(getContext()));
        }
        if (DeviceStatusUtils.isMpEnabled(device)) {
            mainFuncItems.add(new CallPhoneItem(getContext()));
        }
        // This check takes the context rather than the device, so it does not depend on which
        // device is selected.
        if (AppUtils.isFzdwEnabled(getContext())) {
            otherFuncItems.add(new PositionChargeItem(getContext()));
        }
        if (DeviceStatusUtils.isJzEnabled(device)) {
            otherFuncItems.add(new SedentaryRemindItem(getContext()));
        }
        if (DeviceStatusUtils.hasVcValue(device)) {
            otherFuncItems.add(new VolumeControlItem(getContext()));
        }

        if (DeviceStatusUtils.isAtEnabled(device)) {
            otherFuncItems.add(new UseLengthItem(getContext()));
        }
        if (DeviceStatusUtils.isSiEnabled(device)) {
            otherFuncItems.add(new StudentInfoItem(getContext()));
        }
        if (DeviceStatusUtils.isAydEnabled(device)) {
            otherFuncItems.add(new LoveSportItem(getContext()));
        }
        if (DeviceStatusUtils.isUtEnabled(device)) {
            otherFuncItems.add(new AppStoreItem2(getContext()));
        }
        if (DeviceStatusUtils.isJgEnabled(device)) {
            otherFuncItems.add(new AppControlItem(getContext()));
        }
        if (DeviceStatusUtils.isBpTwo(device)) {
            otherFuncItems.add(new DialMarketItem(getContext()));
        }
        if (DeviceStatusUtils.supportsFunWp(device)) {
            otherFuncItems.add(new FunWpItem(getContext()));
        }
        if (DeviceStatusUtils.isJlEnabled(device)) {
            otherFuncItems.add(new CallLogItem(getContext()));
        }
        if (DeviceStatusUtils.hasTsSet(device)) {
            otherFuncItems.add(new TimeRuleItem(getContext()));
        }
        // These two entries are added for every device. Because entries are appended in a fixed
        // order, their positions shift with how many gated entries come before them.
        otherFuncItems.add(new FamilyMembersItem(getContext()));
        otherFuncItems.add(new MessageCenterItem(getContext()));
        // Unlike most checks here, this one is negated: the work mode entry is added unless the
        // device check reports it hidden.
        if(!DeviceStatusUtils.hidesWorkMode(device)) {
            otherFuncItems.add(new WorkModeItem(getContext()));
        }

        if (DeviceStatusUtils.hasSoMode(device)) {
            otherFuncItems.add(new SosItem(getContext()));
        }
        if (DeviceStatusUtils.hasRyCategory(device)) {
            otherFuncItems.add(new VideoChatItem(getContext()));
        }
        if (DeviceStatusUtils.supportsNewFriends(device)) {
            otherFuncItems.add(new NewFriendsItem(getContext()));
        }
        if (DeviceStatusUtils.isLrForModel(device)) {
            otherFuncItems.add(new LoveBonusItem(getContext()));
        }
        if (DeviceStatusUtils.isDentalModeActive(device)) {
            otherFuncItems.add(new DndItem(getContext()));
        }
        if (DeviceStatusUtils.isAcActiveForModel(device)) {
            otherFuncItems.add(new WatchClockItem(getContext()));
        }
        if (DeviceStatusUtils.isFdEnabled(device)) {
            otherFuncItems.add(new FindDeviceItem(getContext()));
        }
        if (DeviceStatusUtils.isMtEnabledAndLocaleOk(device)) {
            otherFuncItems.add(new VoiceListenerItem(getContext()));
        }
        if (DeviceStatusUtils.isOfEnabled(device)) {
            otherFuncItems.add(new OnOffItem(getContext()));
        }
        if (DeviceStatusUtils.isYjEnabled(device)) {
            otherFuncItems.add(new NightModeItem(getContext()));
        }
        if (DeviceStatusUtils.isMoSupported(device)) {
            otherFuncItems.add(new ProfileItem(getContext()));
        }
        if (DeviceStatusUtils.hasMeState(device)) {
            otherFuncItems.add(new SmsRemindItem(getContext()));
        }
        if (DeviceStatusUtils.hasAnyMode(device)) {
            otherFuncItems.add(new ToggleSettingsItem(getContext()));
        }
        if (DeviceStatusUtils.isWfEnabled(device)) {
            otherFuncItems.add(new WifiItem(getContext()));
        }
        if (DeviceStatusUtils.supportsHealth(device)) {
            otherFuncItems.add(new HealthItem(getContext()));
        }
        if (DeviceStatusUtils.supportsRemoteCamera(device)) {
            otherFuncItems.add(new RemoteCameraItem(getContext()));
        }
        if (DeviceStatusUtils.isPvOrDpEnabled(device)) {
            otherFuncItems.add(new CloudAlbumItem(getContext()));
        }
        if (DeviceStatusUtils.isBtOneOrTwo(device)) {
            otherFuncItems.add(new TempItem(getContext()));
        }
        if (DeviceStatusUtils.isRrEnabled(device)) {
            otherFuncItems.add(new RemoteRecordItem(getContext()));
        }
        if (DeviceStatusUtils.hasCsMode(device)) {
            otherFuncItems.add(new ScheduleItem(getContext()));
        }
        if (DeviceStatusUtils.isYdEnabled(device)) {
            otherFuncItems.add(new NewSportItem(getContext()));
        }
        if (DeviceStatusUtils.isDd_1_or_2(device)) {
            otherFuncItems.add(new DragReminderItem(getContext()));
        }
        if (DeviceStatusUtils.isAbSupported(device)) {
            otherFuncItems.add(new BabyContactsItem(getContext()));
        }
        if (DeviceStatusUtils.isPpEnabled(device)) {
            otherFuncItems.add(new FriendsItem(getContext()));
        }
        if (DeviceStatusUtils.isJxEnabled(device)) {
            otherFuncItems.add(new SecurityItem(getContext()));
        }
        if (DeviceStatusUtils.isSdEnabled(device)) {
            otherFuncItems.add(new FallsItem(getContext()));
        }

        if (DeviceStatusUtils.hasCtState(device)) {
            otherFuncItems.add(new CollectSmsItem(getContext()));
        }

        if (DeviceStatusUtils.isRpEnabled(device)) {
            otherFuncItems.add(new WhitelistItem(getContext()));
        }

        if (DeviceStatusUtils.isPbEnabled(device)) {
            otherFuncItems.add(new SetPbItem(getContext()));
        }
        if (DeviceStatusUtils.isFrEnabled(device)) {
            otherFuncItems.add(new DeviceFrItem(getContext()));
        }
        if (DeviceStatusUtils.isAaEnabled(device)) {
            otherFuncItems.add(new AutoJtItem(getContext()));
        }

        // For models in the NT family, no language entry is added at all. For other models,
        // isToEnabled adds both the timezone and the language-timezone entries, two in total, and
        // otherwise adds the single language entry.
        if (!DeviceModelRules.isNtFamily(device.model)) {
           if (DeviceStatusUtils.isToEnabled(device)) {
                otherFuncItems.add(new TimezoneItem(getContext()));
                otherFuncItems.add(new LanguageTimezoneItem(getContext()));
            } else {
                otherFuncItems.add(new LanguageItem(getContext()));
            }
        }
        if (DeviceStatusUtils.isLocaleModelAllowed(device)) {
            otherFuncItems.add(new ApnSetItem(getContext()));
        }
        if (DeviceStatusUtils.supportsAppStore(device)) {
            otherFuncItems.add(new AppStoreItem(getContext()));
        }
        if (DeviceStatusUtils.isRtEnabled(device)) {
            otherFuncItems.add(new RtosStoreItem(getContext()));
        }
        // The location-service entry is appended for every device, after the store entries and
        // before the reset and remote-power entries.
        otherFuncItems.add(new LbsItem(getContext()));


        if (DeviceStatusUtils.supportsFactoryReset(device)) {
            otherFuncItems.add(new FactoryResetItem(getContext()));
        }

        if (DeviceStatusUtils.supportsRemoteOpen(device)) {
            otherFuncItems.add(new RemoteOpenItem(getContext()));
        }

        if (DeviceStatusUtils.supportsRemoteShutdown(device)) {
            otherFuncItems.add(new RemoteShutdownItem(getContext()));
        }

        if (DeviceStatusUtils.hasVsCategoryOneToFive(device)) {
            otherFuncItems.add(new VideoJhItem(getContext()));
        }

    }

    /**
     * 保存上一次的位置信息.
     */
    private void saveLastLocation() {
        // Nothing is saved until at least one position has arrived. The two values are stored in
        // the order returned by getPositionCoords.
        if (lastPosition != null) {
            double[] coords = CoordinateUtils.getPositionCoords(getContext(), lastPosition);
            AppSettings.getInstance().setLastLocation(coords[0], coords[1]);
        }
    }


    /**
     * Called with true from dispatchVisible and with false from onInvisible. Each call re-runs
     * refreshState.
     */
    private void setResumed(boolean resumed) {
        this.resumed = resumed;
        refreshState();
    }

    private void setupRecyclerViews() {
        // The grid uses three columns, so six main entries would fill two rows.
        mainFuncRecycler.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mainFuncRecycler.setNestedScrollingEnabled(false);
        mainFuncAdapter = new MainFuncAdapter(getContext(), mainFuncItems);
        // Both adapters report taps to this fragment's onResults, and the view id passed along
        // tells the two lists apart.
        mainFuncAdapter.setClickListener(this);
        mainFuncRecycler.setAdapter(mainFuncAdapter);

        otherFuncRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        otherFuncRecycler.setNestedScrollingEnabled(false);
        otherFuncAdapter = new OtherFuncAdapter(getContext(), otherFuncItems);
        otherFuncAdapter.setClickListener(this);
        otherFuncRecycler.setAdapter(otherFuncAdapter);
    }

    /**
     * The first call builds the dialog anchored to the night icon. Later calls reuse it and pass
     * only the new phone value.
     */
    private void showNightModeImage(String phone) {
        if (nightModeImageLoader == null) {
            nightModeImageLoader = new NightModeDialog();
            nightModeImageLoader.showDialog(getContext(), nightModeIcon, phone);
        } else {
            nightModeImageLoader.showWithPhone(phone);
        }
    }

    private void openMainActivityDetail() {
        // Proceeds only when isWithinThrottle returns false, and only if the host activity is a
        // MainActivity. Otherwise the tap is ignored.
        if (!AppUtils.isWithinThrottle()) {
            FragmentActivity activity = getActivity();
            if (activity instanceof MainActivity) {
                MainActivity act = (MainActivity) activity;
                act.showMapTab();
            }
        }
    }

    /**
     * The null checks cover calls from hideEmptyView or clearData that can arrive before the
     * adapters exist.
     */
    private void notifyAdapters() {
        if (otherFuncAdapter != null) {
            otherFuncAdapter.notifyDataSetChanged();
        }
        if (mainFuncAdapter != null) {
            mainFuncAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Both calendars are reused on every position update and serve only to compare the position's
     * year with the current year.
     */
    private final Calendar positionCalendar = Calendar.getInstance();
    private final Calendar nowCalendar = Calendar.getInstance();

    private void updatePositionInfo(DevicePosition info) {
        Drawable batteryDrawable;
        if (info != null) {
            // The parsed position timestamp is shifted by addTimeZoneOffset before it is compared
            // or formatted.
            Date date = DateUtils2.addTimeZoneOffset(
                    DateUtils2.parseDateOrNow("yyyy-MM-dd HH:mm:ss", info.positiondate));
            nowCalendar.setTimeInMillis(System.currentTimeMillis());
            positionCalendar.setTimeInMillis(date.getTime());
            // A position from the current year shows month, day and time, for example "03-14
            // 08:05:00". A position from an earlier year gets the full pattern, for example
            // "2019-12-31 23:59:00".
            if (positionCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)) {
                timeText.setText(
                        getString(R.string.main_home_time_format, DateUtils2.formatDatePatternWithContext("MM-dd HH:mm:ss", date, AQSHApplication.getInstance())));
            } else {
                timeText.setText(
                        getString(R.string.main_home_time_format, DateUtils2.formatDatePatternWithContext("yyyy-MM-dd HH:mm:ss", date, AQSHApplication.getInstance())));
            }

            // Only data types 1, 2 and 3 set a label and color. Any other value leaves whatever
            // label and color the view already showed.
            switch (info.datatype) {
                case 1: // GPS
                    locationTypeText.setText(R.string.data_type_gps);
                    locationTypeText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.location_text_color_gps, getContext().getTheme()));
                    break;
                case 2: // 基站
                    locationTypeText.setText(R.string.data_type_base_station);
                    locationTypeText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.location_text_color_lbs, getContext().getTheme()));
                    break;
                case 3: // WiFi
                    locationTypeText.setText(R.string.data_type_wifi);
                    locationTypeText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.location_text_color_wifi, getContext().getTheme()));
                    break;
            }
            // Shows the battery as a whole-number percent, so 57 becomes "57%".
            batteryText.setText(String.format(Locale.getDefault(), "%1$d%%", info.battery));
            // The thresholds use strict greater-than. For example, 81 picks ic_battery_10, 80
            // picks ic_battery_8, 45 picks ic_battery_6, 10 picks ic_battery_1, and 0 or a
            // negative value picks ic_battery_0.
            if (info.battery > 80) {
                batteryDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_battery_10, getContext().getTheme());
            } else if (info.battery > 60) {
                batteryDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_battery_8, getContext().getTheme());
            } else if (info.battery > 40) {
                batteryDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_battery_6, getContext().getTheme());
            } else if (info.battery > 20) {
                batteryDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_battery_4, getContext().getTheme());
            } else if (info.battery > 10) {
                batteryDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_battery_2, getContext().getTheme());
            } else if (info.battery > 0) {
                batteryDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_battery_1, getContext().getTheme());
            } else {
                batteryDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_battery_0, getContext().getTheme());
            }
            // A null or empty address falls back to the empty-address tip.
            if (!TextUtils.isEmpty(info.devicePosition)) {
                addressText.setText(info.devicePosition);
            } else {
                addressText.setText(R.string.main_address_empty_tip);
            }
        } else {
            // With no position, the time and source are cleared and a fixed 70% with ic_battery_3
            // is shown as a placeholder.
            timeText.setText(null);
            locationTypeText.setText(null);
            batteryText.setText(String.format(Locale.getDefault(), "%1$d%%", 70));
            batteryDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_battery_3, getContext().getTheme());
            addressText.setText(R.string.main_address_empty_tip);
        }
        // setCompoundDrawables draws using the drawable's current bounds, so the bounds are set
        // first from its minimum size. The icon is placed left of the text with 5dp of padding.
        if (batteryDrawable != null) {
            batteryDrawable.setBounds(0, 0, batteryDrawable.getMinimumWidth(), batteryDrawable.getMinimumHeight());
            batteryText.setCompoundDrawables(batteryDrawable, null, null, null);
            batteryText.setCompoundDrawablePadding(ScreenUtils.dpToPx(getContext(), 5.0F));
        }
    }

    private void refreshNightModeIcon() {
        updateNightModeIcon(true);
    }

    /**
     * The icon can show only when the night-mode check passes and the current time falls in the
     * range built from YJ_TIME. Within that, && binds tighter than ||, so type 10 needs status 1
     * while type 0 shows with any status. For example, type 10 with status 0 hides the icon. If no
     * switch info is cached for this device, the presenter is asked to startLocating and the
     * icon's visibility is left as it was. The image opens only when isShowImage is true.
     */
    private void updateNightModeIcon(boolean isShowImage) {
        Device device = getDevice();
        if (DeviceStatusUtils.isYjEnabled(device)
                && DateUtils2.isInTimeRange(TimeRangeFormatter.formatTimeRange(device.YJ_TIME))) {
            DeviceSwitchInfo nmInfo = deviceSwitchMap.get(device.did);
            if (nmInfo != null) {
                if (nmInfo.getType() == 10 && nmInfo.getStatus() == 1 || nmInfo.getType() == 0) {
                    if (isShowImage) {
                        showNightModeImage(nmInfo.getPhone());
                    }
                    nightModeIcon.setVisibility(View.VISIBLE);
                } else {
                    nightModeIcon.setVisibility(View.GONE);
                }
            } else {
                action.startLocating();
            }
        } else {
            nightModeIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void showPosition(DevicePosition info) {
        // Keeps the position, which may be null, for saveLastLocation when the view is destroyed.
        lastPosition = info;
        updatePositionInfo(info);
    }

    @Override
    public void showSignal(int signal) {
        // The value goes to the grid adapter only when it differs from the last one forwarded.
        // Before the adapter exists, the value is dropped and not remembered.
        LogHelper.info("微聊查询结果：" + signal);
        if (mainFuncAdapter != null) {
            if (selectedFuncIndex != signal) {
                mainFuncAdapter.setMsgCount(signal);
                selectedFuncIndex = signal;
            }
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.frag_main_home;
    }

    private void initExtras() {
    }


    /**
     * The lists must be filled before setupRecyclerViews hands them to the adapters. refreshState
     * runs last so its presenter calls see a built screen.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initExtras();
        rebuildFuncLists();
        setupRecyclerViews();
        refreshState();
    }

    /**
     * Rebuilds both lists for the current device and tells the adapters to redraw.
     */
    @Override
    public void hideEmptyView() {
        rebuildFuncLists();
        notifyAdapters();
    }

    /**
     * Issues a fixed sequence of presenter requests: hide loading, battery, data refresh, then the
     * two switch calls.
     */
    @Override
    public void onFirstVisible() {
        super.onFirstVisible();
        action.hideLoading();
        action.updateBattery();
        action.refreshData();
        action.openDeviceSwitch();
        action.toggleSwitch();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        setResumed(false);
    }

    /**
     * Replaces any earlier info for the same device id, then re-evaluates the icon with its image
     * allowed to open.
     */
    @Override
    public void showDeviceSwitch(DeviceSwitchInfo switchInfo) {
        deviceSwitchMap.put(switchInfo.getDid(), switchInfo);
        refreshNightModeIcon();
    }

    @Override
    public void dispatchVisible() {
        super.dispatchVisible();
        setResumed(true);
    }

    /**
     * Each call creates a new presenter bound to this fragment.
     */
    @Override
    public HomeView getAction() {
        return new DeviceHomePresenter(this);
    }

    /**
     * Recomputes the combined visibility immediately, so callers may set it at any time after the
     * view exists.
     */
    public void setVisibleToUser(boolean isVisibleToUser) {
        this.visibleToUser = isVisibleToUser;
        refreshState();
    }

    /**
     * Runs when the selected device changes. It rebuilds the entries, refreshes the icon with its
     * image allowed, re-runs refreshState and hides loading. When several devices are bound, it
     * broadcasts a list update that contains only the current device.
     */
    @Override
    public void clearData() {
        LogHelper.info("主页监听到设备更新-切换");

        rebuildFuncLists();
        notifyAdapters();
        refreshNightModeIcon();
        refreshState();
        action.hideLoading();
        if (AppHelper.hasManyDevices()) {
            LogHelper.info("主页监听到 更新宝贝资料");
            List<Device> deviceList = new ArrayList<>();
            deviceList.add(getDevice());
            DeviceListEvent.sendDeviceListUpdate(deviceList);
        }
    }

    @Override
    public void onClick(View v) {
        // The unbind message combines the confirmation text, the device nickname and its id. The
        // positive button is given this fragment as its listener, and the negative button is given
        // none.
        switch (v.getId()) {
            case R.id.btn_pos:
                action.updateAvatar();
                break;
            case R.id.main_frag_rl_map_info:
                openMainActivityDetail();
                break;
            case R.id.main_frag_tv_unbind_device:
                Device device = getDevice();
                String deviceName = device.getNickname();
                String unbindTip = getString(R.string.main_unbind_device_tip_format,
                        getString(R.string.device_list_sure_to_delete_device),
                        deviceName, device.getDid());
                new AlertDialogBuilder(getContext()).build()
                        .setTitle(R.string.delete_device)
                        .setMessageSingleLine(false)
                        .setMessage(unbindTip)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ok, this)
                        .show();
                break;
            case R.id.main_frag_iv_night_mode:
                refreshNightModeIcon();
                break;
        }
    }

    /**
     * Empties the list entries, the switch cache and HomeDataCache, and unsubscribes each grid
     * entry. The last position is saved after that, so it is still available from lastPosition.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        otherFuncItems.clear();
        deviceSwitchMap.clear();
        HomeDataCache.getInstance().clear();
        for (DeviceMenuItem menuItem : mainFuncItems) {
            menuItem.unsubscribeAll();
        }
        saveLastLocation();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * Sums the unread field over every alarm, so unread counts of 2 and 3 give 5, and an empty
     * list gives 0. The list adapter is updated only when the total changes.
     */
    @Override
    public void showAlarms(List<AlarmInfoItem> alarms) {
        int total = 0;
        for (AlarmInfoItem alarmInfo : alarms) {
            total += alarmInfo.unread;
        }
        LogHelper.info("abc 报警消息未读数量perUnReadAlarmInfoCount:" + unreadAlarmCount + ",unReadAlarmInfoCount" + total);

        if (unreadAlarmCount != total) {
            unreadAlarmCount = total;
            otherFuncAdapter.setMsgCount(total);
        }
    }

    /**
     * Updates the status of the cached switch info for the app's current device in place. The icon
     * is not redrawn until the next refresh, and nothing happens if no info is cached.
     */
    @Override
    public void showOnlineStatus(int status) {
        Device device = getApp().getCurrentDevice();
        DeviceSwitchInfo switchInfo = deviceSwitchMap.get(device.did);
        if (switchInfo != null) {
            switchInfo.setStatus(status);
        }
    }

    /**
     * Taps that isRapidRepeat rejects are dropped. The view id selects the list, and the bounds
     * checks discard positions that a rebuild has made invalid. Tapping a list entry whose
     * priority is 2 resets the list's count to 0 before running that entry's onClick.
     */
    @Override
    public void onResults(int position, int viewId) {
        if (AppHelper.isRapidRepeat()) {
            return;
        }
        if (viewId == R.id.main_frag_rl_device_func) {
            if (position >= 0 && position < mainFuncItems.size()) {
                DeviceMenuItem menuItem = mainFuncItems.get(position);
                menuItem.onClick();
            }
        } else if (viewId == R.id.main_frag_rl_other_func) {
            if (position >= 0 && position < otherFuncItems.size()) {
                DeviceMenuItem menuItem = otherFuncItems.get(position);
                if (menuItem.getPriority() == 2) {
                    otherFuncAdapter.setMsgCount(0);
                }
                menuItem.onClick();
            }
        }
    }
}
