/*
 * View contract for the relation picker, extending ActivityNavigator only.
 */
package com.lanlerio.aqsh.ui.fun.deviceinfo.relation;

import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;

public interface RelationView extends ActivityNavigator {
}
