/*
 * Obtains a push token, reports it to the server at most once per account per calendar day, and
 * signals through FlagEvent whether a token arrived within ten seconds. registerPushToken wires
 * the steps together: it subscribes to TextEvent on the EventBus, optionally starts an FCM token
 * request whose result comes back as a TextEvent, and posts a timeout check. Each accepted token
 * event compares the cached TOKEN_UPLOAD_TIME entry, stored as login name, an equals sign and a
 * timestamp, with the current account and day, and calls uploadPushToken when either differs.
 * Subscriptions are kept per key, so a repeated registration or upload replaces the earlier one.
 * The class is a process-wide singleton that keeps the first Context it was given.
 */
package push.processor;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.api.ApiClient;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.event.EventBus;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.events.FlagEvent;
import com.lanlerio.aqsh.events.TextEvent;
import com.lanlerio.aqsh.utils.DeviceUtils;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.util.AppUtils;
import com.lanlerio.util.DateUtils2;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 上传 TOKEN 操作类
 */

public class TokenUploadProcessor {

    /**
     * This is created lazily without locking; the first Context passed to getInstance is kept and
     * later arguments are ignored.
     */
    private static TokenUploadProcessor instance;

    private WeakReference<Context> contextRef;

    /**
     * This holds every live subscription; subscriptionMap gives each one a key so addSubscription
     * can find and drop the previous one stored under that key.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private final Map<String, Subscription> subscriptionMap = new HashMap<>();

    private boolean haveSentNotGet;  // 是否向主进程发送了不能得到token的消息标识
    private boolean haveGotToken;  // 是否已经获得了token

    /**
     * The handler is created on the first registerPushToken and bound to that thread's Looper, so
     * the first call must come from a thread with a Looper; later timeouts run on that same
     * thread.
     */
    private Handler handler;

    // 请求 token 10s 后检查是否已收到 token
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // This runs 10 s after registerPushToken unless a later call removes it first; it does
            // not stop the token listener, so a late token still sends the opposite flag.
            LogHelper.info("请求token结束：" + System.currentTimeMillis() / 1000 + ",mHaveGetToken:" + haveGotToken);
            if (!haveGotToken) {
                // 设置未获得token标识
                FlagEvent.sendFlag(true);
                // 保存已经发送不能获得token的标识，当获得token时，再发送已获得的标识
                haveSentNotGet = true;
            }
        }
    };

    private TokenUploadProcessor(Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * 获取当前的 Context，为空时返回 Application
     *
     * @return current {@link android.content.Context} instance of this process.
     */
    private Context getContext() {
        Context ctx = contextRef != null ? (Context) contextRef.get() : null;

        if (contextRef == null) {
            LogHelper.debug("PushLog TokenUpLoadProcessor(registerFlymePush) context null");
        }

        // Once the original Context has been collected, callers get the application instance
        // instead.
        return ctx == null ? AQSHApplication.getInstance() : ctx;
    }

    public static TokenUploadProcessor getInstance(Context context) {
        if (instance == null) {
            instance = new TokenUploadProcessor(context);
        }

        return instance;
    }

    /**
     * 获取谷歌 fcm token
     */
    private void registerGooglePush() {
        LogHelper.info("PushLog 获取google推送平台token");
        // The token is not uploaded here; it is republished as a TextEvent and reaches
        // uploadPushToken only through the listener from registerPushToken, which is therefore
        // subscribed before this request starts.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // A failed fetch is only logged and no retry is scheduled, so the pending
                        // timeout is what reports the missing token.
                        if (!task.isSuccessful()) {
                            LogHelper.info("Fetching FCM registration token failed," + task.getException());
                            return;
                        }
                        // Get new FCM registration token
                        String token = task.getResult();
                        LogHelper.info("FireBaseMessaging:token received");
                        TextEvent.sendText(token);
                    }
                });
    }

    /**
     * RxBus 添加订阅<br/>
     *
     * @param key          RxBus 唯一标识
     * @param subscription Subscription
     */
    private void addSubscription(String key, Subscription subscription) {
        // 清理重复的 订阅事件
        removeSubscription(key);
        this.subscriptionMap.put(key, subscription);
        subscriptions.add(subscription);
    }

    /**
     * 注销RxBus 事件
     *
     * @param key RxBus Tag
     */
    private void removeSubscription(String key) {
        // CompositeSubscription.remove also unsubscribes what it removes, so the earlier
        // subscription under this key stops before the key is reused.
        subscriptions.remove(subscriptionMap.get(key));
        subscriptionMap.remove(key);
    }

    /**
     * 向服务器注册 push token
     *
     * @param pushType  推送类型
     * @param text      push token
     * @param prefs     偏好存储
     * @param loginName 登录账号
     */
    private void uploadPushToken(final int pushType, final String text, final PreferenceStore prefs, final String loginName) {
        // pushType is the code of the token event that triggered this upload, and it is sent as
        // the token type.
        int tokenType = pushType;

        String uniqueId = AQSHApplication.getInstance().getCurrentUser().uniqueid;
        String imei = DeviceUtils.getImei(getContext());
        String token = text;

        Observable<BaseResponse> observable = ApiClient.updateDeviceOrder(
                tokenType, uniqueId, 396, imei, token);
        // The request runs on the IO scheduler and the result arrives on the main thread, where
        // the preference is written.
        Subscription subscription = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse result) {
                        super.onNext(result);

                        // Only status 1 updates the cache; any other status leaves it unchanged,
                        // so the next token event still passes the account-and-day check and
                        // uploads again.
                        if (result.status == 1) {
                            // For login name user1, the stored value is user1= followed by the
                            // current time in yyyy-MM-dd HH:mm:ss form, which the listener later
                            // splits on the equals sign.
                            String cashUploadTime = loginName + "=" + DateUtils2.formatMillis("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
                            LogHelper.debug("PushLog -----上报token成功，缓存账号和时间 cashUploadTime = " + cashUploadTime);
                            prefs.putString2("TOKEN_UPLOAD_TIME", cashUploadTime);

                        } else {
                            LogHelper.debug("PushLog -----上报token失败-----");
                        }
                    }
                });
        // Uploads are keyed by push type: a second upload of the same type cancels one still in
        // flight, while uploads of different types run side by side.
        addSubscription("upLoadPushToken" + pushType, subscription);
    }

    /**
     * 注册推送 token 上传
     */
    public void registerPushToken() {
        // haveGotToken resets on every call; haveSentNotGet stays set until a token arrives and
        // clears the flag. Any pending timeout is cancelled here and a new one is posted at the
        // end, so at most one timeout is pending.
        haveGotToken = false; // 未获得token

        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
        }

        LogHelper.debug("PushLog TokenUpLoadProcessor launcher registerPushToken listener mHaveGetToken:" + haveGotToken);

        // Because this key is reused, calling registerPushToken again replaces the earlier
        // listener rather than adding a second one that would upload twice.
        addSubscription("registerHuaWeiToken",
                EventBus.getInstance().ofType(TextEvent.class)
                        .filter(new Func1<TextEvent, Boolean>() { // 监听推送类型
                            @Override
                            public Boolean call(TextEvent event) {
                                // Events with any other code are dropped before onNext.
                                return event.code == 1
                                        || event.code == 2
                                        || event.code == 3
                                        || event.code == 4
                                        || event.code == 5
                                        || event.code == 8;
                            }
                        })
                        .subscribe(new BaseSubscriber<TextEvent>() {
                            @Override
                            public void onNext(TextEvent event) {
                                super.onNext(event);

                                LogHelper.print("PushLog------------收到推送token code-------------" + event.code + ",mHaveSendNotGet:" + haveSentNotGet);
                                LogHelper.print("PushLog------------收到推送token-------------");

                                // An empty token neither sets haveGotToken nor stops the pending
                                // timeout from reporting failure.
                                if (!TextUtils.isEmpty(event.text)) {

                                    haveGotToken = true; // 已经收到了token

                                    // 以前发过不能获得token消息
                                    if (haveSentNotGet) {
                                        // 发送已经获得token消息
                                        FlagEvent.sendFlag(false);
                                        haveSentNotGet = false;
                                    }

                                    // The account is read at event time, so a token arriving after
                                    // a login change is compared against the new account.
                                    PreferenceStore prefStore = PreferenceStore.getInstance(getContext());
                                    // 当前账号信息
                                    String loginName = AQSHApplication.getInstance().getCurrentUser().loginname;
                                    // 账号和缓存时间 -> 保证不同账号登录时进行的上报
                                    String tokenUploadTime = prefStore.getString("TOKEN_UPLOAD_TIME");
                                    String nowTime = DateUtils2.formatMillis("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());

                                    if (TextUtils.isEmpty(tokenUploadTime)) { // 之前没有缓存，第一次上报push
                                        LogHelper.print("PushLog------------缓存上报token时间为null，上报token-------------");
                                        uploadPushToken(event.code, event.text, prefStore, loginName);

                                    } else { // 缓存上报时间
                                        // The cached value must split into exactly two parts; any
                                        // other count, for example from a login name containing an
                                        // equals sign, takes the branch that uploads again.
                                        String[] timeCash = tokenUploadTime.split("=");
                                        // 缓存格式为 账号=时间
                                        if (timeCash.length == 2) {
                                            String loginNameCash = timeCash[0]; // 缓存的账号登录名
                                            String timeCash2 = timeCash[1];
                                            // 同天上报不再上报，跨天上报一次push
                                            if (!(loginName).equals(loginNameCash) // 登录账号改变则上报
                                                    || !DateUtils2.isSameDay("yyyy-MM-dd HH:mm:ss", nowTime, timeCash2)) { // 缓存时间不一致上报

                                                LogHelper.info("PushLog------------上次与本次，为不同天或不同账号，上报token-------------");
                                                uploadPushToken(event.code, event.text, prefStore, loginName);

                                            } else { // 不需要上报
                                                LogHelper.info("PushLog------------上次与本次，为同天、同账号，无需上报token-------------tokenUploadTime:" + tokenUploadTime);
                                            }

                                        } else { // 拆解数据长度不对，重新上报push
                                            LogHelper.info("PushLog------------拆解长度不对，上报token-------------");
                                            uploadPushToken(event.code, event.text, prefStore, loginName);
                                        }
                                    }

                                } else {
                                    LogHelper.debug("PushLog------------Token为空，不上传-------------");
                                }
                            }
                        }));

        // Zero means no test override, both when test mode is off and when the preference is
        // unset.
        int testPushType = 0;

        if (AQSHApplication.testMode) {
            testPushType = PreferenceStore.getInstance(getContext()).getIntOr("PUSH_TEST_TYPE", 0);
        }

        // a. 如果是测试模式修改到推送配置
        if (testPushType != 0) {
            LogHelper.info("测试模式修改了推送配置testPushType：" + testPushType);

            // Under a test override only type 2 starts the FCM request; any other non-zero value
            // starts none here, so the timeout reports a missing token unless some other accepted
            // TextEvent is published.
            if (testPushType == 2) {
                registerGooglePush();
            }

        } else { // b. 使用默认配置
            // When isGoogleSwitchOn returns false, no request starts here, yet the timeout below
            // is still posted.
            LogHelper.info("使用默认推送配置");
            // a. 开关打开
            if (AppUtils.isGoogleSwitchOn(getContext()) && contextRef != null) {
                Context context = contextRef.get();
                // 非屏蔽 ROM 且不使用华为推送时注册 FCM
                if (!RomUtils.isBlocked() && !RomUtils.isHuaweiPushAllowed()) {
                    registerGooglePush();
                }
            }
        }

        // 判断 token 超时
        if (handler == null) {
            handler = new Handler();
        }

        // 10000 ms gives the token ten seconds; because a later token still clears the flag, a
        // FlagEvent of true sent on timeout can be followed by a false.
        handler.postDelayed(timeoutRunnable, 10000);

        LogHelper.info("请求token时间：" + System.currentTimeMillis() / 1000);

    }
}
