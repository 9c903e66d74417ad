package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

public class LanguageTimezoneItem extends DeviceMenuItem {

    public LanguageTimezoneItem(Context context) {
        // Shares the setting_language_preference icon with LanguageItem; only the title and route
        // differ.
        super(context, R.string.language_timezone, com.lanlerio.dawoodwatches.R.drawable.setting_language_preference);
    }

    @Override
    public void open() {
        Routers.open(getContext(), "SecurityGuard://languageAndTimeZone");
    }
}
