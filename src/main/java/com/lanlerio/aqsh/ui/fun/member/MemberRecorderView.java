package com.lanlerio.aqsh.ui.fun.member;

import com.lanlerio.aqsh.data.entity.MemberRecorderEntry;
import com.lanlerio.aqsh.ui.common.core.ActionPage;

import java.util.List;

public interface MemberRecorderView extends ActionPage {

    /**
     * Types 1 and 2 replace the list; other types append.
     */
    void onRecordsLoaded(List<MemberRecorderEntry> entries, int loadType);

    int getRecorderType();

    /**
     * A request failed: the list stays as it was and the refresh or load-more ends.
     */
    void onLoadFailed();
}
