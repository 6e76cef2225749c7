// Stand-in for the IBM MQTT client's topic (com.ibm.micro.client.mqttv3.MqttTopic), which is not
// served: carries the topic name of a message that the served Paho client received.
package com.ibm.micro.client.mqttv3;

public class MqttTopic {

    private final String name;

    MqttTopic(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
