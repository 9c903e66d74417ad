/*
 * Builds a PhoneInfoEntry from the system telephony service, build properties and
 * DeviceUtils.getImei, then persists it through PhoneInfoDao. The work runs inside an Rx map step,
 * so nothing happens until the Observable is subscribed, and it runs on whichever scheduler the
 * caller chooses.
 */
package com.lanlerio.aqsh.data.dao;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.lanlerio.aqsh.data.entity.PhoneInfoEntry;
import com.lanlerio.aqsh.utils.DeviceUtils;

import rx.Observable;
import rx.functions.Func1;

public class PhoneInfoLoader {

    public static Observable<PhoneInfoEntry> loadPhoneInfo(final Context context, final PhoneInfoDao dao) {
        // The emitted value only triggers the map and is ignored.
        return Observable.just("").map(new Func1<String, PhoneInfoEntry>() {

            @Override
            public PhoneInfoEntry call(String s) {
                // The old rows are cleared first, so after save the table holds only this entry,
                // which is the row getPhoneInfo returns.
                dao.deleteAll2();
                PhoneInfoEntry entry = new PhoneInfoEntry();
                TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                entry.mon = tManager.getNetworkOperatorName();
                entry.omes = Build.MANUFACTURER;
                entry.os = Build.VERSION.RELEASE;
                entry.imei = DeviceUtils.getImei(context);
                entry.model = Build.MODEL;
                dao.save(entry);
                return entry;
            }
        });
    }
}
