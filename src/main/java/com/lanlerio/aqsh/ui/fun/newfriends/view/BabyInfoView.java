/*
 * Callbacks through which a navigable screen receives the invite code and ID from binding, or
 * BabyInfo to display.
 */
package com.lanlerio.aqsh.ui.fun.newfriends.view;

import com.lanlerio.aqsh.data.entity.BabyInfo;
import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;

public interface BabyInfoView extends ActivityNavigator {
    void showBindResult(String inviteCode, String inviteID);

    void showBabyInfo(BabyInfo babyInfo);
}
