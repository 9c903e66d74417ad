/*
 * Runnable that BaseActivity.showNextAdv posts to the UI thread after an interstitial platform
 * fails. Each run increments host.mShowNextCount, the counter showNextAdv caps at four. Only the
 * first run reads the stored cpgg1 config into host.qpgg and saves the next index to try; later
 * runs reuse host.qpgg. Every run that isn't cut short by a disabled config then asks
 * AdvertiseManager.showAd again, through NextAdvCallback.
 */
package com.lanlerio.aqsh.ui.common.core;

import android.app.Activity;

import com.lanlerio.aqsh.advertise.AdvertiseManager;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;

class ShowNextAdvTask implements Runnable {
    final BaseActivity host;
    final Activity activity;
    final int excludedType;
    final boolean isqp;

    ShowNextAdvTask(BaseActivity host, Activity activity, int excludedType, boolean isqp) {
        this.host = host;
        this.activity = activity;
        this.excludedType = excludedType;
        this.isqp = isqp;
    }

    @Override
    public void run() {
        // The count lives on the host, so the cap holds across every retry of that activity.
        host.mShowNextCount += 1;
        LogHelper.info("显示广告下个弹窗");
        if (host.mShowNextCount == 1) {
            LogHelper.info("第一次填充，跳过自身");
            // Later runs reuse host.qpgg as set here.
            host.qpgg = PreferenceStore.getInstance(activity).getString("cpgg1");
            String[] adConfigArray = host.qpgg.split("_");
            // A disabled config ends the first run without requesting any ad.
            if (AdvertiseManager.isAdDisabled(adConfigArray)) {
                return;
            }

            int POS = -1;
            // 从第5项起找到第一个不是当前失败平台的位置
            for (int ttpos = 4; ttpos < adConfigArray.length; ttpos++) {

                // Entries from index 4 on are resolved to platform ids, and the platform that just
                // failed is skipped.
                int skipId = AdvertiseManager.resolveAdPos(-1, adConfigArray[ttpos], "");
                if (skipId == excludedType) {
                    continue;
                }

                // POS is stored five below the array index: a first usable entry at index 4 gives
                // -1 and one at index 6 gives 1. If every entry is excluded, POS stays -1 and
                // nothing is stored.
                POS = ttpos - 5;
                PreferenceStore.getInstance(activity).putInt2("cpgg1ADV_CHOOSE_INDEX_NEXT", POS);
                break;
            }

            LogHelper.info("第一次填充广告的位置：" + (POS + 1));
        }
        // Unlike pickDialogAdvShow, the last two flags are passed as true, false here.
        AdvertiseManager.showAd(activity, null, 0, host.qpgg, "cpgg1", new NextAdvCallback(this), true, false);
    }
}
