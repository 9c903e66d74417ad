/*
 * Turns one raw push payload, a JSON string, into app actions: it can raise an ordered broadcast
 * carrying the raw text, or open the home screen with the parsed notification attached. A
 * processor holds the Context and an optional PushCallback through weak references. It reports
 * outcomes to the callback and falls back to a log line when the callback is absent or collected.
 * The payload is set in a constructor or with withMessage and handled by process, or it is passed
 * straight to processPush or sendChatReceiver. Parsing runs in two passes: parsePushMsg reads the
 * first message's body for its upConfig flag, and parsePushMsgBackNotify keeps the whole Notify
 * object for the intent.
 */
package push.processor;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.events.CodeEvent;
import com.lanlerio.aqsh.ui.model.Notify;
import com.lanlerio.aqsh.utils.JsonUtils;
import com.lanlerio.util.log.LogHelper;

import java.lang.ref.WeakReference;

/**
 * Push 消息处理<br/>
 * 注：
 * <ul>
 *     <li>发送新消息的有序广播</li>
 *     <li>唤起主界面并携带解析后的消息</li>
 * </ul>
 */

public class PushProcessor {

    /**
     * These are weak so that a processor kept around does not hold its Context alive; once the
     * Context is collected, processPush reports failure and sendChatReceiver only logs.
     */
    private WeakReference<Context> contextRef;
    private WeakReference<PushCallback> callbackRef;

    private String pushMessage;

    public PushProcessor(Context context, PushCallback callback) {
        // Constructors without a message store an empty string, so calling process() before
        // withMessage takes the empty-payload path and reports failure.
        this(context, "", callback);
    }

    public PushProcessor(Context context, String msg) {
        this(context, msg, null);
    }

    public PushProcessor(Context context) {
        this(context, "");
    }

    public PushProcessor(Context context, String msg, PushCallback callback) {
        this.contextRef = new WeakReference<>(context);
        this.pushMessage = msg;
        // A null callback still gets a WeakReference whose get returns null, so notifyFailure and
        // notifySuccess log instead of calling it.
        this.callbackRef = new WeakReference<>(callback);
    }

    /**
     * 处理推送失败
     *
     * @param failToast 待提示消息
     */
    private void notifyFailure(String failToast) {
        if (callbackRef != null && callbackRef.get() != null) {

            callbackRef.get().onFailure(failToast);

        } else {
            LogHelper.debug("PushLog 处理推送失败 " + failToast);
        }
    }

    /**
     * 处理推送成功
     */
    private void notifySuccess() {
        if (callbackRef != null && callbackRef.get() != null) {

            callbackRef.get().onSuccess();

        } else {
            LogHelper.debug("PushLog 处理推送成功");
        }
    }

    /**
     * 解析接收到的推送消息
     *
     * @param pushMessage 推送消息string
     */
    private Notify.MessageBody parsePushMsg(String pushMessage) {
        Notify.MessageBody msg = null;
        try {
            if (!TextUtils.isEmpty(pushMessage)) {
                Notify notify = (Notify) JsonUtils.fromJson2(pushMessage, Notify.class);
                // The body of the first list entry is itself a JSON string and is decoded a second
                // time; an empty messageList makes get(0) throw, which lands in the catch below as
                // a parse error.
                String body = notify.messageList.get(0).body;
                msg = (Notify.MessageBody) JsonUtils.fromJson2(body, Notify.MessageBody.class);
                // Any parsed payload with upConfig 1 emits the code event on every call, whichever
                // public method triggered the parse.
                if (msg.upConfig == 1) {
                    LogHelper.info("----------------更新APP配置--------------------");
                    CodeEvent.sendCode(101);
                }
            } else {
                LogHelper.debug("PushLog PushProcessor(parsePushMsg) push msg null");
                notifyFailure("PushLog push msg null");
            }

        } catch (Exception e) {
            // Any exception in either decode, including a null notify or body, is reported as a
            // parse error, and null is returned.
            LogHelper.debug("PushLog PushProcessor(parsePushMsg) parse push msg error = " + e.toString());
            notifyFailure("PushLog push msg parse error");

        }
        return msg;
    }

    /**
     * 解析接收到的推送消息
     *
     * @param pushMessage 推送消息string
     */
    private Notify parsePushMsgBackNotify(String pushMessage) {
        Notify data = null;
        try {
            if (!TextUtils.isEmpty(pushMessage)) {
                data = (Notify) JsonUtils.fromJson2(pushMessage, Notify.class);
            } else {
                notifyFailure("PushLog push msg null");
                LogHelper.debug("PushLog PushProcessor(parsePushMsgBackNotify) push msg null");
            }
        } catch (Exception e) {
            notifyFailure("PushLog push msg parse error");
            LogHelper.debug("PushLog PushProcessor(parsePushMsgBackNotify) parse push msg error = " + e.toString());
        }
        return data;
    }

    public void sendChatReceiver(String pushMessage) {
        // This is called for its side effects, the upConfig event and failure reporting; the
        // broadcast below checks only the raw string, so a non-empty payload that fails to parse
        // is still broadcast.
        Notify.MessageBody msg = parsePushMsg(pushMessage);
        // 消息非空时发送有序广播
        if (!TextUtils.isEmpty(pushMessage)) {
            Intent intent = new Intent();
            intent.setAction("intent_action_new_message");
            intent.putExtra("DATA", pushMessage);

            Context context = contextRef.get();
            if (context != null) {
                // The package name is passed as the receiver permission, so only receivers holding
                // a permission of that name get the broadcast, and being ordered, they receive it
                // one at a time by priority.
                context.sendOrderedBroadcast(intent, context.getPackageName());
            } else {
                LogHelper.debug("PushLog PushProcessor(sendChatReceiver) context null");
            }
        } else {
            LogHelper.debug("PushLog PushProcessor(sendChatReceiver) push msg null");
        }
    }

    /**
     * Set push msg
     *
     * @param pushMsg push msg
     * @return this
     */
    public PushProcessor withMessage(String pushMsg) {
        pushMessage = pushMsg;
        return this;
    }

    /**
     * Process the push msg.
     */
    public void process() {
        processPush(pushMessage);
    }

    /**
     * Process the push message.
     */
    public void processPush(String pushMessage) {
        // A failed parse here has already called onFailure before the Context check below.
        Notify.MessageBody msg = parsePushMsg(pushMessage);
        // 通过当前 Context 唤起主界面
        if (contextRef != null && contextRef.get() != null) {

            Context context = contextRef.get();
            Intent intent = Routers.resolve(context, "SecurityGuard://home");

            // When parsing failed, msg is null and failure has already been reported; the home
            // screen below still opens, just without the data extras.
            if (msg != null) {
                // The payload is parsed again to attach the full Notify rather than only the body,
                // and onSuccess fires only when both passes succeed.
                Notify data = parsePushMsgBackNotify(pushMessage);
                if (data != null) {
                    intent.putExtra("data", data);
                    intent.putExtra("isFromSys", true);
                    notifySuccess();

                } else {
                    notifyFailure("PushLog push msg parse error");
                }
            }

            // setFlags replaces any flags the router put on the intent before the two addFlags
            // calls. CLEAR_TOP with SINGLE_TOP lets an existing home instance receive the intent
            // through onNewIntent instead of stacking a new one. NEW_TASK is needed because the
            // Context may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        } else {
            notifyFailure("PushLog context null");
        }
    }
}
