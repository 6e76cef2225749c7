// Stand-in for the IBM MQTT client's callback interface (com.ibm.micro.client.mqttv3.MqttCallback),
// which is not served: MqttClient calls it from the served Paho client's callback thread.
package com.ibm.micro.client.mqttv3;

public interface MqttCallback {

    void connectionLost(Throwable cause);

    void messageArrived(MqttTopic topic, MqttMessage message) throws Exception;

    void deliveryComplete(MqttDeliveryToken token);
}
