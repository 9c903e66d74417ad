// Small replacement for the IBM MQTT client (com.ibm.mqtt, WMQTT): what the client tells the app
// (a lost connection, a message published on a subscribed topic).
package com.ibm.mqtt;

public interface MqttSimpleCallback {
    void connectionLost() throws Exception;

    void publishArrived(String topicName, byte[] payload, int qos, boolean retained) throws Exception;
}
