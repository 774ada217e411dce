// Stand-in for the Paho Android service's MqttConnection: one mqttv3 MqttAsyncClient that MqttService runs for a client handle.
package org.eclipse.paho.android.service;

import android.os.Bundle;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttConnection implements MqttCallback {
    public volatile MqttAsyncClient g;
    public final MqttService h;
    public final String e;
    private final String serverURI;
    private final String clientId;

    MqttConnection(MqttService service, String serverURI, String clientId, String clientHandle) {
        this.h = service;
        this.serverURI = serverURI;
        this.clientId = clientId;
        this.e = clientHandle;
    }

    // Reports back under action and token after an mqttv3 action ends.
    public class MqttConnectionListener implements IMqttActionListener {
        private final Bundle bundle;

        public MqttConnectionListener(Bundle bundle, byte unused) {
            this.bundle = bundle;
        }

        @Override
        public void onSuccess(IMqttToken token) {
            h.a(e, Status.OK, bundle);
        }

        @Override
        public void onFailure(IMqttToken token, Throwable exception) {
            bundle.putString(MqttService.ERROR_MESSAGE, exception.getLocalizedMessage());
            bundle.putSerializable(MqttService.EXCEPTION, exception);
            h.a(e, Status.ERROR, bundle);
        }
    }

    private static Bundle bundle(String action, String activityToken) {
        Bundle bundle = new Bundle();
        bundle.putString(MqttService.ACTION, action);
        bundle.putString(MqttService.TOKEN, activityToken);
        return bundle;
    }

    void connect(MqttConnectOptions options, String activityToken) {
        Bundle bundle = bundle("connect", activityToken);
        try {
            if (g == null) {
                MqttAsyncClient client = new MqttAsyncClient(serverURI, clientId, new MemoryPersistence());
                client.setCallback(this);
                g = client;
            }
            if (g.isConnected()) {
                h.a(e, Status.OK, bundle);
            } else {
                g.connect(options, null, new MqttConnectionListener(bundle, (byte) 0));
            }
        } catch (Exception ex) {
            a(bundle, ex);
        }
    }

    // Publishes; the outcome goes back under "send".
    public IMqttDeliveryToken a(String topic, MqttMessage message, String activityToken) {
        Bundle bundle = bundle("send", activityToken);
        if (g == null || !g.isConnected()) {
            a(bundle, new IllegalStateException("not connected"));
            return null;
        }
        try {
            return g.publish(topic, message, null, new MqttConnectionListener(bundle, (byte) 0));
        } catch (Exception ex) {
            a(bundle, ex);
            return null;
        }
    }

    // Disconnects; the outcome goes back under "disconnect".
    public void a(String activityToken) {
        Bundle bundle = bundle("disconnect", activityToken);
        try {
            if (g != null && g.isConnected()) {
                g.disconnect(null, new MqttConnectionListener(bundle, (byte) 0));
            } else {
                a(bundle, new IllegalStateException("not connected"));
            }
        } catch (Exception ex) {
            a(bundle, ex);
        }
    }

    public void a(Bundle bundle, Exception ex) {
        bundle.putString(MqttService.ERROR_MESSAGE, ex.getLocalizedMessage());
        bundle.putSerializable(MqttService.EXCEPTION, ex);
        h.b("MqttConnection", ex.toString());
        h.a(e, Status.ERROR, bundle);
    }

    @Override
    public void connectionLost(Throwable cause) {
        Bundle bundle = bundle("onConnectionLost", null);
        bundle.putSerializable(MqttService.EXCEPTION, cause);
        h.a(e, Status.OK, bundle);
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        Bundle bundle = bundle("messageArrived", null);
        bundle.putString(MqttService.TOPIC, topic);
        bundle.putByteArray(MqttService.PAYLOAD, message.getPayload());
        bundle.putInt(MqttService.QOS, message.getQos());
        bundle.putBoolean(MqttService.RETAINED, message.isRetained());
        h.a(e, Status.OK, bundle);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
