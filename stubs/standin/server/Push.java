/*
 * Stand-in for the watch server: what it pushes to the apps through the MQTT broker when one is
 * configured (system property watch.mqtt.url, e.g. tcp://127.0.0.1:1883; Debian's mosquitto on
 * loopback). The app (CoreService, NotifyReceiver.NotifyService) subscribes to the app topic
 * "push/" + its push key and reads each payload as a Notify in JSON (messageList[0].title is the
 * text shown, messageList[0].body a MessageBody in JSON: type, did, time...), RC4-encrypted with
 * the push key and written in hex. Types used here: 2 a new chat message, 70 a new device
 * verification-code message (alarm bit 20000000), 38/39/40 a video call from the watch, its cancel, the
 * watch refusing a call. Without a broker nothing is sent.
 */
package standin.server;

import com.google.gson.Gson;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

final class Push {
    static final String BROKER_PROPERTY = "watch.mqtt.url";
    /** The key the app's NotifyService subscribes and decrypts with. */
    private static final String PUSH_KEY = "PUSH_KEY_PLACEHOLDER";
    static final String APP_TOPIC = "push/" + PUSH_KEY;

    static final int TYPE_CHAT = 2;
    static final int TYPE_AUTH_CODE = 70;
    /** A video call from the watch, its cancel before an answer, and its refusal of the app's call. */
    static final int TYPE_VIDEO_CALL = 38;
    static final int TYPE_VIDEO_CANCEL = 39;
    static final int TYPE_VIDEO_REFUSE = 40;

    private Push() {
    }

    /** Publishes a push of the given type about watch did with the text title; false without a broker or on failure. */
    static boolean send(int type, String did, String title) {
        return sendJson(type, did, notify(type, did, title, Collections.<String, Object>emptyMap()));
    }

    /**
     * The push as the app reads it (a Notify in JSON, before encryption): type, did and time in
     * its body, with the fields of more (room_num, ticket...).
     */
    static String notify(int type, String did, String title, Map<String, Object> more) {
        Gson gson = new Gson();
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("type", type);
        body.put("did", did);
        body.put("time", Store.now());
        body.putAll(more);
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("appId", PUSH_KEY);
        message.put("title", title);
        message.put("body", gson.toJson(body));
        message.put("show", "1");
        Map<String, Object> notify = new LinkedHashMap<>();
        notify.put("status", "1");
        notify.put("info", "");
        notify.put("messageList", Collections.singletonList(message));
        return gson.toJson(notify);
    }

    /** Publishes a push made by notify(..); false without a broker or on failure. */
    static boolean sendJson(int type, String did, String json) {
        String broker = System.getProperty(BROKER_PROPERTY);
        if (broker == null || broker.trim().isEmpty()) {
            return false;
        }
        byte[] payload = hex(rc4(json.getBytes(StandardCharsets.UTF_8), PUSH_KEY.getBytes(StandardCharsets.UTF_8)))
                .getBytes(StandardCharsets.US_ASCII);
        MqttClient client = null;
        try {
            client = new MqttClient(broker.trim(), "watch-server-" + System.nanoTime(), new MemoryPersistence());
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(true);
            client.connect(options);
            client.publish(APP_TOPIC, payload, 1, false);
            client.disconnect();
            WatchServer.log("push type " + type + " for " + did + " on " + APP_TOPIC);
            return true;
        } catch (MqttException e) {
            WatchServer.log("push type " + type + " for " + did + " failed: " + e);
            return false;
        } finally {
            if (client != null) {
                try {
                    client.close();
                } catch (MqttException ignored) {
                    // already closed
                }
            }
        }
    }

    private static byte[] rc4(byte[] data, byte[] key) {
        int[] state = new int[256];
        for (int i = 0; i < 256; i++) {
            state[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + state[i] + (key[i % key.length] & 255)) & 255;
            int t = state[i];
            state[i] = state[j];
            state[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int k = 0, i = 0, j = 0; k < data.length; k++) {
            i = (i + 1) & 255;
            j = (j + state[i]) & 255;
            int t = state[i];
            state[i] = state[j];
            state[j] = t;
            out[k] = (byte) (data[k] ^ state[(state[i] + state[j]) & 255]);
        }
        return out;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
