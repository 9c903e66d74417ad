/*
 * Packages family-member results as events and posts them on the app-wide event bus; the code
 * field tells subscribers whether the event carries a refreshed member list or the outcome of a
 * single member update.
 */
package com.lanlerio.aqsh.ui.fun.family.manager;

import com.lanlerio.aqsh.event.EventBus;
import com.lanlerio.aqsh.data.entity.FamilyMemberEntry;
import com.lanlerio.aqsh.events.BaseEvent;

import java.util.List;

public class FamilyMemberEvent extends BaseEvent {
    public static int EVENT_MEMBER_LIST = 100;
    public static int EVENT_MEMBER_UPDATE = 101;

    public boolean success;

    public FamilyMemberEntry member;

    public List<FamilyMemberEntry> members;

    /**
     * Leaves members null, so list subscribers must check the code before reading it.
     */
    public static void postMemberUpdate(boolean success, FamilyMemberEntry entry) {
        FamilyMemberEvent event = new FamilyMemberEvent();
        event.code = EVENT_MEMBER_UPDATE;
        event.success = success;
        event.member = entry;
        EventBus.getInstance().post(event);
    }

    public static void postMemberList(List<FamilyMemberEntry> members) {
        FamilyMemberEvent event = new FamilyMemberEvent();
        event.code = EVENT_MEMBER_LIST;
        event.members = members;
        EventBus.getInstance().post(event);
    }
}
