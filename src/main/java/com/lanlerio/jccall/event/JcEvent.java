/*
 * Base of every Juphoon callback event. Subscribers switch on getType and cast to the matching
 * subclass to read its fields.
 */
package com.lanlerio.jccall.event;

/**
 * Event that JcCallManager posts on EventBus for each Juphoon SDK callback. The type tells what
 * happened; subclasses carry the callback's data. userId and videoOpened are filled for participant
 * updates.
 */
public class JcEvent {

    /**
     * One constant per callback kind. Each subclass fixes its own constant, except CallItemEvent,
     * which takes the constant as an argument.
     */
    public enum EventType {
        LOGIN,
        LOGOUT,
        CLIENT_STATE_CHANGE,
        CALL_ADD,
        CALL_REMOVE,
        CALL_UPDATE,
        CALL_UI,
        CALL_DTMF,
        CALL_MESSAGE,
        CAMERA_UPDATE,
        CONFERENCE_JOIN,
        CONFERENCE_LEAVE,
        CONFERENCE_STOP,
        CONFERENCE_QUERY,
        CONFERENCE_PARTP_JOIN,
        CONFERENCE_PARTP_LEAVE,
        CONFERENCE_PARTP_UPDATE,
        CONFERENCE_PROP_CHANGE,
        CONFERENCE_MESSAGE,
        ONLINE_MESSAGE,
        ONLINE_MESSAGE_SEND_RESULT,
        LOG
    }

    private final EventType type;

    /**
     * Public and mutable, unlike the subclass fields. OnlineMessageEvent sets userId in its
     * constructor, and a poster may fill it afterwards.
     */
    public String userId;

    public boolean videoOpened;

    public JcEvent(EventType type) {
        this.type = type;
    }

    public EventType getType() {
        return type;
    }
}
