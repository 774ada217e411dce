/*
 * Pings the QuickBlox chat server on a repeating system alarm and tells one static listener when a
 * ping fails. start registers a receiver for the ping action and schedules a wakeup alarm that
 * broadcasts that action about every 60 seconds. Each broadcast asks the chat service's ping
 * manager to ping the server. stop unregisters the receiver, cancels the alarm and clears the
 * listener and singleton. All state is static; the object from getInstance holds none.
 */
package com.quamelio.randomvideocall.livetalk.j;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBPingManager;

import java.util.concurrent.TimeUnit;

import org.jivesoftware.smackx.ping.PingFailedListener;

public class PingManager {
    public static final String TAG = "h";

    /**
     * Read when a ping fails, so a listener set after start still hears failures; stop clears it.
     */
    public static PingFailedListener pingFailedListener;

    private static PingManager instance;

    private static AlarmManager alarmManager;

    private static Context context;

    private static PendingIntent pingIntent;

    private static final long PING_INTERVAL = TimeUnit.SECONDS.toMillis(60);

    /**
     * When false, alarms keep firing but the receiver skips the ping.
     */
    public static boolean enabled = true;

    private static final BroadcastReceiver pingReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (enabled) {
                QBPingManager pingManager = QBChatService.getInstance().getPingManager();
                // With no ping manager this tick is skipped and no failure is reported.
                if (pingManager != null) {
                    // Reports a failed ping to the registered listener
                    com.quickblox.core.QBEntityCallback callback = new com.quickblox.core.QBEntityCallback() {
                        @Override
                        public final void onError(com.quickblox.core.exception.QBResponseException error) {
                            if (pingFailedListener != null) {
                                pingFailedListener.pingFailed();
                            }
                        }

                        @Override
                        public final void onSuccess(Object result, android.os.Bundle params) {}
                    };
                    pingManager.pingServer(callback);
                }
            }
        }
    };

    private PingManager() {}

    public static synchronized PingManager getInstance() {
		if (instance == null) {
			instance = new PingManager();
        }

		return instance;
    }

    public static void start(Context context) {
        PingManager.context = context;
        context.registerReceiver(pingReceiver, new IntentFilter("com.quickblox.chat.ping.ACTION"));
        alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        pingIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.quickblox.chat.ping.ACTION"), 0);
        // Elapsed time counts sleep, and WAKEUP wakes the device. For example, at elapsedRealtime
        // 10,000 ms the first alarm is near 70,000 ms, then about every 60,000 ms, since an
        // inexact alarm lets the system shift it.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime()+PING_INTERVAL, PING_INTERVAL, pingIntent);
	}

    public static void setListener(PingFailedListener listener) {
		pingFailedListener = listener;
	}

    public static void stop() {
        // The null checks let stop run even if start never did.
        if (context != null) {
            context.unregisterReceiver(pingReceiver);
        }

        if (alarmManager != null) {
            alarmManager.cancel(pingIntent);
        }

		pingFailedListener = null;
		instance = null;
	}
}
