package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

public class LanguageItem extends DeviceMenuItem {

    public LanguageItem(Context context) {
        // Same icon as LanguageTimezoneItem, but this entry routes to setting/language instead.
        super(context, R.string.language_selection, com.lanlerio.dawoodwatches.R.drawable.setting_language_preference);
    }

    @Override
    public void open() {
        Routers.open(getContext(), "SecurityGuard://setting/language");
    }
}
