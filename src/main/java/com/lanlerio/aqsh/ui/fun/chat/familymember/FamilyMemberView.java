/*
 * Callbacks the presenter uses to return registration codes, clear completion and member lists to
 * the page.
 */
package com.lanlerio.aqsh.ui.fun.chat.familymember;

import com.lanlerio.aqsh.data.entity.FamilyMemberEntry;
import com.lanlerio.aqsh.ui.common.core.ActivityOpener;

import java.util.List;

public interface FamilyMemberView extends ActivityOpener {

    void setRegCode(String reg_code);

    void onClearFinished();

    void showFamilyMembers(List<FamilyMemberEntry> list);
}
