/*
 * Creates the cloud SDK's client, media device, media channel, call and push objects, and receives
 * all of their callbacks in one process-wide instance. init reads SDK log settings from
 * preferences and passes them to initWithParam. initWithParam creates the client and, only when
 * its state is not 0, the dependent objects, so the public fields stay null until then. Each
 * callback republishes the SDK event on EventBus for UI code and appends a line to a capped
 * history, which is also posted as LogEvent. Call-item, join and leave callbacks then recompute
 * whether ForegroundService should run.
 */
package com.lanlerio.jccall.jcutils;

import com.lanlerio.util.log.LogManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.juphoon.cloud.JCCall;
import com.juphoon.cloud.JCCallCallback;
import com.juphoon.cloud.JCCallItem;
import com.juphoon.cloud.JCClient;
import com.juphoon.cloud.JCClientCallback;
import com.juphoon.cloud.JCLog;
import com.juphoon.cloud.JCMediaChannel;
import com.juphoon.cloud.JCMediaChannelCallback;
import com.juphoon.cloud.JCMediaChannelParticipant;
import com.juphoon.cloud.JCMediaChannelQueryInfo;
import com.juphoon.cloud.JCMediaDevice;
import com.juphoon.cloud.JCMediaDeviceCallback;
import com.juphoon.cloud.JCMediaDeviceVideoCanvas;
import com.juphoon.cloud.JCNet;
import com.juphoon.cloud.JCNetCallback;
import com.juphoon.cloud.JCPush;
import com.lanlerio.jccall.event.DtmfEvent;
import com.lanlerio.jccall.event.JcEvent;
import com.lanlerio.jccall.event.LeaveEvent;
import com.lanlerio.jccall.event.LogEvent;
import com.lanlerio.jccall.event.LogoutEvent;
import com.lanlerio.jccall.event.LoginEvent;
import com.lanlerio.jccall.event.CallItemEvent;
import com.lanlerio.jccall.event.ClientStateEvent;
import com.lanlerio.jccall.event.JcConferenceEvent;
import com.lanlerio.jccall.event.MessageReceiveEvent;
import com.lanlerio.jccall.event.OnlineMessageEvent;
import com.lanlerio.jccall.event.OnlineSendResultEvent;
import com.lanlerio.jccall.event.ParticipantJoinEvent;
import com.lanlerio.jccall.event.ParticipantLeftEvent;
import com.lanlerio.jccall.event.ParticipantUpdateEvent;
import com.lanlerio.jccall.event.QueryEvent;
import com.lanlerio.jccall.event.StopEvent;
import com.lanlerio.jccall.event.TextMessageEvent;
import com.lanlerio.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * 描述：菊风回调统一处理类
 */
public class JcCallManager implements JCClientCallback, JCCallCallback, JCMediaChannelCallback,
        JCMediaDeviceCallback, JCNetCallback {
    /**
     * Tag passed to JCLog in onCallItemUpdate.
     */
    public static final String TAG = "h";

    /**
     * Holder idiom: the instance is built on the first getInstance call, and the JVM's class
     * initialisation makes that creation thread-safe.
     */
    private static final class SingletonHolder {
        private static final JcCallManager INSTANCE = new JcCallManager();
    }

    public static JcCallManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Set by init and initWithParam; updateForegroundService needs it to start or stop the
     * service.
     */
    private Context context;
    /**
     * Every SDK handle stays null until initWithParam runs. If the client state is 0, mediaDevice,
     * mediaChannel, call and push remain null.
     */
    public JCClient client;
    public JCCall call;
    public JCMediaDevice mediaDevice;
    public JCMediaChannel mediaChannel;
    public JCPush push;
    /**
     * In-memory log of callback lines, capped at 100 entries by addLog. It exists from the start,
     * as the SDK can call back before or without a successful initWithParam, which starts it anew.
     */
    private List<String> logHistory = new ArrayList<>();
    //菊风的AppKey
    public static String AppKey = "YOUR_JUPHOON_APP_KEY";
    /**
     * Assigned only in init, so calling initWithParam directly leaves it null.
     */
    PreferenceStore prefs;
    /*
     * 缓存菊风日志
     */
    private void addLog(String log) {
        // Once 100 lines are held, the oldest is dropped before adding, so the list never exceeds
        // 100. Each line is also posted as LogEvent so a listening view can append it live.
        if (logHistory.size() >= 100) {
            logHistory.remove(0);
        }
        logHistory.add(log);
        EventBus.getDefault().post(new LogEvent(log));
    }

    /**
     * The service should run when any call item is in state 3, or failing that when the channel
     * state is 2. It is started only if ForegroundService.isRunning is false and stopped only if
     * it is true, so repeated callbacks do not start or stop it twice.
     */
    private void updateForegroundService() {
        boolean needShow = false;
        List<JCCallItem> items = call.getCallItems();
        for (JCCallItem item : items) {
            if (item.getState() == 3) {
                needShow = true;
                break;
            }
        }

        if (!needShow) {
            needShow = mediaChannel.getState() == 2;
        }

        if (needShow) {
            if (!ForegroundService.isRunning) {
                Intent intent = new Intent(context, ForegroundService.class);
                // From Android O, a service started from the background must use
                // startForegroundService and then call startForeground promptly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
            }
        } else {
            if (ForegroundService.isRunning) {
                context.stopService(new Intent(context, ForegroundService.class));
            }
        }
    }

    //初始化参数
    public boolean init(Context context) {
        this.context = context;
        prefs = PreferenceStore.getInstance(context);
        JCClient.CreateParam param = new JCClient.CreateParam(context);
        // Each setting falls back to the SDK default already in param when absent from
        // preferences; only the log level uses its own default of 2.
        param.sdkLogLevel = prefs.getIntOr("SdkLogLevel", 2);
        param.sdkInfoDir = prefs.getStringOr("SdkInfoDir", param.sdkInfoDir);
        param.sdkLogDir = prefs.getStringOr("SdkLogDir", param.sdkLogDir);
        param.mmeLogCount = prefs.getIntOr("MmeLogCount", param.mmeLogCount);
        param.mmeLogSize = prefs.getIntOr("MmeLogSize", param.mmeLogSize);
        param.isExtCamera = prefs.getBooleanOr("DeviceType", param.isExtCamera);
        return initWithParam(context, param);
    }

    public boolean initWithParam(Context context, JCClient.CreateParam param) {
        this.context = context;
        // Registers this instance as the client callback.
        client = JCClient.create(context, AppKey, this, param);
        // A client state of 0 is treated as failure: false is returned and none of the dependent
        // objects are created.
        if (client.getState() == 0) {
            return false;
        }
        // Creation order matters: the device needs the client, and the channel and call need both
        // the client and the device.
        mediaDevice = JCMediaDevice.create(client, this);
        mediaChannel = JCMediaChannel.create(client, mediaDevice, this);
        call = JCCall.create(client, mediaDevice, this);
        push = JCPush.create(client);
        // Registers for network callbacks, which arrive in onNetChange.
        JCNet.getInstance().addCallback(this);
        // A fresh log for this client, starting with the addLog below.
        logHistory = new ArrayList<>();
        // LogManager is initialised before the first history line is added.
        LogManager.getInstance().init(this.context);
        addLog("*initialize");
        return true;
    }

    public boolean isClientCreated() {
        // Becomes true as soon as JCClient.create has returned, even when initWithParam then
        // returned false for state 0.
        return client != null;
    }

    @Override
    public void onAudioError(boolean backgroud) {
        addLog(String.format(Locale.getDefault(), "*onAudioError backgroud:%b", backgroud));
    }

    @Override
    public void onAudioOutputTypeChange(int type) {
        // Posts both a call UI event and a conference property event, so listeners of either type
        // refresh on an output change.
        EventBus.getDefault().post(new JcEvent(JcEvent.EventType.CALL_UI));
        EventBus.getDefault().post(new JcEvent(JcEvent.EventType.CONFERENCE_PROP_CHANGE));
        addLog(String.format(Locale.getDefault(), "*onAudioOutputTypeChange %d", type));
    }

    @Override
    public void onAudioResume() {
        addLog("*onAudioResume");
    }

    /**
     * @param item refer to {@link JCCallItem}
     */
    @Override
    public void onCallItemAdd(JCCallItem item) {
        EventBus.getDefault().post(new CallItemEvent(item, null, JcEvent.EventType.CALL_ADD));
        addLog(String.format(Locale.getDefault(), "*onCallItemAdd %s", item.getUserId()));
    }

    /**
     * @param item        refer to {@link JCCallItem}
     * @param reason      reason code
     * @param description description of the reason
     */
    @Override
    public void onCallItemRemove(JCCallItem item, int reason, String description) {
        // The foreground service is rechecked after the removal, so it stops once no call is in
        // state 3 and the channel is not in state 2.
        EventBus.getDefault().post(new CallItemEvent(item, null, JcEvent.EventType.CALL_REMOVE));
        addLog(String.format(Locale.getDefault(), "*onCallItemRemove %s reason:%d description:%s",
                item.getUserId(), reason, description == null ? "" : description));
        updateForegroundService();
    }

    /**
     * @param item  refer to {@link JCCallItem}
     * @param param refer to {@link JCCallItem.ChangeParam}
     */
    @Override
    public void onCallItemUpdate(JCCallItem item, JCCallItem.ChangeParam param) {
        // The numeric state goes to the SDK log, separately from the history line.
        JCLog.info(TAG, "onCallItemUpdate state:%d", item.getState());
        // The item and its change parameter are posted first, then a generic CALL_UI refresh.
        EventBus.getDefault().post(new CallItemEvent(item, param, JcEvent.EventType.CALL_UPDATE));
        EventBus.getDefault().post(new JcEvent(JcEvent.EventType.CALL_UI));
        addLog(String.format(Locale.getDefault(), "*onCallItemUpdate %s", item.getUserId()));
        updateForegroundService();
    }

    @Override
    public void onCameraUpdate() {
        EventBus.getDefault().post(new JcEvent(JcEvent.EventType.CAMERA_UPDATE));
        addLog("*onCameraUpdate");
    }

    /**
     * @param state    current state
     * @param oldState previous state
     */
    @Override
    public void onClientStateChange(int state, int oldState) {
        EventBus.getDefault().post(new ClientStateEvent(state, oldState));
        addLog(String.format(Locale.getDefault(), "*onClientStateChange state=%d oldState=%d", state, oldState));
    }

    @Override
    public void onDtmfReceived(JCCallItem callItem, int value) {
        EventBus.getDefault().post(new DtmfEvent(callItem, value));
        addLog(String.format(Locale.getDefault(), "*onDtmfReceived %s value:%d", callItem.getUserId(), value));
    }

    /**
     * @param item refer to {@link JCCallItem}
     */
    @Override
    public void onEarlyMediaReceived(JCCallItem item) {
        addLog(String.format(Locale.getDefault(), "*onEarlyMediaReceived %s ", item.getUserId()));
        // Audio starts immediately, so media from the far end plays before the call connects.
        mediaDevice.startAudio();
    }

    @Override
    public void onInviteSipUserResult(int operationId, boolean result, int reason) {
        addLog(String.format(Locale.getDefault(), "*onInviteSipUserResult operationId:%d result:%b reason:%d",
                operationId, result, reason));
    }

    /**
     * @param success       是否成功
     * @param reason        原因
     * @param currentRoomId 当前房间id
     */
    @Override
    public void onJoin(boolean success, int reason, String currentRoomId) {
        EventBus.getDefault().post(new JcConferenceEvent(success, reason, currentRoomId));
        // A null room id becomes an empty string in the log line only; the event carries the value
        // as given.
        addLog(String.format(Locale.getDefault(), "*onJoin result:%b reason:%d channelId:%s",
                success, reason, currentRoomId == null ? "" : currentRoomId));
        updateForegroundService();
    }

    /**
     * @param reason        原因
     * @param currentRoomId 当前房间id
     */
    @Override
    public void onLeave(int reason, String currentRoomId) {
        EventBus.getDefault().post(new LeaveEvent(reason, currentRoomId));
        addLog(String.format(Locale.getDefault(), "*onLeave reason:%d channelId:%s", reason, currentRoomId));
        updateForegroundService();
    }

    @Override
    public void onLogin(boolean result, int reason) {
        EventBus.getDefault().post(new LoginEvent(result, reason));
        addLog(String.format(Locale.getDefault(), "*onLogin result=%b reason=%d", result, reason));
    }

    @Override
    public void onLogout(int reason) {
        EventBus.getDefault().post(new LogoutEvent(reason));
        addLog(String.format(Locale.getDefault(), "*onLogout reason=%d", reason));
    }

    @Override
    public void onMediaChannelPropertyChange(JCMediaChannel.PropChangeParam param) {
        EventBus.getDefault().post(new JcEvent(JcEvent.EventType.CONFERENCE_PROP_CHANGE));
        addLog("onMediaChannelPropertyChange");
    }

    /**
     * @param state    current state
     * @param oldState previous state
     */
    @Override
    public void onMediaChannelStateChange(int state, int oldState) {
        // Channel state changes are only logged; the service is rechecked in onJoin and onLeave
        // instead.
        addLog(String.format(Locale.getDefault(), "*onMediaChannelStateChange state:%d oldState=%d", state, oldState));
    }

    /**
     * @param type     message type
     * @param content  message content
     * @param callItem refer to {@link JCCallItem}
     */
    @Override
    public void onMessageReceive(String type, String content, JCCallItem callItem) {
        // Handles messages tied to a call item; the overload at the end of the class takes a
        // sender id instead.
        EventBus.getDefault().post(new MessageReceiveEvent(type, content, callItem));
        addLog(String.format(Locale.getDefault(), "*onMessageReceive %s type:%s content:%s",
                callItem.getUserId(), type, content));
    }

    /**
     * @param callItem refer to {@link JCCallItem}
     */
    @Override
    public void onMissedCallItem(JCCallItem callItem) {
        // Missed calls are only logged; no event is posted.
        addLog(String.format(Locale.getDefault(), "*onMissedCallItem %s", callItem.getUserId()));
    }

    @Override
    public void onNeedKeyFrame() {
        addLog("onNeedKeyFrame");
    }

    /**
     * @param current current network state
     * @param old     previous network state
     */
    @Override
    public void onNetChange(int current, int old) {
        // Logged as old then current, so a change from 1 to 2 reads "1->2".
        addLog(String.format(Locale.getDefault(), "*onNetChange %d->%d", old, current));
    }

    /**
     * 收到全局消息回调
     *
     * @param targetUserId 用户ID
     * @param content      内容
     */
    @Override
    public void onOnlineMessageReceive(String targetUserId, String content) {
        EventBus.getDefault().post(new OnlineMessageEvent(targetUserId, content));
        addLog(String.format(Locale.getDefault(), "*onOnlineMessageReceive userId: %s content: %s",
                targetUserId, content));
    }

    /**
     * 发送全局消息回调
     *
     * @param operationId 发送时的操作ID
     * @param result      是否成功
     */
    @Override
    public void onOnlineMessageSendResult(int operationId, boolean result) {
        EventBus.getDefault().post(new OnlineSendResultEvent(operationId, result));
        addLog(String.format(Locale.getDefault(), "*onOnlineMessageSendResult operationId = %d result = %b", operationId, result));
    }

    /**
     * @param participant refer to {@link JCMediaChannelParticipant}
     */
    @Override
    public void onParticipantJoin(JCMediaChannelParticipant participant) {
        EventBus.getDefault().post(new ParticipantJoinEvent(participant));
        addLog(String.format(Locale.getDefault(), "*onParticipantJoin %s", participant.getUserId()));
    }

    /**
     * @param participant refer to {@link JCMediaChannelParticipant}
     */
    @Override
    public void onParticipantLeft(JCMediaChannelParticipant participant) {
        EventBus.getDefault().post(new ParticipantLeftEvent(participant));
        addLog(String.format(Locale.getDefault(), "*onParticipantLeft %s", participant.getUserId()));
    }

    @Override
    public void onParticipantUpdate(JCMediaChannelParticipant participant, JCMediaChannelParticipant.ChangeParam param) {
        // The participant's user id and video flag are copied onto the event fields, so
        // subscribers can read them without querying the participant.
        String userId = participant.getUserId();
        boolean video = participant.isVideo();
        JcEvent event = new ParticipantUpdateEvent(participant, param);
        event.userId = userId;
        event.videoOpened = video;
        EventBus.getDefault().post(event);
        addLog(String.format(Locale.getDefault(), "*onParticipantUpdate %s", participant.getUserId()));
    }

    /**
     * @param participant refer to {@link JCMediaChannelParticipant}
     */
    @Override
    public void onParticipantVolumeChange(JCMediaChannelParticipant participant) {
        // A volume change posts only a generic participant update, not a ParticipantUpdateEvent.
        EventBus.getDefault().post(new JcEvent(JcEvent.EventType.CONFERENCE_PARTP_UPDATE));
        addLog(String.format(Locale.getDefault(), "*onParticipantVolumeChange %s", participant.getUserId()));
    }

    @Override
    public void onQuery(int operationId, boolean result, int reason, JCMediaChannelQueryInfo info) {
        EventBus.getDefault().post(new QueryEvent(operationId, result, reason, info));
        addLog(String.format(Locale.getDefault(), "*onQuery operationId:%d result:%b reason:%d",
                operationId, result, reason));
    }

    /**
     * @param canvas refer to {@link JCMediaDeviceVideoCanvas}
     */
    @Override
    public void onRenderReceived(JCMediaDeviceVideoCanvas canvas) {
        addLog(String.format(Locale.getDefault(), "*onRenderReceived videoSource:%s", canvas.getVideoSource()));
    }

    /**
     * @param canvas refer to {@link JCMediaDeviceVideoCanvas}
     */
    @Override
    public void onRenderStart(JCMediaDeviceVideoCanvas canvas) {
        addLog(String.format(Locale.getDefault(), "*onRenderStart videoSource:%s", canvas.getVideoSource()));
    }

    @Override
    public void onSipRingInfoReceived(JCCallItem callItem, String callSipType) {
        addLog(String.format(Locale.getDefault(), "*onSipRingInfoReceived %s callSipType %s", callItem.getUserId(), callSipType));
    }

    @Override
    public void onStop(boolean tooMuchNetError, int reason) {
        // tooMuchNetError travels in the event but is left out of the log line.
        StopEvent e = new StopEvent(tooMuchNetError, reason);
        EventBus.getDefault().post(e);
        addLog(String.format(Locale.getDefault(), "*onStop reason:%d", reason));
    }

    /**
     * @param canvas refer to {@link JCMediaDeviceVideoCanvas}
     */
    @Override
    public void onVideoError(JCMediaDeviceVideoCanvas canvas) {
        addLog(String.format(Locale.getDefault(), "*onVideoError videoSource:%s", canvas.getVideoSource()));
    }

    /**
     * 收到文本消息回调
     *
     * @param type       消息类型
     * @param content    消息内容
     * @param fromUserId 消息发送方用户ID
     */
    @Override
    public void onMessageReceive(String type, String content, String fromUserId) {
        // Handles text messages identified by the sender's user id rather than by a call item.
        EventBus.getDefault().post(new TextMessageEvent(type, content, fromUserId));
        addLog(String.format(Locale.getDefault(), "*onMessageReceive type:%s content:%s fromUserId:%s", type, content, fromUserId));
    }


}
