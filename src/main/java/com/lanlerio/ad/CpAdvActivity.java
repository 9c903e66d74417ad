/*
 * Shows an interstitial ad from its own activity. onCreate reads the boolean "isqp" extra, which
 * is false when absent, and fetches the "cpgg1" position from PreferenceStore. It passes that
 * position and this activity to requestPickDialogAd, which returns early while advShowing is set
 * and otherwise hands off through pickDialogAdvShow to doShowPickDialogAd. onPause and onResume
 * keep the resumed flag current, and onResume calls showPendingGdtAd whenever gdtPending is set.
 */
package com.lanlerio.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;

/**
 * 用于插屏广告
 */

public class CpAdvActivity extends BaseActivity {
    /**
     * When set, onResume calls showPendingGdtAd to show an ad that was held back earlier.
     */
    private boolean gdtPending;
    /**
     * True between onResume and onPause.
     */
    private boolean resumed;
    private boolean advShowing;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        boolean isqp = intent.getBooleanExtra("isqp", false);
        LogHelper.info("插屏广告是否切屏：" + isqp);
        String pos;
        if (isqp) {
            pos = PreferenceStore.getInstance(getContext()).getString("cpgg1");
        } else {
            pos = PreferenceStore.getInstance(getContext()).getString("cpgg1");
        }
        requestPickDialogAd(pos, this, isqp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (gdtPending) {
            LogHelper.info("GDT 显示之前的广告2");
            showPendingGdtAd();
        }
    }

    private void pickDialogAdvShow(final String pos, final Activity activity, final boolean isqp) {
        doShowPickDialogAd(activity, isqp);
    }

    private void doShowPickDialogAd(final Activity activity, final boolean isqp) {
    }

    public void requestPickDialogAd(final String pos, final Activity activity, final boolean isqp) {
        // A request made while advShowing is set is logged and dropped, not queued.
        if (advShowing) {
            LogHelper.info("插屏广告正在显示");
            return;
        }
        LogHelper.info("准备显示插屏广告");
        pickDialogAdvShow(pos, activity, isqp);

    }

    private void showPendingGdtAd() {
    }

    @Override
    public boolean showDialogAdv() {
        return false;
    }

    @Override
    protected void setScreenOrientation() {
    }
}
