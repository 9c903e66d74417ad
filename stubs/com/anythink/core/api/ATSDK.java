// Stand-in for the AnyThink (TopOn) ad SDK: initialisation and consent. It serves no ads, so there
// is nothing to set up; the consent dialog has nothing to show, so it reports itself dismissed at
// once (on the main looper, as the SDK does when its dialog closes).
package com.anythink.core.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ATSDK {

    /**
     * Empty here, unlike the SDK, which sets itself up.
     */
    public static void init(Context context, String appId, String appKey) {
    }

    public static void setPersonalizedAdStatus(int status) {
    }

    public static void showGDPRConsentDialog(Activity activity, final ATGDPRConsentDismissListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDismiss(new ATGDPRConsentDismissListener.ConsentDismissInfo());
            }
        });
    }
}
