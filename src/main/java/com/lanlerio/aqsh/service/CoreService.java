/*
 * Keeps an MQTT connection to a broker alive from an Android service, subscribes to topics
 * supplied by a bound notification service, and forwards every arrived payload to that service.
 * Connect, subscribe, unsubscribe and ping work runs in RxJava chains on the io scheduler. Each
 * chain is held in a Subscription field, so a new request cancels the previous chain of the same
 * kind. The shared state is mqttClient, subscribeRequested, subscribedTopics, notifyaidl and the
 * bounded messageQueue. A one-shot wake-up alarm drives PingSender, which pings or reconnects.
 * Every path through a ping or connect attempt sets the alarm again, which keeps that cycle going;
 * broadcast receivers for network, screen, background-data and host changes restart the same flow.
 */
package com.lanlerio.aqsh.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.Nullable;

import ipc.aidl.CoreAidl;
import ipc.aidl.NotifyAidl;
import app.api.ApiClient;
import app.server.ServerConfig;

import com.ibm.mqtt.IMqttClient;
import com.ibm.mqtt.MqttClient;
import com.ibm.mqtt.MqttException;
import com.ibm.mqtt.MqttNotConnectedException;
import com.ibm.mqtt.MqttPersistence;
import com.ibm.mqtt.MqttPersistenceException;
import com.ibm.mqtt.MqttSimpleCallback;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.util.AppUtils;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The MQTT client calls back into this service through MqttSimpleCallback, because createClient
 * registers the service as its simple handler.
 */
public class CoreService extends Service implements MqttSimpleCallback {
    /**
     * Static, so one call to setLogEnabled turns logging on or off for every instance; logDebug
     * and logException write nothing while it is false.
     */
    private static boolean debugEnabled = false;

    /**
     * Static cache of the broker host; null means getBrokerUrl reads it again from preferences on
     * its next call.
     */
    private static String brokerHost;

    /**
     * Holds at most QUEUE_MAX_SIZE (125) payloads; offer returns false once it is full, and the
     * caller ignores that result.
     */
    private final Queue<String> messageQueue = new LinkedBlockingQueue<>(QUEUE_MAX_SIZE);


    /**
     * Index 2 skips this method (0) and the logDebug or logException wrapper (1), so the tag names
     * the wrapper's caller; a direct call from anywhere else would name the wrong frame.
     */
    private static String formatLog(String message) {
        final StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        return String.format(Locale.getDefault(), "[%1$s:%2$d] %3$s", stackTrace[2].getMethodName(), stackTrace[2].getLineNumber(), message);
    }

    /**
     * Builds a client for url but does not connect it; on MqttException mqttClient is left null,
     * so the next startConnect, startSubscribe or onStartCommand tries to create it again.
     */
    private void createClient(String url) {
        logDebug("------defineConnectionToBroker--声明连接------");
        logDebug(url);
        try {
            // persistence is never set to anything but null in this class.
            mqttClient = MqttClient.createMqttClient(url, persistence);
            logDebug("after createMqttClient:" + url);
            // From here on, connectionLost and publishArrived for this client are delivered to
            // this service.
            mqttClient.registerSimpleHandler(this);
            logDebug("after registerSimpleHandler");
        } catch (MqttException e) {
            logDebug("MqttException:" + e.getMessage());
            mqttClient = null;
        }
    }


    // Broadcast receiver to determine if there is an internet connection
    private NetworkStateReceiver networkReceiver;

    // Sending ping messages between intervals
    private PingSender pingSender;


    private NotifyAidl notifyaidl;

    /**
     * Binding delivers the notify service's interface; as soon as it arrives, payloads that came
     * in while unbound are flushed by deliverQueued.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            notifyaidl = NotifyAidl.NotifyAidlStub.asInterface(binder);
            deliverQueued();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so that bindIfNeeded and deliverQueued see the loss and bind again.
            notifyaidl = null;
        }
    };

    /**
     * Binder returned by onBind; both calls only start asynchronous chains and return at once, so
     * the caller gets no result and no error from them.
     */
    private CoreAidl.CoreAidlStub coreStub = new CoreAidl.CoreAidlStub() {
        @Override
        public void refresh() throws RemoteException {
            startSubscribe();
        }

        @Override
        public void unsubscribe() throws RemoteException {
            unsubscribeTopics();
        }
    };


    private MqttPersistence persistence = null;
    /**
     * False asks the broker to keep the session across reconnects, which also keeps getClientId's
     * cached id meaningful.
     */
    private boolean cleanSession = false;                // Start a clean session?
    /**
     * Keepalive is 240 s and the ping alarm 180 s, so a ping normally reaches the broker before
     * the keepalive runs out.
     */
    private short keepAliveInterval = 60 * 4;            // Keepalive delay, in seconds
    private int pingIntervalSeconds = 60 * 3;
    /**
     * Built lazily by getClientId and then reused for the life of the service.
     */
    private String clientId = null;
    private IMqttClient mqttClient = null;

    // receiver for screen on/off and broker host changes
    private DataBackgroundReceiver dataReceiver;

    // broadcast received if the user disables/enables background data
    private BackgroundDataReceiver backgroundReceiver;


    /**
     * Unsubscribes whatever subscribeToTopics last recorded. Callers hold the monitor on this
     * service, so this cannot interleave with a subscribe.
     */
    public void unsubscribeAll() {
        logDebug("------connectToBroker--取消订阅------");
        String[] topicNameArray = subscribedTopics;

        boolean subscribed = false;
        if (!isConnected()) {
            logDebug("Unable to subscribe as we are not connected");
        } else {
            try {
                logDebug("ready to subscribeToTopic");
                mqttClient.unsubscribe(topicNameArray);
                logDebug("subscribeToTopic success");
                // Cleared only on success; after a failure the same topics are tried again by the
                // next call.
                subscribedTopics = new String[0];
                subscribed = true;
            } catch (MqttNotConnectedException e) {
                logDebug("subscribe failed - MQTT not connected" + e);
            } catch (IllegalArgumentException e) {
                logDebug("subscribe failed - illegal argument" + e);
            } catch (MqttException e) {
                logDebug("subscribe failed - MQTT exception" + e);
            } catch (Exception e) {
                logDebug("");
            }
        }
        logDebug("unSubscribed == " + subscribed);
    }

    /**
     * True while topics are wanted. startAll uses it to choose between subscribing and only
     * connecting, and the subscribe chain checks it again before subscribing.
     */
    private boolean subscribeRequested = false;

    /**
     * Topics most recently passed to subscribeToTopics; the empty array means there is nothing to
     * unsubscribe.
     */
    private String[] subscribedTopics = new String[0];

    /**
     * The flag is cleared before anything else, so a subscribe chain still in flight skips its
     * subscribe step. Nothing is sent when the client is not connected.
     */
    private void unsubscribeTopics() {
        logDebug("---------disSubscribe------------");
        subscribeRequested = false;
        if (mqttClient != null && mqttClient.isConnected()) {
            if (unsubscribeSubscription != null && !unsubscribeSubscription.isUnsubscribed()) {
                unsubscribeSubscription.unsubscribe();
            }

            unsubscribeSubscription = Observable.just(this).map(new Func1<CoreService, Boolean>() {
                @Override
                public Boolean call(CoreService coreService) {
                    try {
                        // Same monitor as the synchronized methods and the subscribe chain, so an
                        // unsubscribe cannot land between another thread's unsubscribe and
                        // subscribe.
                        synchronized (CoreService.this) {
                            unsubscribeAll();
                        }
                        logDebug("----------取消订阅成功---------");
                    } catch (Exception e) {
                        e.printStackTrace();
                        logDebug("----------取消订阅失败---------");
                    }
                    return true;
                }
            }).subscribeOn(Schedulers.io()).subscribe(new BaseSubscriber<Boolean>() {

                @Override
                public void onNext(Boolean aBoolean) {
                    super.onNext(aBoolean);
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    logDebug("--------------------------------" + e.getMessage());
                }
            });
        }
    }

    /**
     * Teardown used by onDestroy and disconnect(). Both receivers are unregistered and nulled, so
     * a later handleStart registers them again.
     */
    private void disconnectMqtt() {
        logDebug("------connectToBroker--断开连接------");
        try {
            if (networkReceiver != null) {
                unregisterReceiver(networkReceiver);
                networkReceiver = null;
            }

            if (pingSender != null) {
                unregisterReceiver(pingSender);
                pingSender = null;
            }
        } catch (Exception eee) {
            logDebug("unregister failed" + eee);
        }

        try {
            if (mqttClient != null) {
                mqttClient.disconnect();
            }
        } catch (MqttPersistenceException e) {
            logDebug("disconnect failed - persistence exception" + e);
        } finally {
            // Nulled even when disconnect throws, so the next start always builds a new client.
            mqttClient = null;
        }

        // clear the notifications
        final NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, not only ones caused by MQTT.
        nm.cancelAll();
    }

    /*
     * Returns whether someone is connected to the MQTT server
     */
    private boolean isConnected() {
        return (mqttClient != null && mqttClient.isConnected());
    }

    /*
     *  Returns whether there is an active network connection
     */
    private boolean isNetworkConnected() {
        boolean wifiup = false;
        try {
            final ConnectivityManager conMan = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conMan != null) {
                final NetworkInfo netInfo = conMan.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isConnected()) {
                    wifiup = (netInfo.getState() == NetworkInfo.State.CONNECTED);
                }
            }
        } catch (Exception ignored) {
        }
        return wifiup;
    }

    private static void logException(Exception e) {
        if (debugEnabled)
            Log.i("CoreService", formatLog((e != null ? e.toString() : "null")));
    }

    private static void logDebug(String log) {
        if (debugEnabled)
            Log.i("CoreService", formatLog((log != null ? log : "null")));
    }

    /**
     * On Oreo and later the three-argument overload adds the receiver-export flag from
     * AppUtils.getDefaultType(); older versions do not have that overload.
     */
    private void registerReceiverCompat(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        if (AppUtils.isAndroidOreoOrLater()) {
            registerReceiver(broadcastReceiver, intentFilter, AppUtils.getDefaultType());
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    /**
     * Sets a one-shot RTC_WAKEUP broadcast pingIntervalSeconds ahead, for example now + 180 s.
     * Each call uses the same action and request code 0, so a new call replaces the pending alarm
     * rather than adding a second one.
     */
    private void scheduleAlarm() {
        final Intent intent = new Intent(CoreService.KEY_PING_CLASS);

        final PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, AppUtils.getPendingIntentFlags());

        final Calendar wakeUpTime = Calendar.getInstance();
        wakeUpTime.add(Calendar.SECOND, pingIntervalSeconds);

        final AlarmManager aMgr = (AlarmManager) this.getSystemService(Service.ALARM_SERVICE);
        aMgr.set(AlarmManager.RTC_WAKEUP, wakeUpTime.getTimeInMillis(), pendingIntent);

    }

    public static void setLogEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    /**
     * 开始
     */
    private void startAll() {
        logDebug("-----------start------------");
        if (subscribeRequested) {
            startSubscribe();
        } else {
            startConnect();
        }
    }

    /**
     * Last connect chain; cancelled before a new one starts so two connects do not race.
     */
    private Subscription connectSubscription;

    /**
     * 开始连接
     */
    private void startConnect() {
        logDebug("--------startConnect-------------");
        startDisconnect();

        if (connectSubscription != null && !connectSubscription.isUnsubscribed()) {
            connectSubscription.unsubscribe();
        }

        connectSubscription = Observable.just(this).map(new Func1<CoreService, CoreService>() {
            @Override
            public CoreService call(CoreService coreService) {
                logDebug("-----------start------------");
                return coreService;
            }
        }).map(new Func1<CoreService, IMqttClient>() {
            @Override
            public IMqttClient call(CoreService coreService) {
                // If createClient fails, mqttClient stays null. connectBroker then throws on it,
                // which ends the chain in onError, and onError still sets the alarm.
                if (mqttClient == null) {
                    createClient(getBrokerUrl());
                }
                return mqttClient;
            }
        }).map(new Func1<IMqttClient, Boolean>() {
            @Override
            public Boolean call(IMqttClient iMqttClient) {
                // An existing live connection counts as success without reconnecting.
                return !isConnected() ? connectBroker() : true;
            }
        })
                .subscribeOn(Schedulers.io()).subscribe(new BaseSubscriber<Boolean>() {

            @Override
            public void onNext(Boolean aBoolean) {
                super.onNext(aBoolean);
                logDebug("-----------------------连接是否成功---------" + aBoolean);
                // Set on success and failure alike, so a failed connect is retried when the alarm
                // fires.
                scheduleAlarm();

                // True only if startSubscribe ran while this chain was in flight, since
                // startDisconnect had cleared the flag.
                if (subscribeRequested) {
                    startSubscribe();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                logDebug("-----------------------连接失败---------" + e.getMessage());
                scheduleAlarm();
            }
        });
    }

    /**
     * Clears subscribeRequested and, only when connected, unsubscribes, disconnects and drops the
     * client. Nothing happens when the client is missing or already disconnected.
     */
    private void startDisconnect() {
        logDebug("---------startDisconnect------------");
        subscribeRequested = false;
        if (mqttClient != null && mqttClient.isConnected()) {
            try {
                unsubscribeAll();
                mqttClient.disconnect();
                logDebug("----------断开连接成功---------");
            } catch (Exception e) {
                e.printStackTrace();
                logDebug("----------断开连接失败---------");
            } finally {
                mqttClient = null;
            }
        }
    }

    private Subscription subscribeSubscription;
    private Subscription unsubscribeSubscription;
    private Subscription pingSubscription;

    /**
     * Sets subscribeRequested, replaces any previous subscribe chain, then on an io thread ensures
     * a connected client and swaps the old topics for the ones the notify service currently
     * returns.
     */
    private void startSubscribe() {
        logDebug("---------startSubscribe------------");

        // The old topics are unsubscribed in this chain, right before the new ones are subscribed;
        // a separate unsubscribe running on its own thread could reach the broker after them.
        if (unsubscribeSubscription != null && !unsubscribeSubscription.isUnsubscribed()) {
            unsubscribeSubscription.unsubscribe();
        }

        // Set before the chain starts, so any startAll in the meantime takes the subscribe path
        // too.
        subscribeRequested = true;
        if (subscribeSubscription != null && !subscribeSubscription.isUnsubscribed()) {
            subscribeSubscription.unsubscribe();
        }

        subscribeSubscription = Observable.just(this).map(new Func1<CoreService, CoreService>() {
            @Override
            public CoreService call(CoreService coreService) {
                logDebug("-----------start------------");
                return coreService;
            }
        }).map(new Func1<CoreService, IMqttClient>() {
            @Override
            public IMqttClient call(CoreService coreService) {
                if (mqttClient == null) {
                    createClient(getBrokerUrl());
                }
                return mqttClient;
            }
        }).map(new Func1<IMqttClient, Boolean>() {
            @Override
            public Boolean call(IMqttClient iMqttClient) {
                return !isConnected() ? connectBroker() : true;
            }
        }).map(new Func1<Boolean, Boolean>() {
            @Override
            public Boolean call(Boolean aBoolean) {
                if (aBoolean) {
                    String topic[] = new String[0];
                    try {
                        // Throws if the notify service is not bound yet or the remote call fails;
                        // either way the chain ends in onError, which binds the service.
                        topic = notifyaidl.getMessages();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        throw new RuntimeException(e);
                    }
                    synchronized (CoreService.this) {
                        unsubscribeAll();
                        // Checked again under the lock because unsubscribeTopics may have cleared
                        // the flag while this chain was connecting.
                        if (subscribeRequested) {
                            subscribeToTopics(topic);
                        }
                    }
                }
                // False means the connect failed and no topics were changed.
                return aBoolean;
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<Boolean>() {

                    @Override
                    public void onNext(Boolean aBoolean) {
                        super.onNext(aBoolean);
                        logDebug("-----------------------连接是否成功---------" + aBoolean);
                        scheduleAlarm();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        logDebug("-----------------------连接失败---------" + e.getMessage());
                        scheduleAlarm();
                        // Binding here lets a later attempt read the topic list; binding alone
                        // does not start another subscribe.
                        bindIfNeeded();
                    }
                });
    }

    /**
     * Subscribes every topic at QoS 1. A null array throws inside the try and is only logged.
     */
    private void subscribeToTopics(String topicNameArray[]) {
        logDebug("------connectToBroker--开始订阅------");

        boolean subscribed = false;
        if (!isConnected()) {
            logDebug("Unable to subscribe as we are not connected");
        } else {

            try {
                logDebug("ready to subscribeToTopic");

                // For example, topics {"a", "b"} give QoS levels {1, 1}.
                int[] qosLevelArray = new int[topicNameArray.length];
                for (int i = 0; i < qosLevelArray.length; i++) {
                    qosLevelArray[i] = 1;
                }

                // Recorded before the broker call, so the next unsubscribeAll also covers these
                // topics when this subscribe throws.
                subscribedTopics = topicNameArray;
                mqttClient.subscribe(topicNameArray, qosLevelArray);
                logDebug("subscribeToTopic success");
                for (int i = 0; i < topicNameArray.length; i++) {
                    logDebug("subscribeToTopic success: " + topicNameArray[i]);
                }
                subscribed = true;
            } catch (MqttNotConnectedException e) {
                logDebug("subscribe failed - MQTT not connected" + e.getMessage());
            } catch (IllegalArgumentException e) {
                logDebug("subscribe failed - illegal argument" + e.getMessage());
            } catch (MqttException e) {
                logDebug("subscribe failed - MQTT exception" + e.getMessage());
            } catch (Exception e) {
                logException(e);
            }
        }
        logDebug("subscribed == " + subscribed);
    }


    /**
     * Hands the host to ApiClient, then starts the service. Any exception is printed and
     * swallowed, so the caller never sees a failure.
     */
    public static void start(Context context, String host) {
        try {
            ApiClient.setMqttServer(host);
            Intent svc = new Intent(context, CoreService.class);
            context.startService(svc);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void bindIfNeeded() {
        if (notifyaidl == null) {
            bindNotifyService();
        }
    }

    /**
     * Sends queued payloads in arrival order. A RemoteException stops the loop and leaves the
     * remaining ones queued. When unbound, it binds instead, and onServiceConnected calls this
     * again.
     */
    private void deliverQueued() {
        if (notifyaidl != null) {
            while (!messageQueue.isEmpty()) {
                // Read into a local each time because onServiceDisconnected can null the field
                // from another thread.
                final NotifyAidl n = notifyaidl;
                if (n != null)
                    try {
                        n.postNotify(messageQueue.poll());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        break;
                    }
            }
            // Rebinds if the service disconnected during the loop.
            bindIfNeeded();
        } else {
            logDebug("-------------检测到服务未连接-------------");
            bindNotifyService();
        }
    }

    private void bindNotifyService() {
        try {
            logDebug("-------------连接到客户端服务-------------");
            // BIND_AUTO_CREATE starts the notify service if it is not running, so binding does not
            // depend on it already being up.
            Intent intent = new Intent(CoreService.this, NotifyReceiver.NotifyService.class);
            bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        } catch (Exception e) {
            logDebug(e.toString());
        }
    }


    // Broadcast action of the ping alarm
    private static final String KEY_PING_CLASS = "CoreService.PING";
    // Capacity of the pending message queue
    private static final int QUEUE_MAX_SIZE = 125;

    /**
     * Attempts to connect to the MQTT broker instance.
     */
    private synchronized boolean connectBroker() {
        boolean connected = false;
        logDebug("------connectToBroker--开始连接------");

        logDebug(mqttClient.getConnection());
        logDebug("try to connect broker:clientid:" + getClientId());
        try {
            mqttClient.connect(getClientId(), cleanSession, keepAliveInterval);
            logDebug("after connect");
            connected = true;

            scheduleAlarm();
        } catch (MqttException e) {
            logDebug("connect exception:" + e.getMessage());
            scheduleAlarm();
        }

        return connected;
    }

    /**
     * Takes the current time in milliseconds, adds ANDROID_ID and cuts the result to 22
     * characters. A 13-digit timestamp leaves room for the first 9 ID characters.
     */
    private String getClientId() {
        if (clientId == null) {
            clientId = new Date().getTime() + "";
            clientId += Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            if (clientId.length() > 22)
                clientId = clientId.substring(0, 22);
        }
        return clientId;
    }


    /**
     * Public entry to the full teardown; receivers registered in onCreate stay registered.
     */
    public void disconnect() {
        disconnectMqtt();
    }


    /**
     * Handles a start request: connects if needed and registers the network and ping receivers.
     *
     * @param intent which triggered the event
     */
    synchronized void handleStart(Intent intent, int startId) {
        logDebug("handleStart----------");
        if (mqttClient == null) {
            // service has been stopped, ignore any requests
            logDebug("mqttClient === null");
            stopSelf();
        } else {
            logDebug("mqttClient != null");

            logDebug("after rebroadcastReceivedMessages");
            boolean wasAlreadyConnected = isConnected();

            if (!wasAlreadyConnected) {
                logDebug("isAlreadyConnected() == false");
                // we can only check/refresh connection if we have data access in the first place
                if (isNetworkConnected()) {
                    startAll();
                } else {
                    // schedule next attempt via alarm
                    scheduleAlarm();
                }
            }

            //register for changes to network state
            if (networkReceiver == null) {
                networkReceiver = new NetworkStateReceiver();
                IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                registerReceiverCompat(networkReceiver, intentFilter);
            }
            if(pingSender ==null){
                pingSender = new PingSender();
                registerReceiverCompat(pingSender, new IntentFilter(KEY_PING_CLASS));
            }
        }
    }

    /**
     * Binds the notify service early so that the topic list is available by the time the first
     * subscribe runs.
     */
    void bindOnCreate() {
        bindIfNeeded();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every binder client gets the same stub, which exposes only refresh and unsubscribe.
        return coreStub;
    }

    @Override
    public void onCreate() {
        logDebug("-------------推送服务已开启--------------");

        super.onCreate();
        bindOnCreate();
        dataReceiver = new DataBackgroundReceiver();
        final IntentFilter screenOnFilter = new IntentFilter();
        screenOnFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenOnFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenOnFilter.addAction(ACTION_MQTTSERVICE_CHANGE);
        registerReceiverCompat(dataReceiver, screenOnFilter);

        logDebug("onCreate");

        //listen for changes to the Background Data setting
        backgroundReceiver = new BackgroundDataReceiver();
        registerReceiverCompat(backgroundReceiver, new IntentFilter(
                ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED));

        //创建连接
        createClient(getBrokerUrl());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disconnects before the receivers go away; the receivers registered here are removed
        // below, the others inside disconnectMqtt.
        disconnectMqtt();

        unbindService(serviceConnection);

        if (backgroundReceiver != null) {
            unregisterReceiver(backgroundReceiver);
            backgroundReceiver = null;
        }

        if (dataReceiver != null) {
            unregisterReceiver(dataReceiver);
            dataReceiver = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logDebug("onStartCommand");
        if (mqttClient == null) {
            createClient(getBrokerUrl());
        }
        handleStart(intent, startId);
        // After the system kills the service, START_STICKY restarts it with a null intent;
        // handleStart never reads the intent, so that case is handled.
        return START_STICKY;
    }

    /*
     * Called in response to a change in network connection - after losing a
     * connection to the server, this allows us to wait until we have a usable
     * data connection again
     */
    private class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            logDebug("------网络状态-------");
            // we protect against the phone switching off
            // by requesting a wake lock -
            // we request the minimum possible wake lock - just enough to keep
            // the CPU running until we've finished
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MQTT");
            // The 10 s timeout frees the wake lock even if release is never reached; startAll
            // mostly hands its work to background chains and returns.
            wl.acquire(10000);
            if (isNetworkConnected()) {
                startAll();
            }
            wl.release();
        }
    }

    /**
     * Called when the broker connection is lost; reconnects or schedules a retry.
     */
    @Override
    public void connectionLost() throws Exception {
        // we protect against the phone switching off
        // by requesting a wake lock - 
        // we request the minimum possible wake lock - just enough to keep the CPU running until we've finished
        final PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MQTT");
        wl.acquire();
        logDebug("----------------推送服务失去连接---------------");
        if (!isNetworkConnected()) {
            scheduleAlarm();
        } else {
            startAll();
        }

        wl.release();
    }

    @Override
    public void publishArrived(String topicName, byte[] payload, int qos, boolean retained) {
        // we protect against the phone switching off
        // by requesting a wake lock - we request the minimum possible wake lock - just enough to keep the CPU running until we've finished
        final PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MQTT");
        wl.acquire();

        String s = new String(payload);
        logDebug("------publishArrived------" + s);

        //Put this into the queue
        messageQueue.offer(s);
        // Delivers at once if bound; otherwise it starts a bind and the queue is flushed on
        // connect.
        deliverQueued();

        // reschedule the ping alarm
        scheduleAlarm();
        wl.release();
    }

    /**
     * This is the receiver that looks out for Alarm events scheduled by 'scheduleAlarm',
     * and updates the connection state in response.
     */
    public class PingSender extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            logDebug("--------PingSender------");
            if (pingSubscription != null && !pingSubscription.isUnsubscribed()) {
                pingSubscription.unsubscribe();
            }
            pingSubscription = Observable.just(context)
                    .map(new Func1<Context, Context>() {
                        @Override
                        public Context call(Context context) {
                            if (isConnected()) {
                                logDebug("---------------当前连接正常，发送心跳包-------------");
                                try {
                                    // A ping failure is rethrown as a RuntimeException so that it
                                    // reaches onError instead of being lost in the map.
                                    mqttClient.ping();
                                } catch (MqttException e) {
                                    e.printStackTrace();
                                    throw new RuntimeException(e);
                                }
                            } else {
                                logDebug("---------------当前连接失败，重新连接-------------");
                                // Sets subscribeRequested, so later restarts from any receiver
                                // also subscribe.
                                startSubscribe();
                            }

                            return context;
                        }
                    }).subscribeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<Context>() {
                        @Override
                        public void onNext(Context context) {
                            super.onNext(context);
                            //the ping worked
                            scheduleAlarm();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            logDebug("ping failed - MQTT exception" + e);
                            // assume the client connection is broken
                            // - trash the mqtt client:
                            try {
                                if (mqttClient != null) {
                                    // The client object is kept after this disconnect, so startAll
                                    // reconnects the same client instead of creating a new one.
                                    mqttClient.disconnect();
                                }
                            } catch (MqttPersistenceException e1) {
                                logDebug("disconnect failed - persistence exception" + e1);
                            }
                            // ping failed.
                            startAll();
                            scheduleAlarm();
                        }
                    });
        }
    }

    /**
     * A broadcast with this action makes DataBackgroundReceiver drop the cached broker host.
     */
    public static final String ACTION_MQTTSERVICE_CHANGE = "MQTTSERVER_CHANGE";


    /**
     * Returns the cached host, or reads "MQTT_SERVER" from preferences with a fixed fallback. The
     * result goes through ServerConfig.resolveMqtt. A new host only takes effect when a client is
     * next created.
     */
    private String getBrokerUrl() {
        if (brokerHost == null) {
            brokerHost = PreferenceStore.getInstance(AQSHApplication.getInstance())
                    .getStringOr("MQTT_SERVER", "tcp://203.0.113.10:1883");
        }
        return ServerConfig.resolveMqtt(brokerHost);
    }

    /**
     * Receiver class for when the user enables/disables background data.
     */
    private class BackgroundDataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MQTT");
            wl.acquire();
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // Nothing is torn down when the setting is off; the existing connection is left as it
            // is.
            if (cm.getBackgroundDataSetting()) {
                createClient(getBrokerUrl());

                handleStart(intent, 0);
                logDebug("-----------------connect from the broker------------------");
            } else {
                logDebug("-----------------no disconnect from the broker------------------");
            }
            wl.release();
        }
    }


    /**
     * On screen on/off it tells the notify side to subscribe and restarts the subscribe chain; on
     * the host-change action it only drops the cached host.
     */
    private class DataBackgroundReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogHelper.info("-------------DataBackgroundReceiver onReceive---------------");
            if (ACTION_MQTTSERVICE_CHANGE.equals(intent.getAction()) == true) {
                // ApiClient.setMqttServer saves the host before this broadcast; another app can send
                // it too, so the host is read again from the app's own preferences, not the extra
                brokerHost = null;
                // getBrokerUrl refills the cache right away; the live client keeps its old broker
                // until it is recreated.
                LogHelper.info("Host=" + getBrokerUrl());
            } else {
                NotifyReceiver.sendSubscribe(context);
                startSubscribe();
            }
        }

    }

}
