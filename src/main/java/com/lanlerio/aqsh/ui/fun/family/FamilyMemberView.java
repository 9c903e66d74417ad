/*
 * Callbacks the family member presenter uses to hand over a loaded list, reach the adapter and
 * redraw.
 */
package com.lanlerio.aqsh.ui.fun.family;

import com.lanlerio.aqsh.data.entity.FamilyMemberEntry;
import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;

import java.util.List;

public interface FamilyMemberView extends ActivityNavigator {
    FamilyMemberAdapter getAdapter();

    void performAction();

    void setData(List<FamilyMemberEntry> members);
}
