/*
 * Presenter for the relation picker; it only passes the view to BaseAction and adds no behavior.
 */
package com.lanlerio.aqsh.ui.fun.deviceinfo.relation;

import com.lanlerio.aqsh.ui.common.core.BaseAction;

public class RelationPresenter extends BaseAction<RelationView> implements RelationAction {

    public RelationPresenter(RelationView view) {
        super(view);
    }


}
