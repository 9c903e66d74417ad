/*
 * Page that shows a single correction entry and can ask for the correction list to be reloaded.
 */
package com.lanlerio.aqsh.correct.view;

import com.lanlerio.aqsh.data.entity.CorrectEntry;
import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;

/**
 * 显示矫正条目
 */
public interface CorrectDetailView extends ActivityNavigator {
    void showCorrectEntry(CorrectEntry correctEntry);

    void refreshCorrectList();
}
