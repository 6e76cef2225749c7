// Stand-in for the IBM MQTT client's message (com.ibm.micro.client.mqttv3.MqttMessage), which is not
// served: wraps the message the served Paho client received.
package com.ibm.micro.client.mqttv3;

import java.nio.charset.StandardCharsets;

public class MqttMessage {

    private final org.eclipse.paho.client.mqttv3.MqttMessage message;

    MqttMessage(org.eclipse.paho.client.mqttv3.MqttMessage message) {
        this.message = message;
    }

    /** The payload as text (UTF-8, the platform charset on Android). */
    @Override
    public String toString() {
        return new String(message.getPayload(), StandardCharsets.UTF_8);
    }
}
