/*
 * Callback that receives either a loaded list of NewMemberEntry items or a Throwable.
 */
package com.lanlerio.aqsh.callback2;

import com.lanlerio.aqsh.data.entity.NewMemberEntry;

import java.util.List;

public interface ListCallback {

    void onListLoaded(List<NewMemberEntry> list);

    void onError2(Throwable throwable);
}
