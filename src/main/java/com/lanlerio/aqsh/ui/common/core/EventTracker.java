/*
 * Reports one event by id and label with a map of arguments.
 */
package com.lanlerio.aqsh.ui.common.core;

import java.util.Map;

public interface EventTracker {

    void trackEvent(String eventId, String eventLabel, Map<String, Object> args);
}
