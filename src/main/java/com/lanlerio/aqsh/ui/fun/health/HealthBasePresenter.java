/*
 * Base presenter for health views: it binds a HealthDataView2 to BaseAction and parses dates with
 * the "yyyy-MM-dd HH:mm:ss" pattern, the same one BaseHealthFragment uses.
 */
package com.lanlerio.aqsh.ui.fun.health;

import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.ui.common.core.PageLifecycle;
import com.lanlerio.util.DateUtils2;

import java.util.Date;

public class HealthBasePresenter<T extends HealthDataView2> extends BaseAction<T> implements PageLifecycle {
    public HealthBasePresenter(T t) {
        super(t);
    }

  protected Date parseDate(String date) {
    return DateUtils2.parseDateOrNow("yyyy-MM-dd HH:mm:ss", date);
  }
}
