// Stand-in for the Paho Android service's MqttAndroidClient$1: the connect step, run once MqttService is bound.
package org.eclipse.paho.android.service;

public class MqttAndroidClient$1 implements Runnable {
    private final MqttAndroidClient client;

    public MqttAndroidClient$1(MqttAndroidClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        MqttAndroidClient c = client;
        if (c.d == null) {
            c.d = c.c.getClient(c.serverURI, c.clientId);
        }
        c.c.getConnection(c.d).connect(c.f, c.a(c.g));
    }
}
