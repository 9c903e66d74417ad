/*
 * Presenter contract for the relation picker screen, extending PageLifecycle only.
 */
package com.lanlerio.aqsh.ui.fun.deviceinfo.relation;

import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

public interface RelationAction extends PageLifecycle {

}
