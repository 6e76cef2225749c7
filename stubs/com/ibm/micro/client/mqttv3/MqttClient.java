// Stand-in for the IBM MQTT client (com.ibm.micro.client.mqttv3.MqttClient), which is not served:
// hands every call on to the served Eclipse Paho client (org.eclipse.paho.client.mqttv3 1.2.5) and
// turns Paho's callback and exceptions into the IBM types PushService uses.
package com.ibm.micro.client.mqttv3;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttClient {

    private final org.eclipse.paho.client.mqttv3.MqttClient client;

    /**
     * serverURI like "tcp://host:1883"; a null persistence keeps the session state in memory.
     */
    public MqttClient(String serverURI, String clientId, MqttClientPersistence persistence)
            throws MqttException {
        try {
            client = new org.eclipse.paho.client.mqttv3.MqttClient(serverURI, clientId,
                    persistence != null ? persistence : new MemoryPersistence());
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw convert(e);
        }
    }

    public void setCallback(final MqttCallback callback) {
        client.setCallback(new org.eclipse.paho.client.mqttv3.MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                callback.connectionLost(cause);
            }

            @Override
            public void messageArrived(String topic,
                    org.eclipse.paho.client.mqttv3.MqttMessage message) throws Exception {
                callback.messageArrived(new MqttTopic(topic), new MqttMessage(message));
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                callback.deliveryComplete(new MqttDeliveryToken(token));
            }
        });
    }

    public void connect(MqttConnectOptions options) throws MqttSecurityException, MqttException {
        try {
            client.connect(options.getOptions());
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw convert(e);
        }
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    public void disconnect() throws MqttException {
        try {
            client.disconnect();
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw convert(e);
        }
    }

    public void subscribe(String topicFilter, int qos) throws MqttSecurityException, MqttException {
        try {
            client.subscribe(topicFilter, qos);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw convert(e);
        }
    }

    private static MqttException convert(org.eclipse.paho.client.mqttv3.MqttException e) {
        if (e instanceof org.eclipse.paho.client.mqttv3.MqttSecurityException) {
            return new MqttSecurityException(e);
        }
        return new MqttException(e);
    }
}
