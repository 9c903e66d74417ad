/*
 * View contract for the SMS screen, adding nothing to the setting-load view.
 */
package com.lanlerio.aqsh.ui.fun.sms;

import com.lanlerio.aqsh.ui.setting.presenter.SettingLoadView;

public interface SmsView extends SettingLoadView {
}
