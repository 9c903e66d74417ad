// Small replacement for the IBM MQTT client (com.ibm.mqtt, WMQTT): a message store for in-flight
// messages. The app passes none (null); the client then keeps them in memory.
package com.ibm.mqtt;

public interface MqttPersistence {
}
