/*
 * Shared Robolectric fixture for the chat tests: each test gets a fresh StandInServer and a device
 * application with a new ANDROID_ID. startServers points AppConfig at the local server before any
 * screen is built. stopServers tears down the message service's static state, the ad delay task,
 * the second device and the server, in that order. host and online pump Messages_Service by hand,
 * and peer and say drive a second MQTT client. The remaining helpers seed or read the friend and
 * chat stores and step through activities and dialogs.
 */
package com.quamelio.randomvideocall.livetalk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.quamelio.randomvideocall.livetalk.ads.AdDelayController;
import com.quamelio.randomvideocall.livetalk.application.MainApplication;
import com.quamelio.randomvideocall.livetalk.config.AppConfig;
import com.quamelio.randomvideocall.livetalk.i.a.ReasonDialog;
import com.quamelio.randomvideocall.livetalk.messageservice.AppUtils;
import com.quamelio.randomvideocall.livetalk.messageservice.ChatApplication;
import com.quamelio.randomvideocall.livetalk.messageservice.ConnectionConfig;
import com.quamelio.randomvideocall.livetalk.messageservice.FriendsStore;
import com.quamelio.randomvideocall.livetalk.messageservice.Messages_Service;
import com.quamelio.randomvideocall.livetalk.messageservice.UserChatStore;
import com.quamelio.randomvideocall.livetalk.messageservice.model.MessageItem;

import net.idik.lib.cipher.so.CipherClient;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** For Chat*Test: the stand-in server, the config as the splash stores it, the host's part, a second device. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ChatBase.Device.class)
public abstract class ChatBase {
    /** A device whose ANDROID_ID is new each test (the broker keeps sessions). */
    public static class Device extends MainApplication {
        @Override
        public void onCreate() {
            // The id is set before super.onCreate so that startup code reading ANDROID_ID sees
            // this value; System.nanoTime makes it differ between tests in the same run.
            Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "dev" + System.nanoTime());
            super.onCreate();
        }
    }

    StandInServer server;
    Application app;
    String self;
    MqttClient peer;
    /**
     * The MQTT callback thread adds to this list while the test thread reads it, so a thread-safe
     * list is used.
     */
    final List<String> peerGot = new CopyOnWriteArrayList<>();
    /**
     * The controller is created on the first Messages_Service start intent and then reused, so
     * later start commands reach the same service instance.
     */
    private ServiceController<Messages_Service> service;

    @Before
    public void startServers() throws Exception {
        // Makes Robolectric bind real services; the property is cleared in stopServers so it does
        // not leak into other test classes.
        System.setProperty("robolectric.bindRealServices", "true");
        server = StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        // This device's uuid, which is also its MQTT topic; it is read after the application's
        // onCreate has run.
        self = ChatApplication.uniqueId;
        // The port key and a fallback of 18080 are passed to CipherClient.setting; all three
        // up-info bases then point at the same local HTTP server.
        String base = "http://127.0.0.1:" + CipherClient.setting("server.http_port", "18080") + "/";
        AppConfig config = AppConfig.getInstance(app);
        config.setChatInfo("tcp://127.0.0.1");
        config.setFirstUpInfo(base);
        config.setSecondUpInfo(base);
        config.setThirdUpInfo(base);
    }

    @After
    public void stopServers() throws Exception {
        // disconnect may throw, so the finally block still clears the static client and the report
        // dialog, which would otherwise carry into the next test.
        try {
            Messages_Service.disconnect();
        } finally {
            Messages_Service.client = null;
            ReasonDialog.dialog = null;
        }
        AdDelayController.AdDelayTask.dismiss();
        if (peer != null) {
            // Passes 0 ms for the quiesce timeout and 100 ms for the disconnect timeout, so
            // teardown does not wait on in-flight messages.
            peer.disconnectForcibly(0, 100);
            peer.close();
        }
        // The server is stopped last, after every client has let go of it.
        server.stop();
        System.clearProperty("robolectric.bindRealServices");
    }

    /** The host's part: runs the message service where the app started it. */
    void host() {
        // Robolectric records service starts instead of running them; this loop drains every
        // queued start and acts only on those aimed at Messages_Service.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(Messages_Service.class.getName())) {
                if (service == null) {
                    service = Robolectric.buildService(Messages_Service.class, i).create();
                }
                // Every command is delivered with flags 0 and start id 1.
                service.withIntent(i).startCommand(0, 1);
            }
        }
    }

    /** Waits until the service has connected and subscribed to its own uuid. */
    void online() {
        // host runs on each poll because the app may start the service only while the test is
        // waiting. The poll then looks for a broadcast whose callbackAction extra is "subscribe".
        Wait.until(() -> {
            host();
            return shadowOf(app).getBroadcastIntents().stream()
                    .anyMatch(i -> "subscribe".equals(i.getStringExtra("MqttService.callbackAction")));
        });
    }

    /** The second device, listening on its own uuid. */
    void peer(String uuid) throws Exception {
        // The peer connects to the local broker on port 1883; in-memory persistence leaves no
        // files behind.
        peer = new MqttClient("tcp://127.0.0.1:1883", uuid, new MemoryPersistence());
        peer.connect();
        // Subscribes at QoS 1 and collects each message body as a string, in arrival order.
        peer.subscribe(uuid, 1, (topic, m) -> peerGot.add(m.toString()));
    }

    /** The second device publishes {c, uuid, key/value pairs}. */
    void say(String topic, String c, String uuid, String... kv) throws Exception {
        // Example: say(self, "ch", bob, "ms", "hi") publishes {"c":"ch","uuid":bob,"ms":"hi"} on
        // this device's topic. kv must hold key/value pairs of even length, or kv[i + 1] throws.
        org.json.JSONObject o = new org.json.JSONObject().put("c", c).put("uuid", uuid);
        for (int i = 0; i < kv.length; i += 2) o.put(kv[i], kv[i + 1]);
        peer.publish(topic, new MqttMessage(o.toString().getBytes()));
    }

    /**
     * Writes the profile under nm, gndr and ctr, the keys that the profile screen is later checked
     * to save.
     */
    static void profile(String name, String gender, String country) {
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.saveString(app, "nm", name);
        AppUtils.saveString(app, "gndr", gender);
        AppUtils.saveString(app, "ctr", country);
    }

    /** A friend made earlier by a search: the row and its chat table. */
    void friend(String uuid, String name, String gender, String country, long time) {
        // The time is passed as a decimal string built from the long.
        FriendsStore friends = new FriendsStore(app);
        friends.saveUser(new MessageItem(uuid, name, gender, country, "" + time, ""));
        friends.close();
        UserChatStore chat = new UserChatStore(app, uuid);
        // The per-friend table is created as well, so hasTable and message reads find it.
        chat.createTable();
        chat.close();
    }

    List<MessageItem> friends() {
        FriendsStore friends = new FriendsStore(app);
        // The store is closed before the list is returned, so no handle stays open between steps.
        List<MessageItem> all = friends.getUsers();
        friends.close();
        return all;
    }

    static boolean hasTable(Application app, String uuid) {
        UserChatStore chat = new UserChatStore(app, uuid);
        // Asks sqlite_master for the store's own tableName rather than the raw uuid.
        // Try-with-resources closes the cursor, and the finally block closes the store.
        try (android.database.Cursor c = chat.db.rawQuery(
                "SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{chat.tableName})) {
            return c.moveToFirst();
        } finally {
            chat.close();
        }
    }

    /** Runs an interstitial gate: the wait dialog's delay, then the ad (displayed, dismissed). */
    static void adGate() {
        ShadowLooper.idleMainLooper(ConnectionConfig.retryDelayMillis, TimeUnit.MILLISECONDS);
        // With no argument, idleMainLooper runs only tasks already due, so the ad steps queued by
        // the first call run without moving the clock further.
        ShadowLooper.idleMainLooper();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Consumes the next started intent; a missing or different screen fails, with the intent
        // shown in the message.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", started " + intent);
        }
        // The new screen is built from that same intent so that its extras reach it.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    static String started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The short class name is relative to the package, for example ".ActivityChatConnection";
        // the method returns null when nothing was started.
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    /** The message of the latest alert, after pressing its OK button. */
    static String answerLatestAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is captured before the OK click, and idling afterwards runs whatever the
        // button's handler posted.
        String message = String.valueOf(shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return message;
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type) {
        // Searches depth-first and returns the first match in pre-order, the root itself included;
        // it returns null when no view matches.
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
