// Stand-in for the Paho Android service's MqttService: the Android service holding the MQTT connections; it reports each outcome to the bound clients by broadcast.
package org.eclipse.paho.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MqttService extends Service {
    static final String CALLBACK_TO_ACTIVITY = "MqttService.callbackToActivity.v0";
    static final String HANDLE = "MqttService.clientHandle";
    static final String STATUS = "MqttService.callbackStatus";
    static final String ACTION = "MqttService.callbackAction";
    static final String TOKEN = "MqttService.activityToken";
    static final String ERROR_MESSAGE = "MqttService.errorMessage";
    static final String EXCEPTION = "MqttService.exception";
    static final String TOPIC = "MqttService.destinationName";
    static final String PAYLOAD = "MqttService.payload";
    static final String QOS = "MqttService.qos";
    static final String RETAINED = "MqttService.retained";

    // Connections by client handle.
    public final Map<String, MqttConnection> connections = new ConcurrentHashMap<>();

    // What a bound client gets: this service.
    public static class LocalBinder extends Binder {
        final MqttService service;

        LocalBinder(MqttService service) {
            this.service = service;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    // The handle of the connection for this server and client id, made when new.
    String getClient(String serverURI, String clientId) {
        String handle = serverURI + ":" + clientId + ":" + getPackageName();
        connections.computeIfAbsent(handle, h -> new MqttConnection(this, serverURI, clientId, h));
        return handle;
    }

    public MqttConnection getConnection(String clientHandle) {
        return connections.get(clientHandle);
    }

    public void traceDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public void traceError(String tag, String message) {
        Log.e(tag, message);
    }

    // Reports an action's outcome, or an event, to the clients of this handle.
    public void callbackToActivity(String clientHandle, Status status, Bundle data) {
        Intent intent = new Intent(CALLBACK_TO_ACTIVITY).setPackage(getPackageName());
        intent.putExtra(HANDLE, clientHandle);
        intent.putExtra(STATUS, status);
        intent.putExtras(data);
        sendBroadcast(intent);
    }
}
