/*
 * Describes one menu entry as an id plus a drawable resource id and a string resource id.
 * getInstance maps each of the fourteen ITEM_ID constants to its icon and label. The
 * three-argument constructor lets callers supply all three values directly instead.
 */
package com.lanlerio.aqsh.ui.model;

import com.lanlerio.dawoodwatches.R;

public class MenuItem {
    /**
     * When built by getInstance, id is one of the ITEM_ID constants. icon and label hold resource
     * ids, not the drawable or the text itself.
     */
    public int id;
    public int icon;
    public int label;

    public MenuItem(int id, int icon, int label) {
        this.id = id;
        this.icon = icon;
        this.label = label;
    }

    /**
     * Ids run from 0 to 13 with no gaps. getInstance switches on these values, so a new id needs a
     * matching case to get an icon and a label.
     */
    public static final int ITEM_ID_SAFE_AREA = 0;
    public static final int ITEM_ID_DND = 1;
    public static final int ITEM_ID_FRIEND = 2;
    public static final int ITEM_ID_HEALTH = 3;
    public static final int ITEM_ID_ALARM_INFO = 4;
    public static final int ITEM_ID_LOVE_BONUS = 5;
    public static final int ITEM_ID_ALARM_CLOCK = 6;
    public static final int ITEM_ID_DEVICE_LIST = 7;
    public static final int ITEM_ID_MODIFY_PASSWORD = 8;
    public static final int ITEM_ID_SCHEDULE = 9;
    public static final int ITEM_ID_REMOTE_CAMERA = 10;
    public static final int ITEM_ID_DRAG = 11;
    public static final int ITEM_ID_VOICE = 12;
    public static final int ITEM_ID_VIDEO_CHAT = 13;

    /**
     * The no-arg form leaves icon and label at 0 until getInstance fills them.
     */
    public MenuItem() {

    }

    /**
     * Example: getInstance(ITEM_ID_HEALTH) returns id 3 with ic_item_health and health_title. An
     * id without a case, such as 14 or -1, still returns an item with that id, but its icon and
     * label stay 0, which is not a valid resource id.
     */
    public static MenuItem getInstance(int menuItemId) {
        MenuItem item = new MenuItem();
        item.id = menuItemId;
        switch (menuItemId) {
            case ITEM_ID_SAFE_AREA: {
                item.icon = R.drawable.ic_item_safe_area;
                item.label = R.string.safe_area;
                break;
            }

            case ITEM_ID_DND: {
                item.icon = R.drawable.ic_item_class_mode;
                item.label = R.string.class_mode_title;
                break;
            }

            case ITEM_ID_FRIEND: {
                item.icon = R.drawable.ic_item_friends;
                item.label = R.string.touch_friends;
                break;
            }

            case ITEM_ID_HEALTH: {
                item.icon = R.drawable.ic_item_health;
                item.label = R.string.health_title;
                break;
            }

            case ITEM_ID_ALARM_INFO: {
                item.icon = R.drawable.ic_item_alarm_info;
                item.label = R.string.message_center;
                break;
            }

            // The cases are not in id order (6 comes before 5, 12 before 11), but each case
            // breaks, so the order does not change any result.
            case ITEM_ID_ALARM_CLOCK: {
                item.icon = R.drawable.ic_item_alarm_clock;
                item.label = R.string.watch_clock;
                break;
            }

            case ITEM_ID_LOVE_BONUS: {
                item.icon = R.drawable.ic_item_love;
                item.label = R.string.love_heart;
                break;
            }

            case ITEM_ID_DEVICE_LIST: {
                item.icon = R.drawable.ic_item_device_list;
                item.label = R.string.device_list;
                break;
            }

            case ITEM_ID_MODIFY_PASSWORD: {
                item.icon = R.drawable.ic_item_modify_pwd;
                item.label = R.string.modify_password;
                break;
            }

            case ITEM_ID_SCHEDULE: {
                item.icon = R.drawable.ic_item_schedule;
                item.label = R.string.course;
                break;
            }

            case ITEM_ID_REMOTE_CAMERA: {
                item.icon = R.drawable.ic_item_remote_camera;
                item.label = R.string.photo_wall_title;
                break;
            }

            case ITEM_ID_VOICE: {
                item.icon = R.drawable.ic_item_voice;
                item.label = R.string.setting_voice_listener;
                break;
            }

            case ITEM_ID_DRAG: {
                item.icon = R.drawable.ic_item_drag;
                item.label = R.string.drag_reminder;
                break;
            }

            case ITEM_ID_VIDEO_CHAT: {
                item.icon = R.drawable.ic_item_video_chat;
                item.label = R.string.video_chat;
                break;
            }

        }
        return item;
    }

}
