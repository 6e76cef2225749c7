// Stand-in for the IBM MQTT client's delivery token (com.ibm.micro.client.mqttv3), which is not
// served: wraps the served Paho client's token that MqttClient hands to MqttCallback.deliveryComplete.
package com.ibm.micro.client.mqttv3;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;

public class MqttDeliveryToken {

    private final IMqttDeliveryToken token;

    MqttDeliveryToken(IMqttDeliveryToken token) {
        this.token = token;
    }
}
