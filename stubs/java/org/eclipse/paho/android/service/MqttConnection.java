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

/**
 * Each outcome travels back through callbackToActivity as a Bundle tagged with the action name and
 * the caller's token id. This stub keeps no store of messages.
 */
public class MqttConnection implements MqttCallback {
    public volatile MqttAsyncClient myClient;
    public final MqttService service;
    public final String clientHandle;
    private final String serverURI;
    private final String clientId;

    MqttConnection(MqttService service, String serverURI, String clientId, String clientHandle) {
        this.service = service;
        this.serverURI = serverURI;
        this.clientId = clientId;
        this.clientHandle = clientHandle;
    }

    // Reports back under action and token after an mqttv3 action ends.
    public class MqttConnectionListener implements IMqttActionListener {
        private final Bundle bundle;

        public MqttConnectionListener(Bundle bundle, byte unused) {
            this.bundle = bundle;
        }

        @Override
        public void onSuccess(IMqttToken token) {
            service.callbackToActivity(clientHandle, Status.OK, bundle);
        }

        @Override
        public void onFailure(IMqttToken token, Throwable exception) {
            bundle.putString(MqttService.ERROR_MESSAGE, exception.getLocalizedMessage());
            bundle.putSerializable(MqttService.EXCEPTION, exception);
            service.callbackToActivity(clientHandle, Status.ERROR, bundle);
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
            if (myClient == null) {
                // Keeps client state only in memory and uses the client's default ping timer,
                // where the library's connection defaults to file persistence and an alarm-driven
                // ping sender.
                MqttAsyncClient client = new MqttAsyncClient(serverURI, clientId, new MemoryPersistence());
                client.setCallback(this);
                myClient = client;
            }
            if (myClient.isConnected()) {
                service.callbackToActivity(clientHandle, Status.OK, bundle);
            } else {
                myClient.connect(options, null, new MqttConnectionListener(bundle, (byte) 0));
            }
        } catch (Exception ex) {
            handleException(bundle, ex);
        }
    }

    // Publishes; the outcome goes back under "send".
    public IMqttDeliveryToken publish(String topic, MqttMessage message, String activityToken) {
        Bundle bundle = bundle("send", activityToken);
        // There is no offline buffer, so a publish while disconnected only reports an error and
        // returns null; the library's connection can buffer it when buffering is enabled.
        if (myClient == null || !myClient.isConnected()) {
            handleException(bundle, new IllegalStateException("not connected"));
            return null;
        }
        try {
            return myClient.publish(topic, message, null, new MqttConnectionListener(bundle, (byte) 0));
        } catch (Exception ex) {
            handleException(bundle, ex);
            return null;
        }
    }

    // Disconnects; the outcome goes back under "disconnect".
    public void disconnect(String activityToken) {
        Bundle bundle = bundle("disconnect", activityToken);
        try {
            if (myClient != null && myClient.isConnected()) {
                myClient.disconnect(null, new MqttConnectionListener(bundle, (byte) 0));
            } else {
                handleException(bundle, new IllegalStateException("not connected"));
            }
        } catch (Exception ex) {
            handleException(bundle, ex);
        }
    }

    public void handleException(Bundle bundle, Exception ex) {
        bundle.putString(MqttService.ERROR_MESSAGE, ex.getLocalizedMessage());
        bundle.putSerializable(MqttService.EXCEPTION, ex);
        service.traceError("MqttConnection", ex.toString());
        service.callbackToActivity(clientHandle, Status.ERROR, bundle);
    }

    @Override
    public void connectionLost(Throwable cause) {
        Bundle bundle = bundle("onConnectionLost", null);
        bundle.putSerializable(MqttService.EXCEPTION, cause);
        service.callbackToActivity(clientHandle, Status.OK, bundle);
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        Bundle bundle = bundle("messageArrived", null);
        bundle.putString(MqttService.TOPIC, topic);
        bundle.putByteArray(MqttService.PAYLOAD, message.getPayload());
        bundle.putInt(MqttService.QOS, message.getQos());
        bundle.putBoolean(MqttService.RETAINED, message.isRetained());
        service.callbackToActivity(clientHandle, Status.OK, bundle);
    }

    /**
     * Empty here, so no delivery report ever goes back, where the library's connection broadcasts
     * one for a completed publish.
     */
    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
