// Small replacement for the IBM MQTT client (com.ibm.mqtt, WMQTT): the message store failed.
package com.ibm.mqtt;

public class MqttPersistenceException extends MqttException {
    public MqttPersistenceException(Throwable cause) {
        super(cause);
    }
}
