/*
 * Tab page contract: the activity sorts pages by getType and pushes usage names to them through
 * setItems.
 */
package com.lanlerio.aqsh.ui.fun.useLength;

import com.lanlerio.aqsh.ui.common.core.ActionPage;
import com.lanlerio.aqsh.ui.fun.useLength.f.UseLengthData;

import java.util.List;

public interface UseLengthListView extends ActionPage {
    void setDataType(UseLengthData type);

    String getType();
    void setItems(List<String> items);
    List<String> getItems();
}
