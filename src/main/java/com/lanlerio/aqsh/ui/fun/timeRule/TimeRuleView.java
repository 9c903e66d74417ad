/*
 * Adds to the navigator contract the callback that persists a successfully sent rule.
 */
package com.lanlerio.aqsh.ui.fun.timeRule;

import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;

public interface TimeRuleView extends ActivityNavigator {
    public void saveTimeRule();
}
