/*
 * Connects the app to a bound push core service over AIDL. NotifyService binds to CoreService and
 * subscribes or unsubscribes there. It also hands callbackStub to binder clients, so they can
 * fetch topics and post encrypted payloads. The static senders broadcast subscribe and unsubscribe
 * commands to the command receiver that NotifyService registers in onCreate. The subscribed flag
 * remembers the last command so that each later connection applies it. Incoming payloads are
 * decrypted with Rc4Util and parsed; they may raise code 101 through CodeEvent, and are
 * re-broadcast as an ordered broadcast carrying the decrypted JSON.
 */
package com.lanlerio.aqsh.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.events.CodeEvent;
import com.lanlerio.aqsh.ui.model.Notify;
import com.lanlerio.aqsh.utils.DeviceUtils;
import com.lanlerio.aqsh.utils.JsonUtils;
import com.lanlerio.aqsh.utils.Rc4Util;
import com.lanlerio.util.AppUtils;
import com.lanlerio.util.log.LogHelper;

import ipc.aidl.CoreAidl;
import ipc.aidl.NotifyAidl;

public class NotifyReceiver extends BroadcastReceiver {

    /**
     * Only receivers holding the permission named after this package get this broadcast.
     * NotifyService's command receiver reacts by setting subscribed to true and then either
     * calling refresh or rebinding.
     */
    public static void sendSubscribe(@NonNull Context context){
        LogHelper.info("----------------发送重新订阅推送广播---------------");
        Intent intent = new Intent("ACTION_SUBSCRIBE");
        context.sendBroadcast(intent, context.getPackageName());
    }

    /**
     * Same delivery rule as sendSubscribe. The action string "ACTION_DISSUBSCRIBE" must match the
     * filter in NotifyService.onCreate exactly, or the command is never handled.
     */
    public static void sendUnsubscribe(Context context){
        LogHelper.info("----------------发送取消订阅推送广播---------------");
        Intent intent = new Intent("ACTION_DISSUBSCRIBE");
        context.sendBroadcast(intent, context.getPackageName());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogHelper.info("--------------onReceive----------------");
    }

    /**
     * Owns the connection to CoreService and the command receiver: onCreate registers the
     * receiver, onStartCommand binds, and onDestroy unregisters the receiver.
     */
    public static class NotifyService extends Service{
        /**
         * Action and extra key of the broadcast sent by handleMessage; listeners read the
         * decrypted JSON under this key. They are exposed through static getters so that a filter
         * can be built without a service instance.
         */
        private static String newMessageAction = "intent_action_new_message";
        private static String extraKey = "DATA";

        /**
         * Null until onServiceConnected and again after onServiceDisconnected; the command
         * receiver checks it to choose between calling directly and rebinding.
         */
        private CoreAidl pushService;
        private NotifyReceiver commandReceiver;

        /**
         * Starts true, so the first connection subscribes; onServiceConnected reads it to replay
         * the last command after every bind.
         */
        private boolean subscribed = true;

        private final ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                pushService = CoreAidl.CoreAidlStub.asInterface(iBinder);
                try {
                    // Applies the last requested state, so an unsubscribe that arrived while
                    // disconnected takes effect as soon as the bind completes.
                    if (subscribed){
                        LogHelper.info("------------开始订阅-----------");
                        pushService.refresh();
                    }else{
                        LogHelper.info("------------取消订阅-----------");
                        pushService.unsubscribe();
                    }
                } catch (RemoteException e) {
                    LogHelper.info("------------连接失败-------------");
                    //如果调用此方法失败显然远程服务可能被终止了
                    e.printStackTrace();
                    // A failed call just requests a fresh bind with the same connection object;
                    // the next onServiceConnected retries the same branch.
                    bindPushService();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                pushService = null;
            }
        };

        /**
         * Returned from onBind. A binder client calls getMessages to learn which topics to use and
         * postNotify to hand over encrypted payloads; both are answered by this service's private
         * helpers.
         */
        private final NotifyAidl.NotifyAidlStub callbackStub = new NotifyAidl.NotifyAidlStub() {
            //取得订阅信息
            @Override
            public String[] getMessages() throws RemoteException {
                return getSubscribeTopics();
            }

            @Override
            public void postNotify(String json) throws RemoteException {
                handleMessage(json);
            }
        };

        //绑定推送服务
        private void bindPushService() {
            try {
                LogHelper.info("-------------连接到推送服务-------------");
                Intent intent = new Intent(this, CoreService.class);
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                LogHelper.info(e.toString());
            }
        }

        private AQSHApplication getAqshApp() {
            return (AQSHApplication) this.getApplication();
        }

        /**
         * Empty input is skipped silently, and empty decrypted text is only logged. Otherwise the
         * text is parsed as Notify, then the body of its first message as MessageBody; an upConfig
         * of 1 sends code 101 before the broadcast. Any parse error, including an empty
         * messageList, is caught, and no broadcast is sent.
         */
        private void handleMessage(String encryptJson) {
            if(encryptJson.length() > 0){
                String jsonResult = Rc4Util.decrypt(encryptJson, "PUSH_KEY_PLACEHOLDER");
                LogHelper.info("Hanor 收到mqtt推送消息");
                if (!TextUtils.isEmpty(jsonResult)){
                    try {
                        Notify notify = (Notify) JsonUtils.fromJson2(jsonResult, Notify.class);
                        Notify.MessageBody messageBody = (Notify.MessageBody) JsonUtils.fromJson2(notify.messageList.get(0).body, Notify.MessageBody.class);
                        if (messageBody.upConfig == 1) {
                            //更新APP配置
                            LogHelper.info("----------------更新APP配置--------------------");
                            CodeEvent.sendCode(101);
                        }
                        Intent intent = new Intent();
                        intent.setAction(getNewMessageAction());
                        intent.putExtra(getExtraKey(), jsonResult);
                        // The ordered broadcast reaches only receivers holding the permission
                        // named after the package. It carries the decrypted JSON, not the
                        // encrypted input.
                        sendOrderedBroadcast(intent, getAppPackageName(this));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else {
                    LogHelper.info("Hanor mqtt推送消息为null");
                }
            }
        }

        public static String getNewMessageAction() {
            return newMessageAction;
        }

        public static String getExtraKey() {
            return extraKey;
        }

        public static String getAppPackageName(Context context){
            return context.getPackageName();
        }

        /**
         * Returns two topics: a fixed one, and one built from a device fingerprint of this
         * context, the same key string and the signed-in user's login name. An empty name is used
         * when no user is signed in.
         */
        private String[] getSubscribeTopics(){
            User user = getAqshApp().getCurrentUser();
            String topic3 = "push/"+DeviceUtils.buildDeviceFingerprint(this, "PUSH_KEY_PLACEHOLDER", user!=null ? user.loginname : "");
            return new String[]{
                //获取TOPIC
                "push/PUSH_KEY_PLACEHOLDER",
                topic3
            };
        }

        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            return callbackStub;
        }

        @Override
        public void onCreate() {
            super.onCreate();
            LogHelper.info("-------------NotifyService onCreate----------------");


            // All four actions reach the receiver, but only subscribe and unsubscribe change
            // state; the other two are only logged by the base onReceive.
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_CONNECT");
            filter.addAction("ACTION_SUBSCRIBE");
            filter.addAction("ACTION_DISSUBSCRIBE");
            filter.addAction("ACTION_DISCONNECT");
            commandReceiver = new NotifyReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    super.onReceive(context, intent);
                    if ("ACTION_SUBSCRIBE".equals(intent.getAction())){
                        LogHelper.info("--------------订阅推送服务--------------");
                        // The flag is set before the call, so if the call fails and a rebind
                        // follows, onServiceConnected repeats the subscribe.
                        subscribed = true;
                        if (pushService != null){
                            try {
                                pushService.refresh();
                            } catch (RemoteException e) {
                                LogHelper.info("--------------订阅推送服务失败，重新连接推送Service--------------");
                                e.printStackTrace();
                                bindPushService();
                            }
                        }
                        else{
                            LogHelper.info("--------------推送Service未连接，重新连接推送Service--------------");
                            bindPushService();
                        }
                    }
                    else if ("ACTION_DISSUBSCRIBE".equals(intent.getAction())){
                        LogHelper.info("--------------取消订阅推送服务--------------");
                        // As with subscribe, the flag is set first, so a rebind after a failure
                        // sends unsubscribe on connection.
                        subscribed = false;
                        if (pushService != null){
                            try {
                                pushService.unsubscribe();
                                LogHelper.info("--------------取消订阅推送服务成功--------------");
                            } catch (RemoteException e) {
                                LogHelper.info("--------------取消订阅推送服务失败，重新连接推送Service--------------");
                                e.printStackTrace();
                                bindPushService();
                            }
                        }
                        else{
                            LogHelper.info("--------------推送Service未连接，重新连接推送Service--------------");
                            bindPushService();
                        }
                    }
                }
            };


            // From Oreo on, the overload with a flags argument is used, with flags from
            // AppUtils.getDefaultType(). In both branches only senders holding the permission
            // named after the package can deliver commands.
            if (AppUtils.isAndroidOreoOrLater()){
                registerReceiver(commandReceiver, filter, getPackageName(), null, AppUtils.getDefaultType());
            }
            else{
                registerReceiver(commandReceiver, filter, getPackageName(), null);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            LogHelper.info("-------------NotifyService onDestroy----------------");
            // Pairs with the registration in onCreate; unregistering a receiver that was never
            // registered would throw.
            unregisterReceiver(commandReceiver);
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // Every start request triggers another bind, which also serves as the reconnect path
            // after the core service was lost.
            bindPushService();
            return super.onStartCommand(intent, flags, startId);
        }
    }
}
