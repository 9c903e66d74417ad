/*
 * Page that receives a list of correction entries to display.
 */
package com.lanlerio.aqsh.correct.view;

import com.lanlerio.aqsh.data.entity.CorrectEntry;
import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;

import java.util.List;

public interface CorrectListView extends ActivityNavigator {
    void showCorrectList(List<CorrectEntry> correctEntries);
}
