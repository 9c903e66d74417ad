/*
 * Screen launched by a notification click, which reads a push message from its launching intent
 * and passes it on. onCreate turns off the opening animation. onResume takes the message from the
 * serialized intent URI, or else from the "body" extra. It then logs one analytics event naming
 * the push channel and either opens home or gives the message to PushProcessor. The processor
 * reports back through onSuccess or onFailure, and both finish the screen.
 */
package com.lanlerio.push.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.util.log.LogHelper;

import push.processor.PushCallback;
import push.processor.RomUtils;
import push.processor.PushProcessor;
import lib.common.stats.Analytics;

@Router("HUA_MI_PUSH")
public class HuaMiPushActivity extends BaseActivity implements PushCallback {

    @Override
    public void onFailure(String result) {
        LogHelper.info("LiXian 处理推送失败 " + result);
        // On failure the home screen is opened before finishing, so the user is not left with
        // nothing on screen.
        open("SecurityGuard://home");
        finish();
    }

    @Override
    public void onSuccess() {
        LogHelper.info("LiXian 处理推送成功");
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Called before super.onCreate so this screen opens with no transition animation.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        String pushMsg = "";
        PushProcessor processor = new PushProcessor(getContext(), this);
        // This changes the flags of the Intent returned by getIntent() itself, before it is turned
        // into a string.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        String intentURI = intent.toUri(Intent.URI_INTENT_SCHEME);
        LogHelper.info("LiXian 跳转自定义页面 intentURI= " + intentURI);
        if (!TextUtils.isEmpty(intentURI)) {
            pushMsg = StringHelper.substringBetween(intentURI, "?", "#");
            LogHelper.info("-----推送消息内容2 content = ");
            if (pushMsg.isEmpty()) {
                // Fallback when the URI holds nothing between the bounds; the extra may be
                // missing, and the isEmpty check below handles that.
                pushMsg = getIntent().getStringExtra("body");
            }
        }
        // The checks below are tried in order and only the first match logs its event, so moving a
        // branch changes which channel a click is counted under.
        LogHelper.info("LiXian系统通知栏消息pushMsg:" + pushMsg);
        // 分析点击了哪一个通道发送的消息
        if (AppHelper.isUnsupported(getContext())) {
            Analytics.onEvent(getContext(),"华为通知栏消息点击");
        } else if (RomUtils.isBlocked()) {
            Analytics.onEvent(getContext(),"小米通知栏消息点击");
        } else if(RomUtils.isHuaweiPushAllowed()) {
            // Inside the Huawei branch, isFeatureOff decides which of the two Huawei event names
            // is logged.
            if (AppHelper.isFeatureOff()) {
                Analytics.onEvent(getContext(),"国外华为通知栏消息点击");
            } else {
                Analytics.onEvent(getContext(),"国内版本华为通知栏消息点击");
            }
        } else {
            Analytics.onEvent(getContext(),"google通知栏消息点击");
        }

        // TextUtils.isEmpty also covers a null "body" extra. In that case home is opened and this
        // screen closes; otherwise the processor's callback finishes the screen.
        if (TextUtils.isEmpty(pushMsg)) {
            LogHelper.info("LiXian HuaMiPushActivity(onResume) push msg null");
            open("SecurityGuard://home");
            finish();
        } else {
            // The processor was built with this activity as its callback, so the screen stays open
            // until onSuccess or onFailure calls finish.
            processor.withMessage(pushMsg).process();
        }
    }

    /**
     * Overrides the BaseActivity hook with an empty body, so this screen sets no orientation of
     * its own.
     */
    @Override
    protected void setScreenOrientation() {
    }

}
