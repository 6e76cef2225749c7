// Stand-in for the IBM MQTT client's connect options (com.ibm.micro.client.mqttv3), which are not
// served: hands the settings on to the served Paho client's MqttConnectOptions.
package com.ibm.micro.client.mqttv3;

public class MqttConnectOptions {

    private final org.eclipse.paho.client.mqttv3.MqttConnectOptions options =
            new org.eclipse.paho.client.mqttv3.MqttConnectOptions();

    /** In seconds. */
    public void setConnectionTimeout(int connectionTimeout) {
        options.setConnectionTimeout(connectionTimeout);
    }

    /** In seconds. */
    public void setKeepAliveInterval(int keepAliveInterval) {
        options.setKeepAliveInterval(keepAliveInterval);
    }

    public void setCleanSession(boolean cleanSession) {
        options.setCleanSession(cleanSession);
    }

    org.eclipse.paho.client.mqttv3.MqttConnectOptions getOptions() {
        return options;
    }
}
