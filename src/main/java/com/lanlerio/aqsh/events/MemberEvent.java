/*
 * Posts MemberEvent instances on the shared EventBus. Code 103 carries a MemberInfoEntry and code
 * 104 carries an Android View. sendMemberAction posts any caller-chosen code with no payload.
 */
package com.lanlerio.aqsh.events;

import android.view.View;

import com.lanlerio.aqsh.event.EventBus;
import com.lanlerio.aqsh.data.entity.MemberInfoEntry;

public class MemberEvent extends BaseEvent {

    public String text;

    public MemberInfoEntry member;
    public View view;

    /**
     * The code is not checked, so a caller passing 103 or 104 here sends those codes with member
     * and view left null.
     */
    public static void sendMemberAction(int code) {
        BaseEvent event = new MemberEvent();
        event.code = code;
        EventBus.getInstance().post(event);
    }

    public static void sendMember(MemberInfoEntry member) {
        MemberEvent event = new MemberEvent();
        event.code = 103;
        event.member = member;
        EventBus.getInstance().post(event);
    }

    public static void sendMemberView(View button) {
        MemberEvent event = new MemberEvent();
        event.code = 104;
        event.view = button;
        EventBus.getInstance().post(event);
    }
}
