/*
 * Robolectric tests that drive the QuickBlox sign-in screen, the QBServices login service, the
 * partner search screen and the video call screen end to end. They run against a local HTTP server
 * holding the waiting list and an in-process Backend of users, online ids and session callbacks.
 * The static helpers chain into each test's path: userScreen seeds AppConfig, the device id and
 * the rating flag, signIn clicks through and runs the service to get the search screen's intent,
 * and partner and queue place a callee in Backend and on the waiting list. The server lives for
 * the whole class, so clear resets the static singletons, Backend collections and waiting list
 * after each test to keep sign-ins, pings and queued users from leaking into the next one.
 * Background work is awaited with Wait.until, and posted work is run by idling the main looper.
 */
package com.quamelio.randomvideocall.livetalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.ads.AdView;
import com.quamelio.randomvideocall.livetalk.ads.AdController;
import com.quamelio.randomvideocall.livetalk.ads.AdDelayController;
import com.quamelio.randomvideocall.livetalk.callserv.QBServices;
import com.quamelio.randomvideocall.livetalk.config.AppConfig;
import com.quamelio.randomvideocall.livetalk.core.prefs.SessionStore;
import com.quamelio.randomvideocall.livetalk.j.PingManager;
import com.quamelio.randomvideocall.livetalk.j.Prefs;
import com.quamelio.randomvideocall.livetalk.j.SessionCallListener;
import com.quamelio.randomvideocall.livetalk.j.UserListUtils;
import com.quamelio.randomvideocall.livetalk.videocallback.receiverutil.ReceiverListenerHolder;
import com.quickblox.auth.session.QBSettings;
import com.quickblox.chat.QBChatService;
import com.quickblox.core.Backend;
import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.callbacks.QBRTCClientSessionCallbacksImpl;
import com.quickblox.videochat.webrtc.QBRTCClient;
import com.quickblox.videochat.webrtc.QBRTCSession;
import com.quickblox.videochat.webrtc.QBRTCTypes;

import net.idik.lib.cipher.so.CipherClient;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** QuickBlox sign-in, partner search, incoming session and call, with their ad gates. */
@RunWith(RobolectricTestRunner.class)
public class QBCallTest {
    /**
     * Shared by every test in the class and started once, so anything a test leaves on it must be
     * removed in clear.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs before any test so userScreen can point the second server address at its port.
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void clear() throws Exception {
        // Chat is logged out first, then pings are stopped, before the fields they were set up
        // with are nulled, so the next sign-in builds them again.
        QBChatService.getInstance().logout();
        PingManager.stop();
        reset(PingManager.class, "context");
        reset(PingManager.class, "alarmManager");
        reset(UserListUtils.class, "userManager");
        reset(SessionCallListener.class, "instance");
        SessionCallListener.currentSession = null;
        // Cleared so an assertion on the last push notification only sees one sent by the current
        // test.
        com.quickblox.messages.QBPushNotifications.last = null;
        ReceiverListenerHolder.listener = null;
        AdController.AdControllerConfig.dismiss();
        AdDelayController.AdDelayTask.dismiss();
        // Nulled because a test waits for accountKey to turn non-null as its sign that the
        // QuickBlox settings were applied.
        QBSettings.getInstance().accountKey = null;
        Backend.users.clear();
        Backend.online.clear();
        Backend.callbacks.clear();
        // The server outlives the test, so users queued or left waiting must be removed here.
        waiting().clear();
    }

    /**
     * Sets a static field to null by reflection, so private fields can be reset too. The field
     * must be declared on owner itself, because getDeclaredField does not look in superclasses; a
     * missing name throws NoSuchFieldException, and a primitive field rejects null with
     * IllegalArgumentException.
     */
    static void reset(Class<?> owner, String field) throws Exception {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Tests add to and clear the returned list directly, and the search screen then sees those
     * entries, so it is used as the server's own list rather than a snapshot.
     */
    static List<Map<String, String>> waiting() {
        return server.waiting(CipherClient.ocurlg());
    }

    /** The latest alert shown that is not a wait dialog, or null. */
    static AlertDialog alert() {
        // Walks from newest to oldest so the latest alert wins. ProgressDialog extends
        // AlertDialog, so wait dialogs have to be excluded explicitly.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    static String alertTitle() {
        // Expects an alert to be showing: with none, alert() is null and the call fails instead of
        // returning a title.
        return shadowOf(alert()).getTitle().toString();
    }

    /** The sign-in screen with the config as the splash stores it, the device id and the name typed. */
    static ActivityUserQB userScreen(String androidId, String name, boolean rated) {
        // The QuickBlox keys, the second server address, the device id and the rating flag are all
        // written before the activity is built and set up.
        AppConfig c = AppConfig.getInstance(app());
        c.setQbAppId("standin-app-id");
        c.setQbAuthorizationKey("standin-auth-key");
        c.setQbAuthorizationSecret("standin-auth-secret");
        c.setQbAccountKey("standin-account-key");
        c.setSecondUpInfo("http://127.0.0.1:" + CipherClient.setting("server.http_port", "18080") + "/");
        // The device id drives the account. For example, "a1" becomes the login "UserNamea1" and
        // the QBSettings value "android_a1".
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        // Uses commit rather than apply so the flag is on disk before the screen reads it. With
        // false, the next click shows the rating dialog instead of signing in.
        app().getSharedPreferences(app().getPackageName(), 0).edit().putBoolean("ratedialog", rated).commit();
        ActivityUserQB screen = Robolectric.buildActivity(ActivityUserQB.class).setup().get();
        ((EditText) screen.findViewById(R.id.user_name)).setText(name);
        return screen;
    }

    /** Runs QBServices as started (with a pending result the test can read) and hands its answer back as the host would. */
    static void runLoginService(ActivityUserQB screen) {
        // Robolectric only records started services, so the test picks up the intent the screen
        // started, adds a pending result and runs onStartCommand itself.
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(QBServices.class.getName(), service.getComponent().getClassName());
        // FLAG_MUTABLE lets the sender add its result extras through a fill-in intent when it
        // sends the PendingIntent.
        service.putExtra(QBServices.EXTRA_PENDING_RESULT,
                PendingIntent.getActivity(app(), 0, new Intent(app(), ActivityUserQB.class), PendingIntent.FLAG_MUTABLE));
        Robolectric.buildService(QBServices.class, service).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        // The activity intent fired by the pending result is handed to onActivityResult with
        // request and result code 1002, as the host would deliver it.
        screen.onActivityResult(1002, 1002, shadowOf(app()).getNextStartedActivity());
        ShadowLooper.idleMainLooper();
    }

    /** The QuickBlox sign-in, up to the search screen's intent. */
    static Intent signIn(String androidId) {
        // rated is true so no rating dialog gets in the way, and the name is "Ann", which later
        // shows up as the qusername extra and the waiting entry's quname.
        ActivityUserQB screen = userScreen(androidId, "Ann", true);
        ShadowLooper.idleMainLooper();
        // The looper was idled first so the banner AdView is already added to its container.
        assertTrue(((ViewGroup) screen.findViewById(R.id.fabbancontainer)).getChildAt(0) instanceof AdView);
        screen.findViewById(R.id.nextfromlogin).performClick();
        ShadowLooper.idleMainLooper();
        runLoginService(screen);
        // A successful login finishes the sign-in screen, and the intent it started next is the
        // one for the search screen.
        assertTrue(screen.isFinishing());
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Registers a callee under its login name and marks it online. Its callback appends every
     * offered and closed session to the caller's lists, so a test can assert exactly what the
     * partner received.
     */
    static QBUser partner(String name, List<QBRTCSession> offered, List<QBRTCSession> closed) {
        QBUser user = new QBUser(Backend.newId());
        user.setLogin(name);
        user.setPassword("pw");
        user.setFullName(name);
        Backend.users.put(name, user);
        Backend.online.add(user.getId());
        // Wrapped in an ArrayList because Collections.singletonList is immutable, and a chat login
        // may add further callbacks for this id.
        Backend.callbacks.put(user.getId(), new ArrayList<>(Collections.singletonList(new QBRTCClientSessionCallbacksImpl() {
            @Override
            public void onReceiveNewSession(QBRTCSession session) {
                offered.add(session);
            }

            @Override
            public void onSessionClosed(QBRTCSession session) {
                closed.add(session);
            }
        })));
        return user;
    }

    /**
     * Entries use the keys quid and quname, and LinkedHashMap keeps them in that order. The user
     * id is passed as a string, as the server's list holds strings.
     */
    static void queue(String quid, String quname) {
        Map<String, String> entry = new LinkedHashMap<>();
        entry.put("quid", quid);
        entry.put("quname", quname);
        waiting().add(entry);
    }

    /** The start button through its ad gate: the first click only shows the ad, the second searches. */
    static void search(QBSearchPartner screen) {
        // The first click sets off the ad gate: the wait dialog shows and is gone after 1250 ms,
        // once the ad has been shown. Only the second click starts the search, which then runs in
        // the background.
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.splashimage).performClick();
        ShadowLooper.idleMainLooper(1250, TimeUnit.MILLISECONDS);
        screen.findViewById(R.id.splashimage).performClick();
    }

    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void newUserSignsUpLogsInToChatAndOpensSearch() throws Exception {
        Intent search = signIn("a1");
        // Sign-in applies the QuickBlox settings in the background, so the test waits before
        // reading them.
        Wait.until(() -> QBSettings.getInstance().accountKey != null); // set last
        assertEquals(Arrays.asList("standin-app-id", "standin-auth-key", "standin-auth-secret", "standin-account-key", "android_a1"),
                Arrays.asList(QBSettings.getInstance().applicationId, QBSettings.getInstance().authorizationKey, QBSettings.getInstance().authorizationSecret, QBSettings.getInstance().accountKey, QBSettings.getInstance().n));

        QBUser user = SessionStore.getInstance().getCurrentUser();
        assertEquals("UserNamea1", user.getLogin());
        // The password is no device id: random, kept in the private prefs for this device.
        assertFalse(user.getPassword().contains("UserPass"));
        // The generated password is what was stored under KEY_QB_PASSWORD, which is how a later
        // sign-in on the same device reaches the same account.
        assertEquals(Prefs.getString(ActivityUserQB.KEY_QB_PASSWORD, null, app()), user.getPassword());
        assertEquals(Collections.singletonList("VideoChatRoom"), user.getTags());
        assertEquals(user, QBChatService.getInstance().getUser());
        // The SessionCallListener singleton is registered as this user's session callback, and
        // that is how incoming calls reach the app.
        assertTrue(Backend.callbacks.get(user.getId()).contains(SessionCallListener.getInstance(app())));

        assertEquals(QBSearchPartner.class.getName(), search.getComponent().getClassName());
        assertEquals("Ann", search.getStringExtra("qusername"));
        QBSearchPartner screen = Robolectric.buildActivity(QBSearchPartner.class, search).setup().get();
        assertEquals("VideoChatRoom", screen.getActionBar().getTitle());
        // The subtitle is built from the QuickBlox login, not from the name typed in.
        assertEquals("Logged in as UserNamea1", screen.getActionBar().getSubtitle());
        ShadowLooper.idleMainLooper();
        assertTrue(((ViewGroup) screen.findViewById(R.id.fabbancontainer)).getChildAt(0) instanceof AdView);

        // The chat connection drops: the next ping fails and QBServices' listener logs in again.
        Backend.online.remove(user.getId());
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // Fires the next scheduled ping alarm directly instead of advancing the clock. The user
        // was just taken offline, so that ping fails.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        assertTrue(Backend.online.contains(user.getId()));

        // The same device signs in again to the same account.
        signIn("a1");
        // The same id proves the second sign-in logged in to the existing account instead of
        // creating a second one.
        assertEquals(user.getId(), SessionStore.getInstance().getCurrentUser().getId());
    }

    @Test
    public void signInRefusesEmptyNameNoNetworkAndShowsFailures() {
        // An empty name is rejected before any network check or service start.
        ActivityUserQB screen = userScreen("a2", "", true);
        screen.findViewById(R.id.nextfromlogin).performClick();
        assertEquals("Username Requires", alertTitle());

        ((EditText) screen.findViewById(R.id.user_name)).setText("Ann");
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network reads as offline. The original is put back afterwards so the later
        // steps have a connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        screen.findViewById(R.id.nextfromlogin).performClick();
        assertEquals("Internet Requires!", alertTitle());
        shadowOf(cm).setActiveNetworkInfo(network);

        // The login exists with another password: the login fails, no chat login.
        QBUser taken = new QBUser(Backend.newId());
        taken.setLogin("UserNamea2");
        taken.setPassword("other");
        Backend.users.put("UserNamea2", taken);
        screen.findViewById(R.id.nextfromlogin).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Something went wrong!", alertTitle());
        // The failed login stops the flow before QBServices is started.
        assertNull(shadowOf(app()).getNextStartedService());

        // Signed up, but the user is gone before the chat login: result false, alert, no search.
        Backend.users.clear();
        alert().dismiss();
        screen.findViewById(R.id.nextfromlogin).performClick();
        ShadowLooper.idleMainLooper();
        // The click signs the user up again, so Backend is cleared after it. That removes the user
        // before the service's chat login and forces a false result.
        Backend.users.clear();
        runLoginService(screen);
        assertEquals("Something went wrong!", alertTitle());
        // On a false result the sign-in screen starts no search screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void ratingDialogAsksUntilAnswered() {
        // With ratedialog false, the next click shows the rating dialog instead of signing in.
        ActivityUserQB screen = userScreen("a3", "Ann", false);
        screen.findViewById(R.id.nextfromlogin).performClick();
        Dialog rating = ShadowDialog.getLatestDialog();
        // Pressing yes with no smile chosen keeps the dialog open and vibrates the device.
        rating.findViewById(R.id.yesbutton).performClick();
        assertTrue(rating.isShowing());
        assertTrue(shadowOf((android.os.Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        // No closes the dialog, starts no sign-in, and marks the rating as answered so it is not
        // asked again.
        rating.findViewById(R.id.nobutton).performClick();
        assertFalse(rating.isShowing());
        assertNull(shadowOf(app()).getNextStartedService());
        assertTrue(app().getSharedPreferences(app().getPackageName(), 0).getBoolean("ratedialog", false));

        for (int smile : new int[]{4, 1}) {
            // The flag is reset on each pass so the dialog shows again.
            app().getSharedPreferences(app().getPackageName(), 0).edit().putBoolean("ratedialog", false).commit();
            screen.findViewById(R.id.nextfromlogin).performClick();
            rating = ShadowDialog.getLatestDialog();
            android.view.View smiles = rating.findViewById(R.id.smile_rating);
            // Laying the view out 500 px wide gives each of five smiles 100 px. A touch at smile *
            // 100 + 50 lands in a slot's centre: 4 hits x = 450, the last slot, and 1 hits x =
            // 150, the second.
            smiles.layout(0, 0, 500, 50);
            smiles.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, smile * 100 + 50, 25, 0));
            rating.findViewById(R.id.yesbutton).performClick();
            assertFalse(rating.isShowing());
        }
        // 3 or 4 opens the store page; a low rating goes on signing in.
        assertEquals("market://details?id=" + app().getPackageName(), shadowOf(screen).getNextStartedActivity().getDataString());
        ShadowLooper.idleMainLooper();
        assertEquals(QBServices.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void searchFindsPartnerCallsAndHangsUp() {
        Intent intent = signIn("b1");
        QBUser me = SessionStore.getInstance().getCurrentUser();
        List<QBRTCSession> offered = new ArrayList<>(), closed = new ArrayList<>();
        QBUser bob = partner("Bob", offered, closed);
        // Bob is put on the waiting list so this search finds a partner instead of waiting.
        queue(String.valueOf(bob.getId()), "Bob");
        QBSearchPartner screen = Robolectric.buildActivity(QBSearchPartner.class, intent).setup().get();

        // Ad gate: the first click shows the wait dialog, then the ad, and sends nothing.
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.splashimage).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowLooper.idleMainLooper(1250, TimeUnit.MILLISECONDS);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(screen.getSharedPreferences(screen.getPackageName(), 0).getBoolean("adshownpref", false));
        // The waiting list is unchanged, which shows the ad-gate click sent nothing to the server.
        assertEquals(1, waiting().size());

        screen.findViewById(R.id.splashimage).performClick();
        // The search and the call setup run in the background, so the test waits for the session
        // to appear.
        Wait.until(() -> SessionCallListener.currentSession != null);
        QBRTCSession session = SessionCallListener.currentSession;
        assertEquals(me.getId(), session.getCallerID());
        assertEquals(Collections.singletonList(bob.getId()), session.getOpponents());
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityQBVideoCall.class.getName(), call.getComponent().getClassName());
        // Bob's callback received exactly this session as an offer.
        assertEquals(Collections.singletonList(session), offered);
        ShadowLooper.idleMainLooper();
        // The push sent to the callee names the caller by login.
        assertEquals("UserNameb1 is calling you", com.quickblox.messages.QBPushNotifications.last.message);

        ActivityQBVideoCall callScreen = Robolectric.buildActivity(ActivityQBVideoCall.class, call).setup().get();
        assertEquals("Bob", text(callScreen, R.id.qb_partner_name));
        assertEquals("Calling…", text(callScreen, R.id.qb_call_status));
        // Bob accepts, and the call screen's status changes from Calling… to Connected.
        session.accept();
        ShadowLooper.idleMainLooper();
        assertEquals("Connected", text(callScreen, R.id.qb_call_status));

        callScreen.findViewById(R.id.qb_hang_up).performClick();
        ShadowLooper.idleMainLooper();
        // getState returns an int, so it is compared with the enum's ordinal.
        assertEquals(QBRTCTypes.QBRTCConnectionState.QB_RTC_CONNECTION_HANG_UP.ordinal(), session.getState());
        assertEquals(Collections.singletonList(session), closed);
        // Hanging up closes the session on Bob's side and clears the listener's current session.
        assertNull(SessionCallListener.currentSession);
        assertTrue(callScreen.isFinishing());
    }

    @Test
    public void searchWaitsLeavesOnPauseAndRefusesOwnId() {
        Intent intent = signIn("b2");
        Integer myId = SessionStore.getInstance().getCurrentUser().getId();
        ActivityController<QBSearchPartner> controller = Robolectric.buildActivity(QBSearchPartner.class, intent).setup();

        // Nobody waits: this user waits, and leaves the list when the screen pauses.
        search(controller.get());
        // With nobody waiting, this user is added to the waiting list and retryOnPause turns true.
        Wait.until(() -> controller.get().retryOnPause);
        assertEquals("Ann", waiting().get(0).get("quname"));
        assertEquals(String.valueOf(myId), waiting().get(0).get("quid"));
        // Pausing removes this user from the waiting list on the server, which the test awaits.
        controller.pause();
        Wait.until(() -> waiting().isEmpty());

        // The server gives this user back: the "no online user" dialog, OK closes the screen.
        controller.resume();
        // Queuing this user's own id makes the server hand it back, and the screen refuses to call
        // itself.
        queue(String.valueOf(myId), "Ann");
        search(controller.get());
        Wait.until(() -> alert() != null);
        assertEquals("Right Now We didn't find any online user please try in sometime.", shadowOf(alert()).getMessage().toString());
        alert().getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(controller.get().isFinishing());
        assertNull(SessionCallListener.currentSession);

        // Leaving deletes the QuickBlox user and logs chat out.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertNull(Backend.byId(myId));
        assertNull(QBChatService.getInstance().getUser());
        assertFalse(Backend.online.contains(myId));
    }

    @Test
    public void searchFailureIsShownAndStartShowsAgain() {
        Intent intent = signIn("b3");
        // Changed only after signIn, so sign-in uses the working server and just the search
        // request goes to port 1 and fails.
        AppConfig.getInstance(app()).setSecondUpInfo("http://127.0.0.1:1/");
        QBSearchPartner screen = Robolectric.buildActivity(QBSearchPartner.class, intent).setup().get();
        search(screen);
        Wait.until(() -> alert() != null);
        assertEquals("Something went wrong!", alertTitle());
        // After the failure the start button is enabled again and the searching indicator is
        // hidden.
        assertTrue(screen.findViewById(R.id.splashimage).isEnabled());
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.searching).getVisibility());
    }

    @Test
    public void incomingSessionOpensSearchThenCallScreen() {
        Intent intent = signIn("c1");
        Integer myId = SessionStore.getInstance().getCurrentUser().getId();
        ActivityController<QBSearchPartner> searching = Robolectric.buildActivity(QBSearchPartner.class, intent).setup();
        // The partner logs in to chat in this process and calls this user.
        QBUser bob = partner("Bob", new ArrayList<>(), new ArrayList<>());
        // Bob logs in to chat in this process, so the QBRTCClient session that follows is created
        // as Bob.
        QBChatService.getInstance().login(bob, null);
        ShadowLooper.idleMainLooper();
        QBRTCSession session = QBRTCClient.getInstance(app()).createNewSessionWithOpponents(Collections.singletonList(myId), QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_VIDEO);
        ShadowLooper.idleMainLooper();
        // The incoming session reaches SessionCallListener as the very same object.
        assertSame(session, SessionCallListener.currentSession);

        Intent search = shadowOf(app()).getNextStartedActivity();
        assertEquals(QBSearchPartner.class.getName(), search.getComponent().getClassName());
        // The incoming call opens the search screen with isRunForCall set.
        assertTrue(search.getBooleanExtra("isRunForCall", false));
        // The search screen open (brought to front) or started anew opens the call screen.
        searching.newIntent(search);
        assertEquals(ActivityQBVideoCall.class.getName(), shadowOf(searching.get()).getNextStartedActivity().getComponent().getClassName());
        QBSearchPartner screen = Robolectric.buildActivity(QBSearchPartner.class, search).setup().get();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityQBVideoCall.class.getName(), call.getComponent().getClassName());

        ActivityQBVideoCall callScreen = Robolectric.buildActivity(ActivityQBVideoCall.class, call).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Bob", text(callScreen, R.id.qb_partner_name));
        assertEquals("Connected", text(callScreen, R.id.qb_call_status));
        // The call reaches the connected state once the call screen is set up and the looper is
        // idled.
        assertEquals(QBRTCTypes.QBRTCConnectionState.QB_RTC_CONNECTION_CONNECTED.ordinal(), session.getState());
    }
}
