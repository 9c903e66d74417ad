/*
 * Callbacks for a navigable screen that shows content, exposes its current InteractEntry list and
 * can refresh that list.
 */
package com.lanlerio.aqsh.ui.fun.newfriends.view;

import com.lanlerio.aqsh.data.entity.InteractEntry;
import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;

import java.util.List;

public interface InteractView extends ActivityNavigator{
    void showContent();

    List<InteractEntry> getInteractEntries();

    void refreshList();
}
