/*
 * View contract for the do-not-disturb screen: shows a setting and toggles its save control.
 */
package com.lanlerio.aqsh.ui.fun.dnd;

import com.lanlerio.aqsh.data.entity.Setting;
import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;

public interface DndView extends ActivityNavigator {

    void showSetting(Setting setting);

    void setSaveEnabled(boolean enabled);
}
