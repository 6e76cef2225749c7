// Stand-in for the IBM MQTT client's exception (com.ibm.micro.client.mqttv3.MqttException), which is
// not served: MqttClient wraps the served Paho client's MqttException in it.
package com.ibm.micro.client.mqttv3;

public class MqttException extends Exception {

    private static final long serialVersionUID = 1L;

    MqttException(org.eclipse.paho.client.mqttv3.MqttException cause) {
        super(cause.getMessage(), cause);
    }
}
