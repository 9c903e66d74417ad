/*
 * SettingItem holds one entry of a device settings or function menu: an id, a drawable resource
 * for icon and iconOld, a string resource for label, and an optional data string. The static
 * getInstance creates a blank item with the no-argument constructor, stores the requested id, and
 * fills the resources from a switch on that id. Callers may then call adjustResource, which
 * replaces only icon based on a device check. The int and byte constants share one id space that
 * the switch matches against. Ids without a case come back with zero resources.
 */
package com.lanlerio.aqsh.ui.model;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.dawoodwatches.R;

/**
 * Item of setting list.
 */
public class SettingItem {
    /**
     * menu IDs.
     */
    public static final int ITEM_ID_SOS = 0;
    /**
     * Every constant used as a case label in getInstance must differ from every other one, because
     * Java rejects duplicate case labels at compile time; this holds across both the int and the
     * byte constants.
     */
    public static final int ITEM_ID_VOICE = 1;
    public static final int ITEM_ID_WORK = 2;
    public static final int ITEM_ID_DND = 3;
    public static final int ITEM_ID_SMS = 4;
    public static final int ITEM_ID_PHONE = 5;
    public static final int ITEM_ID_WHITE = 6;
    public static final int ITEM_ID_PUSH = 7;
    public static final int ITEM_ID_PROFILE = 8;
    public static final int ITEM_ID_REMOTE_SHUTDOWN = 9;
    /**
     * getInstance has no case for 10, and none for 12, 18 through 22, 37, 61, 64 or the negative
     * ids either, so items built from these keep icon, iconOld and label at 0 and data at null.
     */
    public static final int ITEM_ID_RESTORE_DEFAULT = 10;
    public static final int ITEM_ID_FRIENDS = 11;
    public static final int ITEM_ID_SPEECH = 12;
    public static final int ITEM_ID_CLOCK = 13;
    public static final int ITEM_ID_TIMEZONE = 14;
    /**
     * Ids 0 through 14 run in order, 15 is not assigned, and the numbering resumes here at 16.
     */
    public static final int ITEM_ID_LBS_PUSH = 16;
    public static final int ITEM_ID_DRAG = 17;
    public static final int ITEM_ID_DEVICE_LIST = 18;
    public static final int ITEM_ID_MODIFY_PWD = 19;
    public static final int ITEM_ID_ABOUT = 20;
    public static final int ITEM_ID_ALARMINFO = 21;
    public static final int ITEM_ID_FIND = 22;
    public static final int ITEM_ID_FALLS = 23;
    public static final int ITEM_ID_APN = 24;
    public static final int ITEM_ID_SWITCH = 25;
    /**
     * Some ids are declared as byte and others as int. A byte constant widens to int when it is
     * used as a case label or compared with the int id field, so it behaves like any other id
     * here. Any new byte constant must still fit in -128 to 127; for example, 47 fits.
     */
    public static final byte ITEM_ID_LG = 47;

    public static final byte ITEM_ID_REMOTE_CAMERA = 49;
    /**
     * In getInstance, 48 gets icon_timezone_set and timezone_selection, while ITEM_ID_TIMEZONE
     * (14) gets icon_langauge_set and language_timezone. The two entries therefore differ in both
     * icon and text.
     */
    public static final byte ITEM_ID_TIMEZONE_ONLY = 48;//语言和时区分开
    public static final byte ITEM_ID_LANGUAGE_TIME_ZONE = 37;
    public static final byte ITEM_ID_PET_LAMP = 34;
    public static final int ITEM_CANCEL_ACCOUNT = 65;// 注销账号
    public static final  byte ITEM_ID_REMOTE_RECORD = 35; // 远程录音
    public static final  byte ITEM_ID_FAMILY_MEMBERS = 59; // 亲友
    public static final  byte ITEM_ID_FACTORY_DEFAULT = 38;//出厂设置
    public static final byte ITEM_ID_JXSH = 40;
    /**
     * Negative values sit outside the non-negative range used by the other ids, so they cannot
     * collide with them.
     */
    public static final int ITEM_ID_LOGIN_OUT = -2;//退出登录
    public static final int ITEM_ID_REFREE = -3;//推荐好友
    public static final byte ITEM_ID_ON_OFF = 46;//开关机设置
    public static final int ITEM_ID_WIFI = 60;
    public static final int ITEM_ID_VIDEO_CHAT = 61;
    public static final int ITEM_ID_DEVICE_COLLECT_SMS = 62;//刷短信
    public static final int ITEM_ID_CLOUD_ALBUM = 76;//CLOUD_ALBUM 云相册
    public static final byte ITEM_ID_CACHE_CMD = 58;//缓存指令
    public static final int ITEM_ID_WHITELIST = 64;//白名单
    /**
     * In getInstance this shares the label remote_record with ITEM_ID_REMOTE_RECORD (35) but uses
     * app_icon_remote_record as its drawable. The two entries show the same text with different
     * icons.
     */
    public static final  byte ITEM_ID_REMOTE_RECORD_AQSH = 52; // 远程录音
    /**
     * Value 50 maps to home_device_ic_factory_default and factory_default1, while
     * ITEM_ID_FACTORY_DEFAULT (38) maps to icon_factory_default and factory_default.
     */
    public static final byte ITEM_ID_FACTORY_DEFAULT1 = 50;//出厂设置
    public static final  byte ITEM_ID_NIGHT_MODE = 53;//夜间模式
    public static final  int ITEM_ID_REMOTE_OPEN = 51;
    public static final  byte ITEM_ID_VIDEO_JH = 70;
    public static final  int ITEM_ID_DEVICE_INFO = 71;
    public static final  int ITEM_ID_DEVICE_FR = 72;
    public static final  int ITEM_ID_DEVICE_AA = 73;
    public static final  int ITEM_ID_DEVICE_YD = 74;
    public static final  int ITEM_APP_STORE = 68;
    /**
     * Value 75 maps to device_app_store_icon_2 and app_store2, distinct from ITEM_APP_STORE (68),
     * which uses main_icon_device_app_store and act_app_store_title.
     */
    public static final  int ITEM_APP_RTOS_STORE = 75;
    public static final  byte MENU_ITEM_POSITION_CHARGE = 69;
    public static final int ITEM_TEMPERATURE = 66;//体表温度
    public static final byte MENU_ITEM_REMOVE_ADV = 54; //购买去广告
    public static final int ITEM_TOUCHDATING =67;//真人恋爱
    public static final int ITEM_NULL =-1;//空闲

    /**
     * Ids 77 through 90 are consecutive, and each of them has its own case in getInstance.
     */
    public static final int ITEM_ID_TS =77;
    public static final int ITEM_ID_WP =78;
    public static final int ITEM_ID_JL =79;//通话记录
    public static final int ITEM_ID_RTOS_BP =80;//表盘
    public static final int ITEM_ID_JG =81;//app管控
    public static final int ITEM_ID_SI =82;//学员信息
    public static final int ITEM_ID_AYD =83;//爱运动
    public static final int ITEM_ID_UT =84;
    public static final int ITEM_ID_AT =85;//使用时长
    public static final int ITEM_ID_VC =86;//音量控制
    public static final int ITEM_ID_JZ =87;//久坐提醒
    public static final int ITEM_ID_KCB =88;//课程表
    public static final int ITEM_ID_JJLD =89;
    public static final int ITEM_ID_XX =90;//消息中心

    /**
     * Image resource identifier.
     */
    public int icon;
    /**
     * Second drawable id kept beside icon. getInstance sets it equal to icon for every id except
     * ITEM_ID_DRAG. adjustResource never changes it, so it keeps the value from getInstance after
     * icon is replaced.
     */
    public int iconOld;

    /**
     * String resource identifier.
     */
    public int label;
    /**
     * Optional extra text. getInstance leaves it null for every id except ITEM_ID_VOICE, where it
     * becomes the empty string, so readers must handle both null and empty.
     */
    public String data;
    /**
     * One of the ITEM_ or MENU_ITEM_ ids above. getInstance stores its argument here even when no
     * case matches, so an unknown id is kept while the resource fields stay 0.
     */
    public int id;

    /**
     * Sets four fields directly without going through the switch in getInstance. iconOld is not
     * assigned and stays 0, so an item made here reports 0 for iconOld even when icon holds a
     * drawable.
     */
    public SettingItem(int id, int icon, int label, String data) {
        this.id = id;
        this.icon = icon;
        this.label = label;
        this.data = data;
    }

    /**
     * Builds an item whose resources come from the table in the switch. For example,
     * getInstance(ITEM_ID_CLOCK), which is 13, yields icon and iconOld main_icon_device_clock,
     * label alarm_clock and data null. An id with no case falls to default, which assigns nothing,
     * so icon, iconOld and label stay 0, the value Android uses for no resource.
     */
    public static SettingItem getInstance(int id) {
        // The no-argument constructor starts every field at its Java default, so any field a case
        // does not assign stays 0 or null.
        SettingItem item = new SettingItem();
        item.id = id;
        switch (id) {
            case ITEM_ID_SOS:
                item.icon = R.drawable.main_icon_device_sos;
                item.iconOld = R.drawable.main_icon_device_sos;
                item.label = R.string.sos_family;
                item.data = null;
                break;

            case ITEM_ID_VOICE:
                item.icon = R.drawable.main_icon_device_monitor;
                item.iconOld = R.drawable.main_icon_device_monitor;
                item.label = R.string.setting_monitor;
                // This is the only case that sets data to an empty string instead of null.
                item.data = "";
                break;

            case ITEM_ID_WORK:
                item.icon = R.drawable.main_icon_device_workmode;
                item.iconOld = R.drawable.main_icon_device_workmode;
                item.label = R.string.workmode;
                item.data = null;
                break;

            case ITEM_ID_DND:
                item.icon = R.drawable.main_icon_device_dnd;
                item.iconOld = R.drawable.main_icon_device_dnd;
                item.label = R.string.dnd;
                item.data = null;
                break;

            case ITEM_ID_SMS:
                item.icon = R.drawable.main_icon_device_sms_notify;
                item.iconOld = R.drawable.main_icon_device_sms_notify;
                item.label = R.string.sms_alart;
                item.data = null;
                break;

            case ITEM_ID_PHONE:
                item.icon = R.drawable.main_icon_device_telephone_box;
                item.iconOld = R.drawable.main_icon_device_telephone_box;
                item.label = R.string.phone_book;
                item.data = null;
                break;

            case ITEM_ID_WHITE:
                item.icon = R.drawable.main_icon_device_white;
                item.iconOld = R.drawable.main_icon_device_white;
                item.label = R.string.baby_contacts;
                item.data = null;
                break;

            case ITEM_ID_PUSH:
                // ITEM_ID_PUSH and ITEM_ID_SWITCH use the same drawable, main_icon_device_switch,
                // and differ only by label (push_switch versus toggle_settings).
                item.icon = R.drawable.main_icon_device_switch;
                item.iconOld = R.drawable.main_icon_device_switch;
                item.label = R.string.push_switch;
                item.data = null;
                break;

            case ITEM_ID_PROFILE:
                item.icon = R.drawable.main_icon_device_profile;
                item.iconOld = R.drawable.main_icon_device_profile;
                item.label = R.string.setting_profile;
                item.data = null;
                break;

            case ITEM_ID_REMOTE_SHUTDOWN:
                item.icon = R.drawable.main_icon_device_remote_shutdown;
                item.iconOld = R.drawable.main_icon_device_remote_shutdown;
                item.label = R.string.remote_shutdown;
                item.data = null;
                break;
            case ITEM_ID_FRIENDS:
                item.icon = R.drawable.main_icon_device_friends;
                item.iconOld = R.drawable.main_icon_device_friends;
                item.label = R.string.touch_friends;
                item.data = null;
                break;

            case ITEM_ID_CLOCK:
                item.icon = R.drawable.main_icon_device_clock;
                item.iconOld = R.drawable.main_icon_device_clock;
                item.label = R.string.alarm_clock;
                item.data = null;
                break;

            case ITEM_ID_TIMEZONE:
                // This shares icon_langauge_set with ITEM_ID_LG, so only the label
                // language_timezone tells this entry apart from the language-only one.
                item.icon = R.drawable.icon_langauge_set;
                item.iconOld = R.drawable.icon_langauge_set;
                item.label = R.string.language_timezone;
                item.data = null;
                break;
            case ITEM_ID_LBS_PUSH:
                item.icon = R.drawable.main_icon_home_device_location;
                item.iconOld = R.drawable.main_icon_home_device_location;
                item.label = R.string.lbs_title;
                item.data = null;
                break;
            case ITEM_ID_DRAG:
                item.icon = R.drawable.main_icon_device_takepills;
                // This is the only case where iconOld differs from icon: icon becomes
                // main_icon_device_takepills while iconOld becomes ic_drag.
                item.iconOld = R.drawable.ic_drag;
                item.label = R.string.drag_reminder;
                item.data = null;
                break;
            case ITEM_ID_PET_LAMP:
                item.icon = R.drawable.icon_pet_lamp;
                item.iconOld = R.drawable.icon_pet_lamp;
                item.label = R.string.pet_lamp;
                item.data = null;
                break;
            //远程录音
            case ITEM_ID_REMOTE_RECORD:
                item.icon = R.drawable.icon_remote_record;
                item.iconOld = R.drawable.icon_remote_record;
                item.label = R.string.remote_record;
                item.data = null;
                break;
            // MENU_ITEM_REMOVE_ADV is a byte with value 54; it matches here because the constant
            // widens to int like the other labels.
            case MENU_ITEM_REMOVE_ADV:
                item.icon = R.drawable.ic_my_remove_adv;
                item.iconOld = R.drawable.ic_my_remove_adv;
                item.label = R.string.buy_member_remove_adv;
                item.data = null;
                break;
            case ITEM_TOUCHDATING:
                item.icon = R.drawable.home_device_ic_newfriends;
                item.iconOld = R.drawable.home_device_ic_newfriends;
                item.label = R.string.touch_friends_new;
                item.data = null;
                break;
            case ITEM_ID_FALLS:
                item.icon = R.drawable.main_icon_device_falls;
                item.iconOld = R.drawable.main_icon_device_falls;
                item.label = R.string.remind_falls_heart;
                item.data = null;
                break;
            case ITEM_ID_LG:
                // This uses the same drawable as ITEM_ID_TIMEZONE but the label
                // language_selection, so the icon alone does not tell the two apart.
                item.icon = R.drawable.icon_langauge_set;
                item.iconOld = R.drawable.icon_langauge_set;
                item.label = R.string.language_selection;
                item.data = null;
                break;
            case ITEM_ID_APN:
                item.icon = R.drawable.icon_apn_set;
                item.iconOld = R.drawable.icon_apn_set;
                item.label = R.string.apn_set_title;
                item.data = null;
                break;
            case ITEM_ID_SWITCH:
                item.icon = R.drawable.main_icon_device_switch;
                item.iconOld = R.drawable.main_icon_device_switch;
                item.label = R.string.toggle_settings;
                item.data = null;
                break;
            // Text matches ITEM_ID_REMOTE_RECORD; only the drawable differs,
            // app_icon_remote_record instead of icon_remote_record.
            case ITEM_ID_REMOTE_RECORD_AQSH:
                item.icon = R.drawable.app_icon_remote_record;
                item.iconOld = R.drawable.app_icon_remote_record;
                item.label = R.string.remote_record;
                item.data = null;
                break;
            case ITEM_ID_TIMEZONE_ONLY:
                item.icon = R.drawable.icon_timezone_set;
                item.iconOld = R.drawable.icon_timezone_set;
                item.label = R.string.timezone_selection;
                item.data = null;
                break;
            case ITEM_CANCEL_ACCOUNT:
                item.icon = R.drawable.cancel_acc_icon;
                item.iconOld = R.drawable.cancel_acc_icon;
                item.label = R.string.question_cancellation_account;
                item.data = null;
                break;
            case ITEM_ID_FAMILY_MEMBERS:
                item.icon = R.drawable.main_icon_device_family_member_normal;
                item.iconOld = R.drawable.main_icon_device_family_member_normal;
                item.label = R.string.family_members;
                item.data = null;
                break;
            case ITEM_ID_REMOTE_CAMERA:
                item.icon = R.drawable.main_icon_device_remote_camera;
                item.iconOld = R.drawable.main_icon_device_remote_camera;
                item.label = R.string.remote_camera;
                item.data = null;
                break;
            case ITEM_ID_FACTORY_DEFAULT:
                item.icon = R.drawable.icon_factory_default;
                item.iconOld = R.drawable.icon_factory_default;
                item.label = R.string.factory_default;
                item.data = null;
                break;
            case ITEM_ID_FACTORY_DEFAULT1:
                item.icon = R.drawable.home_device_ic_factory_default;
                item.iconOld = R.drawable.home_device_ic_factory_default;
                item.label = R.string.factory_default1;
                item.data = null;
                break;
            case ITEM_ID_JXSH:
                item.icon = R.drawable.home_device_ic_jxsh;
                item.iconOld = R.drawable.home_device_ic_jxsh;
                item.label = R.string.security_title;
                item.data = null;
                break;
            case ITEM_ID_ON_OFF:
                item.icon = R.drawable.home_device_ic_onoff;
                item.iconOld = R.drawable.home_device_ic_onoff;
                item.label = R.string.onoff;
            item.data = null;
            break;
            case ITEM_ID_WIFI:
                item.icon = R.drawable.home_device_ic_wifi;
                item.iconOld = R.drawable.home_device_ic_wifi;
                item.label = R.string.wifi_settings;
                item.data = null;
                break;
            case ITEM_ID_DEVICE_COLLECT_SMS:
                item.icon = R.drawable.collect_sms_icon;
                item.iconOld = R.drawable.collect_sms_icon;
                item.label = R.string.collect_sms_home_title;
                item.data = null;
                break;
            case ITEM_APP_STORE:
                item.icon = R.drawable.main_icon_device_app_store;
                item.iconOld = R.drawable.main_icon_device_app_store;
                item.label = R.string.act_app_store_title;
                item.data = null;
                break;
            case ITEM_APP_RTOS_STORE:
                item.icon = R.drawable.device_app_store_icon_2;
                item.iconOld = R.drawable.device_app_store_icon_2;
                item.label = R.string.app_store2;
                item.data = null;
                break;
            case ITEM_ID_CLOUD_ALBUM:
                item.icon = R.drawable.home_device_ic_cloud_album;
                item.iconOld = R.drawable.home_device_ic_cloud_album;
                item.label = R.string.cloud_album;
            item.data = null;
            break;
            case ITEM_ID_CACHE_CMD:
                item.icon = R.drawable.icon_cache_cmd;
                item.iconOld = R.drawable.icon_cache_cmd;
                item.label = R.string.cache_cmd;
            item.data = null;
            break;
            case ITEM_ID_NIGHT_MODE:
                item.icon = R.drawable.device_night_mode_icon;
                item.iconOld = R.drawable.device_night_mode_icon;
                item.label = R.string.night_mode;
                item.data = null;
                break;
            case ITEM_ID_REMOTE_OPEN:
                item.icon = R.drawable.app_device_ic_remote_open;
                item.iconOld = R.drawable.app_device_ic_remote_open;
                item.label = R.string.app_remote_open;
                item.data = null;
                break;
            case ITEM_ID_VIDEO_JH:
                item.icon = R.drawable.home_device_ic_video_jh;
                item.iconOld = R.drawable.home_device_ic_video_jh;
                item.label = R.string.video_jh;
                item.data = null;
                break;
            case ITEM_ID_DEVICE_INFO:
                item.icon = R.drawable.icon_device_info;
                item.iconOld = R.drawable.icon_device_info;
                item.label = R.string.device_info;
                item.data = null;
                break;
            case ITEM_ID_DEVICE_YD:
                item.icon = R.drawable.home_device_ic_sport;
                item.iconOld = R.drawable.home_device_ic_sport;
                item.label = R.string.new_sport;
                item.data = null;
                break;
            case ITEM_ID_DEVICE_FR:
                item.icon = R.drawable.home_device_ic_fr;
                item.iconOld = R.drawable.home_device_ic_fr;
                item.label = R.string.device_fr;
                item.data = null;
                break;
            case ITEM_ID_DEVICE_AA:
                item.icon = R.drawable.home_device_ic_aa;
                item.iconOld = R.drawable.home_device_ic_aa;
                item.label = R.string.app_auto_jt2;
                item.data = null;
                break;
            // MENU_ITEM_POSITION_CHARGE is a byte (69) and, like MENU_ITEM_REMOVE_ADV, widens to
            // int to match the switch on id.
            case MENU_ITEM_POSITION_CHARGE:
                item.icon = R.drawable.main_icon_device_position_charge;
                item.iconOld = R.drawable.main_icon_device_position_charge;
                item.label = R.string.position_charge;
                item.data = null;
                break;
            case ITEM_TEMPERATURE:
                // ITEM_TEMPERATURE gets ic_device_temp, the same drawable adjustResource picks
                // when its device test is false. On this item, adjustResource therefore changes
                // icon only when the test is true.
                item.icon = R.drawable.ic_device_temp;
                item.iconOld = R.drawable.ic_device_temp;
                item.label = R.string.temp_title;
                item.data = null;
                break;
            case ITEM_ID_TS:
                item.icon = R.drawable.home_device_ic_ts;
                item.iconOld = R.drawable.home_device_ic_ts;
                item.label = R.string.fun_ts;
                item.data = null;
                break;
            case ITEM_ID_WP:
                item.icon = R.drawable.home_device_ic_wp;
                item.iconOld = R.drawable.home_device_ic_wp;
                item.label = R.string.fun_wp;
                item.data = null;
                break;
            case ITEM_ID_JL:
                item.icon = R.drawable.home_device_ic_call_log;
                item.iconOld = R.drawable.home_device_ic_call_log;
                item.label = R.string.call_log;
                item.data = null;
                break;
            case ITEM_ID_RTOS_BP:
                item.icon = R.drawable.home_device_ic_bp;
                item.iconOld = R.drawable.home_device_ic_bp;
                item.label = R.string.ds_dialmarket;
                item.data = null;
                break;
            case ITEM_ID_JG:
                item.icon = R.drawable.home_device_ic_app_control;
                item.iconOld = R.drawable.home_device_ic_app_control;
                item.label = R.string.fun_app_control;
                item.data = null;
                break;
            case ITEM_ID_SI:
                item.icon = R.drawable.home_device_ic_student_info;
                item.iconOld = R.drawable.home_device_ic_student_info;
                item.label = R.string.fun_student_info;
                item.data = null;
                break;
            case ITEM_ID_AYD:
                item.icon = R.drawable.home_device_ic_love_sport;
                item.iconOld = R.drawable.home_device_ic_love_sport;
                item.label = R.string.love_sport;
                item.data = null;
                break;
            case ITEM_ID_UT:
                item.icon = R.drawable.home_device_ic_ut;
                item.iconOld = R.drawable.home_device_ic_ut;
                item.label = R.string.fun_ut;
                item.data = null;
                break;
            case ITEM_ID_AT:
                item.icon = R.drawable.use_length_ic_logo;
                item.iconOld = R.drawable.use_length_ic_logo;
                item.label = R.string.use_length_title;
                item.data = null;
                break;
            case ITEM_ID_VC:
                item.icon = R.drawable.home_device_ic_vc;
                item.iconOld = R.drawable.home_device_ic_vc;
                item.label = R.string.volume_control;
                item.data = null;
                break;
            case ITEM_ID_JZ:
                item.icon = R.drawable.home_device_ic_jz;
                item.iconOld = R.drawable.home_device_ic_jz;
                item.label = R.string.sedentary_remind;
                item.data = null;
                break;
            case ITEM_ID_KCB:
                item.icon = R.drawable.main_icon_device_schedule;
                item.iconOld = R.drawable.main_icon_device_schedule;
                item.label = R.string.schedule;
                item.data = null;
                break;
            case ITEM_ID_JJLD:
                item.icon = R.drawable.main_icon_device_whitelist;
                item.iconOld = R.drawable.main_icon_device_whitelist;
                item.label = R.string.home_device_whitelist_name;
                item.data = null;
                break;
            case ITEM_ID_XX:
                item.icon = R.drawable.main_icon_device_msg_normal;
                item.iconOld = R.drawable.main_icon_device_msg_normal;
                item.label = R.string.message_center;
                item.data = null;
                break;
            // Ids without a case arrive here and nothing is assigned. For example,
            // getInstance(ITEM_ID_ABOUT), which is 20, returns id 20 with icon, iconOld and label
            // 0 and data null.
            default:
                break;
        }
        // Each call returns a new object and nothing is cached, so changing the fields of one item
        // never affects another.
        return item;
    }

    /**
     * Chooses icon from two drawables: home_icon_new_temp when DeviceStatusUtils.isBtTwo(device)
     * returns true, and ic_device_temp otherwise. It overwrites icon whatever the item's id is and
     * leaves iconOld, label, data and id untouched. Calling it after getInstance therefore
     * replaces the switch's icon for any entry, not only ITEM_TEMPERATURE. The device is passed
     * straight to isBtTwo with no check here, so its handling of null is up to that method.
     */
    public void adjustResource(Device device) {

        if (DeviceStatusUtils.isBtTwo(device)) {
            icon = R.drawable.home_icon_new_temp;
        } else {
            icon = R.drawable.ic_device_temp;
        }
    }

    /**
     * Leaves every field at its Java default, including id 0, which equals ITEM_ID_SOS.
     * getInstance relies on this and then assigns id and the resources itself.
     */
    public SettingItem() {}
}
