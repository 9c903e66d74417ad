/*
 * Callbacks the presenter uses to push loaded apps, stored settings and save outcomes into the
 * screen, plus the control-bar toggle that the activity also calls itself.
 */
package com.lanlerio.aqsh.ui.fun.usetimelimit;

import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;
import com.lanlerio.aqsh.ui.fun.usetimelimit.model.UseTimeItem;

import java.util.List;

public interface UseTimeLimitView extends ActivityNavigator {

    void showAppList(List<UseTimeItem> list);

    void updateControlVisibility(boolean show);

    void setUseTimeOpen(boolean open);

    void setUseTimeMinutes(int minutes);

    void setAppUidList(String uidList);

    void onSaveSuccess(String uidList);

    void showSaveFailed();

}
