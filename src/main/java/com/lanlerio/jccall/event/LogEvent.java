/*
 * Fixed to LOG, so subscribers can tell log lines apart from SDK callbacks.
 */
package com.lanlerio.jccall.event;

/**
 * A line JcCallManager added to its callback log.
 */
public class LogEvent extends JcEvent {

    public final String log;

    public LogEvent(String log) {
        super(EventType.LOG);
        this.log = log;
    }
}
