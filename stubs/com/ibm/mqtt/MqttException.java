// Small replacement for the IBM MQTT client (com.ibm.mqtt, WMQTT): a failed client operation.
package com.ibm.mqtt;

public class MqttException extends Exception {
    public MqttException(String message) {
        super(message);
    }

    public MqttException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
