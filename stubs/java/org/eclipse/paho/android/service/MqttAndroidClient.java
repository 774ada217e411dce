// Stand-in for the Paho Android service's MqttAndroidClient: the app's side of MqttService; binds to it and hands each reported outcome to its token or to the callback.
package org.eclipse.paho.android.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Outcomes reach this client only through onReceive, which completes the stored MqttTokenAndroid
 * for an action, or hands an arrived message or a lost connection to callback. Nothing here ever
 * calls callback.deliveryComplete, while the library's client also acts on a delivery report.
 */
public class MqttAndroidClient extends BroadcastReceiver {
    public static final ExecutorService pool = Executors.newCachedThreadPool();
    public final ServiceConnection serviceConnection = new MyServiceConnection();
    public volatile MqttService mqttService;
    public volatile String clientHandle;
    public final Context myContext;
    public volatile MqttConnectOptions connectOptions;
    public volatile IMqttToken connectToken;
    public volatile MqttCallback callback;
    final String serverURI;
    final String clientId;
    private final Map<String, IMqttToken> tokens = new HashMap<>();
    private int lastToken;
    private boolean listening;
    private volatile boolean bound;

    public MqttAndroidClient(Context context, String serverURI, String clientId) {
        this.myContext = context;
        this.serverURI = serverURI;
        this.clientId = clientId;
    }

    // Runs the connect step once MqttService is bound.
    final class MyServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mqttService = ((MqttService.LocalBinder) binder).service;
            bound = true;
            // Runs the connect step on a pool thread, where the library's client calls doConnect
            // directly inside this callback on the main thread.
            pool.execute(MqttAndroidClient.this::doConnect);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mqttService = null;
        }
    }

    public boolean isConnected() {
        MqttService service = mqttService;
        String handle = clientHandle;
        MqttConnection connection = service == null || handle == null ? null : service.getConnection(handle);
        return connection != null && connection.myClient != null && connection.myClient.isConnected();
    }

    // Keeps the token until the service reports on it; the returned id goes with the action.
    public synchronized String storeToken(IMqttToken token) {
        String id = Integer.toString(++lastToken);
        tokens.put(id, token);
        return id;
    }

    // Starts listening for the service's reports.
    public synchronized void registerReceiver(BroadcastReceiver receiver) {
        if (!listening) {
            listening = true;
            // Registers with the context as a non-exported receiver, and at most once, where the
            // library's client registers through LocalBroadcastManager.
            myContext.registerReceiver(receiver, new IntentFilter(MqttService.CALLBACK_TO_ACTIVITY), Context.RECEIVER_NOT_EXPORTED);
        }
    }

    // The connect step, run once MqttService is bound.
    public void doConnect() {
        if (clientHandle == null) {
            clientHandle = mqttService.getClient(serverURI, clientId);
        }
        mqttService.getConnection(clientHandle).connect(connectOptions, storeToken(connectToken));
    }

    // Stops listening for the service's reports and unbinds from it.
    public synchronized void unregisterResources() {
        if (listening) {
            listening = false;
            myContext.unregisterReceiver(this);
        }
        if (bound) {
            bound = false;
            myContext.unbindService(serviceConnection);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle data = intent.getExtras();
        if (data == null || clientHandle == null || !clientHandle.equals(data.getString(MqttService.HANDLE))) {
            return;
        }
        String action = data.getString(MqttService.ACTION);
        Throwable exception = (Throwable) data.getSerializable(MqttService.EXCEPTION);
        try {
            if ("messageArrived".equals(action)) {
                if (callback != null) {
                    MqttMessage message = new MqttMessage(data.getByteArray(MqttService.PAYLOAD));
                    message.setQos(data.getInt(MqttService.QOS));
                    message.setRetained(data.getBoolean(MqttService.RETAINED));
                    callback.messageArrived(data.getString(MqttService.TOPIC), message);
                }
            } else if ("onConnectionLost".equals(action)) {
                if (callback != null) {
                    callback.connectionLost(exception);
                }
            } else {
                IMqttToken token;
                synchronized (this) {
                    token = tokens.remove(data.getString(MqttService.TOKEN));
                }
                if (token instanceof MqttTokenAndroid) {
                    boolean ok = data.getSerializable(MqttService.STATUS) == Status.OK;
                    if (!ok && exception == null) {
                        exception = new MqttException(new Exception(data.getString(MqttService.ERROR_MESSAGE)));
                    }
                    ((MqttTokenAndroid) token).done(ok ? null : exception);
                }
            }
        } catch (Exception ex) {
            Log.e("MqttAndroidClient", action, ex);
        }
    }
}
