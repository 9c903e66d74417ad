/*
 * Requests one page of a user's member records, by load type and cursor.
 */
package com.lanlerio.aqsh.ui.fun.member;

import com.lanlerio.aqsh.ui.common.core.RefreshablePage;

public interface MemberRecorderAction extends RefreshablePage {
    void requestMemberRecords(long userId, int loadType, String pageCursor);
}
