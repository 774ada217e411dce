/*
 * Background service that keeps one MQTT connection, held in the static client, to a broker on
 * port 1883 and subscribes to a topic equal to the device id. onStartCommand runs connect on a new
 * thread. On success the listener subscribes at QoS 1; on failure it disconnects and, if a network
 * is up, schedules a repeating alarm that restarts this service every 35 s until a later success
 * cancels it. Incoming JSON packets are routed by their "c" field into broadcasts, and chat
 * packets are also saved through UserChatStore and FriendsStore. publish and disconnect are static
 * and work directly on the Paho client's internal service and connection objects.
 */
package com.quamelio.randomvideocall.livetalk.messageservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.quamelio.randomvideocall.livetalk.messageservice.model.ChatMessage;
import com.quamelio.randomvideocall.livetalk.config.AppConfig;
import com.quamelio.randomvideocall.livetalk.config.CipherUtils;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.android.service.MqttConnection;
import org.eclipse.paho.android.service.MqttDeliveryTokenAndroid;
import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.android.service.MqttTokenAndroid;
import org.eclipse.paho.android.service.Status;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class Messages_Service extends Service implements MqttCallback {
    /**
     * Serves as both the MQTT client id and the subscription topic.
     */
    public static String deviceId;
    /**
     * Counts connect attempts since the last success; it is reset in onCreate and on success, and
     * connect gives up once it exceeds 3.
     */
    public static int retryCount = 0;
    /**
     * Shared with ChatApplication and publish; null means no connection object exists, which is
     * the state disconnect leaves behind.
     */
    public static MqttAndroidClient client = null;
    boolean started = false;

    @Override
    public void onCreate() {
        super.onCreate();
        retryCount = 0;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Connecting runs off the main thread. START_STICKY asks the system to recreate the
        // service after it is killed.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        }, "MQTTservice");
        t.start();
        return START_STICKY;
    }

    @Override
    public void connectionLost(Throwable arg0) {
        // Dropping the client entirely lets the next start, whether from the alarm or from
        // startMessageService, build a fresh one.
        disconnect();
    }

    @Override
    public void messageArrived(String arg0, MqttMessage arg1) throws Exception {
        try {
            String packet = arg1.toString();
            org.json.JSONObject msg = new org.json.JSONObject(packet);

            String type = msg.getString("c");

            if (type.equalsIgnoreCase("new")) {
                Intent intent = new Intent();
                intent.setAction("CONNECTION_ESTABLISH");
                intent.putExtra("data", packet);
                sendBroadcast(intent);
            } else if (type.equalsIgnoreCase("ack")) {
                Intent intent = new Intent();
                intent.setAction("CONNECTION_ACKNOWLEDGE");
                intent.putExtra("data", packet);
                sendBroadcast(intent);
            } else if (type.equalsIgnoreCase("ch")) {
                String ms = msg.getString("ms");
                String uuid = msg.getString("uuid");

                // Saved in the sender's own table, user followed by the uuid, with type "2",
                // delivery 0 and the local receive time rather than a sender timestamp.
                UserChatStore userChatStore = new UserChatStore(getApplicationContext(), uuid);
                String time = "" + System.currentTimeMillis();
                userChatStore.addMessage(new ChatMessage("2", ms, time, 0));
                userChatStore.close();

                FriendsStore friendsStore = new FriendsStore(getApplicationContext());
                // Only an existing users row for this uuid is updated.
                friendsStore.updateLastMessage(uuid, ms, time);
                friendsStore.close();

                Intent intent = new Intent();
                intent.setAction("CONNECTION_CHAT_REFRESH");
                intent.putExtra("uuid", uuid);
                intent.putExtra("ms", ms);
                sendBroadcast(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken arg0) {
    }

    /**
     * Returns true once the message is handed to the connection at QoS 1 without retain, not once
     * it is delivered. When there is no connected client, it asks the application to start the
     * service and returns false, so the caller must send again later. getBytes() uses the platform
     * default charset.
     */
    public static boolean publish(String topic, String payload) {
        try {
            if (false) {
                throw (MqttException) null;
            }
            if (client != null && client.isConnected()) {

                MqttMessage message = new MqttMessage(payload.getBytes());
                message.setQos(1);
                message.setRetained(false);
                MqttAndroidClient mqttClient = client;
                // Storing the token in the client lets Paho's service route the completion back;
                // delegate keeps the connection's own publish token.
                MqttTokenAndroid deliveryToken = new MqttDeliveryTokenAndroid(mqttClient, message);
                String activityToken = mqttClient.storeToken(deliveryToken);
                deliveryToken.delegate = mqttClient.mqttService.getConnection(mqttClient.clientHandle).publish(topic, message, activityToken);
                return true;
            } else {
                try {
                    ChatApplication.instance.startMessageService();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        } catch (MqttException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Disconnects through the connection, removes it from the service's map, stops Paho's
     * MqttService and unregisters the client's resources. client is then set to null even when it
     * already was.
     */
    public static void disconnect() {
        try {
            if (false) {
                throw (MqttException) null;
            }
            if (client != null) {
                MqttAndroidClient mqttClient = client;
                String activityToken = mqttClient.storeToken(new MqttTokenAndroid(mqttClient, null));
                MqttService mqttService = mqttClient.mqttService;
                String clientHandle = mqttClient.clientHandle;
                mqttService.getConnection(clientHandle).disconnect(activityToken);
                mqttService.connections.remove(clientHandle);
                mqttService.stopSelf();
                mqttClient.unregisterResources();
            }
            client = null;
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * synchronized so that overlapping onStartCommand threads cannot both create a client; an
     * existing client makes this return at once. Attempts run while retryCount is 0 to 3. On the
     * fifth call without a success in between, retryCount is 4, so the count is reset, the alarm
     * is cancelled and no connection is tried.
     */
    final synchronized void connect() {
        if (client == null) {
            if (retryCount > 3) {
                retryCount = 0;
                cancelReconnect();
                return;
            }
        } else {
            return;
        }

        try {

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            deviceId = sharedPreferences.getString("UNIQUE_ID", null);
            // Same read-or-store of UNIQUE_ID as ChatApplication, so both use one id.
            if (deviceId == null) {
                deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("UNIQUE_ID", deviceId);
                editor.commit();
            }

            // Without an id there is no client id or topic, so no connection is attempted.
            if (TextUtils.isEmpty(deviceId))
                return;

            String m_server = CipherUtils.decode(
                    AppConfig.getInstance(this).getServerAddress());
            String[] ik = m_server.split("//");
            client = new MqttAndroidClient(this.getApplicationContext(), "tcp://" + ik[1] + ":1883", deviceId);
            MqttConnectOptions options = new MqttConnectOptions();
            // Version 4 is MQTT 3.1.1. With cleanSession false, the broker keeps this client id's
            // subscription and pending QoS 1 messages across reconnects.
            options.setMqttVersion(4);
            options.setCleanSession(false);

            IMqttActionListener iMqttActionListener = new IMqttActionListener() {

                @Override
                public void onSuccess(IMqttToken arg0) {
                    try {
                        // A successful connect stops the 35 s restart alarm and clears the attempt
                        // count.
                        cancelReconnect();
                        retryCount = 0;
                        MqttMessage msg = new MqttMessage();
                        msg.setQos(1);

                        // Subscribe to this device's own topic with QoS 1
                        MqttAndroidClient mqttClient = client;
                        String topic = deviceId;
                        // Follows Paho's own subscribe path by hand: a stored token and a callback
                        // bundle are built. When the underlying client is not connected, an error
                        // is reported through callbackToActivity instead.
                        String activityToken = mqttClient.storeToken(new MqttTokenAndroid(mqttClient, null, new String[]{topic}));
                        MqttConnection connection = mqttClient.mqttService.getConnection(mqttClient.clientHandle);
                        connection.service.traceDebug("MqttConnection",
                                "subscribe({" + topic + "},1,{" + null + "}, {" + activityToken + "}");
                        Bundle bundle = new Bundle();
                        bundle.putString("MqttService.callbackAction", "subscribe");
                        bundle.putString("MqttService.activityToken", activityToken);
                        bundle.putString("MqttService.invocationContext", null);
                        if (connection.myClient != null && connection.myClient.isConnected()) {
                            MqttConnection.MqttConnectionListener listener = connection.new MqttConnectionListener(bundle,
                                    (byte) 0);
                            try {
                                connection.myClient.subscribe(new String[]{topic}, new int[]{1}, null, listener);
                                return;
                            } catch (Exception e) {
                                connection.handleException(bundle, e);
                                return;
                            }
                        }
                        bundle.putString("MqttService.errorMessage", "not connected");
                        connection.service.traceError("subscribe", "not connected");
                        connection.service.callbackToActivity(connection.clientHandle, Status.ERROR, bundle);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(IMqttToken token, Throwable arg0) {
                    arg0.printStackTrace();
                    // Nulling the client here lets the next alarm-driven start build a new one.
                    disconnect();
                    try {
                        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo ni = cm.getActiveNetworkInfo();
                        boolean netconnected = ni != null && ni.isConnected();
                        if (netconnected) {
                            AlarmManager am = (AlarmManager) Messages_Service.this.getSystemService(ALARM_SERVICE);
                            Intent in = new Intent(Messages_Service.this, Messages_Service.class);
                            PendingIntent pi = PendingIntent.getService(Messages_Service.this, 0, in, 0);
                            // The first restart comes 35 s after the failure and then every 35 s,
                            // waking the device. Its intent and request code 0 match
                            // cancelReconnect, so that call removes this alarm.
                            am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 35000, 35000, pi);
                        } else {
                            // With no network no alarm is kept; reconnecting then relies on
                            // startMessageService, for example from a failed publish.
                            cancelReconnect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            };

            MqttAndroidClient mqttClient = client;
            IMqttToken token = new MqttTokenAndroid(mqttClient, iMqttActionListener);
            mqttClient.connectOptions = options;
            mqttClient.connectToken = token;
            // When Paho's MqttService is not yet bound, it is started and bound here; otherwise
            // doConnect runs directly on the client's pool. A null result from startService is
            // reported through the listener's onFailure.
            if (mqttClient.mqttService == null) {
                Intent intent = new Intent();
                intent.setClassName(mqttClient.myContext, "org.eclipse.paho.android.service.MqttService");
                if (mqttClient.myContext.startService(intent) == null) {
                    IMqttActionListener callback = token.getActionCallback();
                    if (callback != null) {
                        callback.onFailure(token, new RuntimeException("cannot start service org.eclipse.paho.android.service.MqttService"));
                    }
                }
                mqttClient.myContext.startService(intent);
                mqttClient.myContext.bindService(intent, mqttClient.serviceConnection, Context.BIND_AUTO_CREATE);
                mqttClient.registerReceiver(mqttClient);
            } else {
                MqttAndroidClient.pool.execute(mqttClient::doConnect);
            }
            // Counted whether or not the attempt succeeds; only onSuccess resets it.
            retryCount++;
            // Routes connectionLost and messageArrived to this service.
            client.callback = this;

        } catch (

                Exception ex)

        {
            ex.printStackTrace();
        }


    }

    /**
     * Builds the same PendingIntent as onFailure (same component, request code 0), so cancel
     * removes the repeating alarm; nothing happens when none is set.
     */
    public final void cancelReconnect() {
        try {
            Intent intent = new Intent(this, Messages_Service.class);
            PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
            AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
