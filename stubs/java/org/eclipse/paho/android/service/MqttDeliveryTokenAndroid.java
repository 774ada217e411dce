// Stand-in for the Paho Android service's MqttDeliveryTokenAndroid: the token of one publish.
package org.eclipse.paho.android.service;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttDeliveryTokenAndroid extends MqttTokenAndroid implements IMqttDeliveryToken {
    private final MqttMessage message;

    public MqttDeliveryTokenAndroid(MqttAndroidClient client, MqttMessage message) {
        super(client, null);
        this.message = message;
    }

    @Override
    public MqttMessage getMessage() {
        return message;
    }
}
