// Small replacement for the IBM MQTT client (com.ibm.mqtt, WMQTT): an operation that needs a
// connection was called while not connected to the broker.
package com.ibm.mqtt;

public class MqttNotConnectedException extends MqttException {
    public MqttNotConnectedException(String message) {
        super(message);
    }
}
