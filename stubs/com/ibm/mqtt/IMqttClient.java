// Small replacement for the IBM MQTT client (com.ibm.mqtt, WMQTT): the client operations the app
// uses.
package com.ibm.mqtt;

public interface IMqttClient {
    void connect(String clientId, boolean cleanSession, short keepAlive) throws MqttException;

    void disconnect() throws MqttPersistenceException;

    boolean isConnected();

    void ping() throws MqttException;

    void subscribe(String[] topics, int[] qos) throws MqttException;

    void unsubscribe(String[] topics) throws MqttException;

    void registerSimpleHandler(MqttSimpleCallback callback);

    String getConnection();
}
