/*
 * Callback that ShowNextAdvTask hands to AdvertiseManager.showAd for a fallback interstitial. When
 * a third-party platform is chosen, it records a fill-request event and calls the host's show
 * method for that platform with the task's activity and isqp, so a new failure there goes back
 * through showNextAdv.
 */
package com.lanlerio.aqsh.ui.common.core;

import com.lanlerio.aqsh.advertise.AdvertiseManager;
import com.lanlerio.util.log.LogHelper;

class NextAdvCallback implements AdvertiseManager.AdvertiseCallback {
    final ShowNextAdvTask task;

    NextAdvCallback(ShowNextAdvTask task) {
        this.task = task;
    }

    // 平台类型：2 广点通，6 穿山甲，8 谷歌，14 TopOn
    @Override
    public void onThirdPartyAd(int id) {
        // The fill event is recorded before the switch, so it counts platform ids the switch
        // ignores as well.
        task.host.uploadtcqq(task.isqp, task.activity, "插屏填充请求");
        switch (id) {
            case 2:
                LogHelper.info("---------------显示广告广点通弹窗---------------");
                task.host.showGdtCp(task.activity, task.isqp);
                break;
            case 6:
                task.host.showTTAdCpAd(task.activity, task.isqp);
                break;
            case 8:
                task.host.showGGCP(task.activity, task.isqp);
                break;
            case 14:
                task.host.showTopOn(task.activity, task.isqp);
                break;
        }
    }

    @Override
    public void onNoAd() {
        LogHelper.info("------------不显示广告--------------");
    }

    @Override
    public void onInternalAd(int id) {
        LogHelper.info("插屏选中三基广告");
    }
}
