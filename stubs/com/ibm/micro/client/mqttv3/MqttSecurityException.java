// Stand-in for the IBM MQTT client's security exception (com.ibm.micro.client.mqttv3), which is not
// served: MqttClient wraps the served Paho client's MqttSecurityException (not authorised) in it.
package com.ibm.micro.client.mqttv3;

public class MqttSecurityException extends MqttException {

    private static final long serialVersionUID = 1L;

    MqttSecurityException(org.eclipse.paho.client.mqttv3.MqttException cause) {
        super(cause);
    }
}
