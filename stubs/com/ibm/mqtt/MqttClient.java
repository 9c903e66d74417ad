// Small replacement for the IBM MQTT client (com.ibm.mqtt, WMQTT) that hands on to the Eclipse Paho
// client (org.eclipse.paho.client.mqttv3). The WMQTT connection string "tcp://host@port" becomes
// Paho's "tcp://host:port"; the client id, given only at connect, creates the Paho client then.
// In-flight messages are kept in memory.
package com.ibm.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.concurrent.CountDownLatch;

public class MqttClient implements IMqttClient {
    private final String connection;
    private final String serverUri;
    private volatile MqttSimpleCallback handler;
    private volatile MqttAsyncClient client;

    private MqttClient(String connection) {
        this.connection = connection;
        this.serverUri = connection.replace('@', ':');
    }

    public static IMqttClient createMqttClient(String connection, MqttPersistence persistence) throws MqttException {
        if (connection == null) {
            throw new MqttException("No connection string");
        }
        // The persistence argument is ignored: Paho always gets a MemoryPersistence at connect,
        // even where the IBM client would use the store it was given.
        return new MqttClient(connection);
    }

    @Override
    public String getConnection() {
        return connection;
    }

    @Override
    public void registerSimpleHandler(MqttSimpleCallback callback) {
        this.handler = callback;
    }

    @Override
    public synchronized void connect(String clientId, boolean cleanSession, short keepAlive) throws MqttException {
        try {
            if (client != null && !client.getClientId().equals(clientId)) {
                closeClient();
            }
            if (client == null) {
                client = new MqttAsyncClient(serverUri, clientId, new MemoryPersistence());
                client.setCallback(new MqttCallback() {
                    @Override
                    public void connectionLost(Throwable cause) {
                        MqttSimpleCallback h = handler;
                        if (h != null) {
                            try {
                                h.connectionLost();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void messageArrived(String topic, MqttMessage message) throws Exception {
                        MqttSimpleCallback h = handler;
                        if (h != null) {
                            h.publishArrived(topic, message.getPayload(), message.getQos(), message.isRetained());
                        }
                    }

                    @Override
                    public void deliveryComplete(IMqttDeliveryToken token) {
                    }
                });
            }
            if (!client.isConnected()) {
                MqttConnectOptions options = new MqttConnectOptions();
                options.setCleanSession(cleanSession);
                options.setKeepAliveInterval(keepAlive);
                // Like the blocking IBM client, return once this connect has ended: Paho's wait gives up
                // when the thread is interrupted while the connect goes on, and refuses the next one.
                final CountDownLatch ended = new CountDownLatch(1);
                IMqttToken token = client.connect(options, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        ended.countDown();
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        ended.countDown();
                    }
                });
                boolean interrupted = false;
                while (ended.getCount() > 0) {
                    try {
                        ended.await();
                    } catch (InterruptedException e) {
                        interrupted = true;
                    }
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
                if (token.getException() != null) {
                    throw token.getException();
                }
            }
        } catch (org.eclipse.paho.client.mqttv3.MqttException | IllegalArgumentException e) {
            // IllegalArgumentException: Paho rejects the server URI.
            throw new MqttException(e);
        }
    }

    @Override
    public boolean isConnected() {
        MqttAsyncClient c = client;
        return c != null && c.isConnected();
    }

    @Override
    public void ping() throws MqttException {
        MqttAsyncClient c = connectedClient();
        try {
            // Paho sends a PINGREQ unless the connection was used within the keep-alive period.
            IMqttToken token = c.checkPing(null, null);
            if (token != null) {
                token.waitForCompletion();
            }
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw new MqttException(e);
        }
    }

    @Override
    public void subscribe(String[] topics, int[] qos) throws MqttException {
        MqttAsyncClient c = connectedClient();
        if (topics.length != qos.length) {
            throw new IllegalArgumentException("topics and qos differ in length");
        }
        // An empty request subscribes to nothing; MQTT does not allow an empty SUBSCRIBE packet.
        if (topics.length == 0) {
            return;
        }
        try {
            c.subscribe(topics, qos).waitForCompletion();
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw new MqttException(e);
        }
    }

    @Override
    public void unsubscribe(String[] topics) throws MqttException {
        MqttAsyncClient c = connectedClient();
        // MQTT does not allow an empty UNSUBSCRIBE packet either.
        if (topics.length == 0) {
            return;
        }
        try {
            c.unsubscribe(topics).waitForCompletion();
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw new MqttException(e);
        }
    }

    @Override
    public synchronized void disconnect() throws MqttPersistenceException {
        if (client != null) {
            closeClient();
        }
    }

    private MqttAsyncClient connectedClient() throws MqttNotConnectedException {
        MqttAsyncClient c = client;
        if (c == null || !c.isConnected()) {
            throw new MqttNotConnectedException("Not connected to " + connection);
        }
        return c;
    }

    // Ends the connection (forcibly when a clean DISCONNECT cannot be sent, e.g. the link is
    // already broken) and frees the Paho client's threads.
    private void closeClient() {
        try {
            if (client.isConnected()) {
                try {
                    client.disconnect().waitForCompletion();
                } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
                    client.disconnectForcibly();
                }
            }
            client.close();
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            e.printStackTrace();
        } finally {
            client = null;
        }
    }
}
