/*
 * Exercises the partner search and the call screen end to end. The app talks to a local server
 * started fresh for each test, with HTTP search lists on port HTTP and a relay socket on port
 * RELAY, while a Peer plays the other user through its own relay socket and WebRTC PeerConnection.
 * @Before points AppConfig at that server and grants camera and microphone; @After closes the
 * app's relay session and drops ConnectionManager's listener, so the singleton starts clean.
 * Message keys come from CipherClient accessors held in static constants. Tests drive screens
 * through clicks and the main looper, and Wait.until holds each check until results from the
 * socket threads arrive.
 */
package com.quamelio.randomvideocall.livetalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.github.a.g.a.e_2;
import com.quamelio.randomvideocall.livetalk.config.AppConfig;
import com.quamelio.randomvideocall.livetalk.i.a.IncallReportDialog;
import com.quamelio.randomvideocall.livetalk.j.ErrorListener;
import com.quamelio.randomvideocall.livetalk.j.ExceptionListener;
import com.quamelio.randomvideocall.livetalk.rtc.PeerObserver;
import com.quamelio.randomvideocall.livetalk.rtc.SdpObserverBase;
import com.quamelio.randomvideocall.livetalk.signaling.ConnectionManager;

import net.idik.lib.cipher.so.CipherClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * The own servers' partner search and call (and their ad gate), through the stand-in
 * server's search lists and relay. The other user is a Peer: its own socket to the relay and a
 * PeerConnection of the WebRTC stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {
    /**
     * Each port is parsed from the text that CipherClient.setting returns for its key, with the
     * second argument as the fallback text; trim drops surrounding whitespace first. StartTest and
     * VideoEntryTest reuse both ports.
     */
    static final int HTTP = Integer.parseInt(CipherClient.setting("server.http_port", "18080").trim());
    static final int RELAY = Integer.parseInt(CipherClient.setting("server.relay_port", "18081").trim());
    /**
     * Message keys and type names are read once, so every helper and assertion uses the same
     * strings.
     */
    static final String TYP = CipherClient.typ(), OFR = CipherClient.ofr(), SDP = CipherClient.sdp(),
            RJC = CipherClient.rjc(), CDATE = CipherClient.cdate(), OPUID = CipherClient.opuid(),
            ONAM = CipherClient.onam(), CALLID = CipherClient.callid();
    /**
     * A new server for each test, so no relay login or search list carries over from one test to
     * the next.
     */
    StandInServer server;
    Application app;
    AudioManager audio;

    @Before
    public void start() throws Exception {
        server = StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        AppConfig config = AppConfig.getInstance(app);
        // Points the app's relay and HTTP base at the local server before any screen reads them.
        config.setRtcInfo("127.0.0.1:" + RELAY);
        config.setFirstUpInfo("http://127.0.0.1:" + HTTP + "/");
        // Granted by default; calleeAnswersOfferOnceGrantedThroughPermissionDialog revokes them to
        // follow the request path.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void stop() {
        closeConnection();
        server.stop();
    }

    static void closeConnection() {
        ConnectionManager cm = ConnectionManager.getInstance();
        // getSession() is null when the test never connected, so the close is guarded; clearing
        // listener keeps one test's listener from receiving the next test's messages.
        // VideoEntryTest calls this too.
        if (cm.getSession() != null) cm.getSession().close();
        cm.listener = null;
    }

    /** Another user: logs in to the relay under name, and plays the other end of a call. */
    static final class Peer extends PeerObserver {
        /**
         * Every relay message except the id reply waits here until next() removes it; a concurrent
         * queue because the socket callback adds on its own thread while the test thread reads.
         */
        final Queue<JSONObject> inbox = new ConcurrentLinkedQueue<>();
        final e_2 socket;
        /**
         * id is this peer's relay user id, set by the id reply; other is the user of the current
         * call. Volatile because socket and WebRTC callbacks write these fields while the test
         * thread reads them.
         */
        volatile int id, other;
        volatile PeerConnection.IceConnectionState state;
        volatile MediaStream stream;
        /**
         * Replaced by connection() at the start of each call this peer makes or answers.
         */
        PeerConnection pc;

        Peer(String name) {
            super("peer");
            // Each received line is parsed as JSON; a message of type id only sets this peer's id
            // and is never queued, so next() can't return it.
            socket = new e_2("127.0.0.1", RELAY, line -> {
                JSONObject m = json(line);
                if ("id".equals(m.optString(TYP))) id = m.optInt("uid");
                else inbox.add(m);
            });
            // Passing -1 as to leaves out the to field, then the constructor blocks until the id
            // reply sets a positive id, so a new Peer is always logged in.
            send("login", -1, ONAM, name);
            Wait.until(() -> id > 0);
        }

        static JSONObject json(String text) {
            try {
                return new JSONObject(text);
            } catch (Exception e) {
                // Turns a parse failure into a test failure, since the callback and lambdas can't
                // throw checked exceptions.
                throw new AssertionError(e);
            }
        }

        void send(String typ, int to, Object... pairs) {
            try {
                JSONObject m = new JSONObject().put(TYP, typ);
                // -1 means no recipient, so the login message has no to field.
                if (to != -1) m.put("to", to);
                // pairs alternates key and value and must have even length: send("x", 3, "a", 1,
                // "b", 2) sends typ x, to 3, a 1 and b 2.
                for (int i = 0; i < pairs.length; i += 2) m.put((String) pairs[i], pairs[i + 1]);
                socket.send(m.toString());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        /** The next message of this type the relay brought (waiting for it). */
        JSONObject next(String typ) {
            JSONObject[] got = new JSONObject[1];
            // The predicate both finds and removes the first queued message of typ, storing it in
            // got[0] through the assignment inside remove; remove returns true only while the
            // element is still queued, and messages of other types stay queued for later calls.
            Wait.until(() -> inbox.stream().anyMatch(m -> typ.equals(m.optString(TYP)) && inbox.remove(got[0] = m)));
            return got[0];
        }

        private void connection(int to) {
            other = to;
            // A new factory and connection for every call, with this Peer registered as the
            // observer that receives ICE and stream callbacks.
            PeerConnectionFactory.initialize(null);
            pc = new PeerConnectionFactory().createPeerConnection(new PeerConnection.RTCConfiguration(new ArrayList<>()), this);
        }

        private SdpObserverBase describe(String typ, Object... more) {
            // On success the description is set locally and then sent to other as typ, with the
            // SDP wrapped as JSON text under OFR followed by any extra pairs; describe(OFR, isvid,
            // true) sends OFR, then isvid true.
            return new SdpObserverBase("peer") {
                @Override
                public void onCreateSuccess(SessionDescription d) {
                    pc.setLocalDescription(new SdpObserverBase("peer"), d);
                    // List.of is immutable, so it is copied into an ArrayList before the extra
                    // pairs are appended.
                    List<Object> pairs = new ArrayList<>(List.of(OFR, new JSONObject(Map.of(SDP, d.description)).toString()));
                    pairs.addAll(List.of(more));
                    send(typ, other, pairs.toArray());
                }
            };
        }

        private void describeRemote(SessionDescription.Type type, JSONObject m) throws Exception {
            // The OFR field holds JSON text rather than an object, so it is parsed a second time
            // to reach SDP.
            pc.setRemoteDescription(new SdpObserverBase("peer"), new SessionDescription(type, new JSONObject(m.getString(OFR)).getString(SDP)));
        }

        /** Calls user to: call, the relay's rfc (returned), then an offer. */
        JSONObject call(int to) {
            // The connection exists before the call message goes out, and the offer is created
            // only after the relay's rfc reply has been taken from the inbox.
            connection(to);
            send("call", to);
            JSONObject rfc = next(CipherClient.rfc());
            pc.createOffer(describe(OFR, CipherClient.isvid(), true), null);
            return rfc;
        }

        /** Answers the next offer (returned). */
        JSONObject answer() throws Exception {
            // The caller's id comes from the offer's OPUID field, so the answer goes back to
            // whoever sent the offer.
            JSONObject offer = next(OFR);
            connection(offer.optInt(OPUID));
            describeRemote(SessionDescription.Type.OFFER, offer);
            pc.createAnswer(describe(CipherClient.ans()), null);
            return offer;
        }

        void takeAnswer() throws Exception {
            describeRemote(SessionDescription.Type.ANSWER, next(CipherClient.ans()));
        }

        void takeCandidate() throws Exception {
            // CDATE is both the message type and the key of its JSON-text payload, which holds the
            // candidate's SDP, line index and mid.
            JSONObject c = new JSONObject(next(CDATE).getString(CDATE));
            pc.addIceCandidate(new IceCandidate(c.getString(CipherClient.sdpmd()), c.getInt(CipherClient.sdpind()), c.getString(SDP)));
        }

        @Override
        public void onIceCandidate(IceCandidate c) {
            // Each local candidate is forwarded at once to other in the same JSON shape that
            // takeCandidate reads.
            send(CDATE, other, CDATE, new JSONObject(Map.of(SDP, c.sdp, CipherClient.sdpind(), c.sdpMLineIndex,
                    CipherClient.sdpmd(), c.sdpMid)).toString());
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState s) {
            // Read by assertConnected, which waits for CONNECTED.
            state = s;
        }

        @Override
        public void onAddStream(MediaStream s) {
            // Set once the remote stream arrives; assertConnected waits for it to be non-null.
            stream = s;
        }
    }

    /** The app's own connection to the relay under name; its user id. */
    int connectApp(String name) {
        ConnectionManager.getInstance().connect(name, app);
        Wait.until(() -> ConnectionManager.getInstance().getSession().d);
        // The app keeps its relay user id in the default shared preferences under user_id; 0 here
        // means none was stored.
        return PreferenceManager.getDefaultSharedPreferences(app).getInt("user_id", 0);
    }

    static Intent nextStarted(android.app.Activity activity) {
        Intent[] next = new Intent[1];
        // The intent is assigned inside the condition, so the one found on the successful check is
        // returned, and it is consumed from the shadow's queue.
        Wait.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    ActivityController<ActivityVideoCall> callScreen(int user) {
        // The screen is built as the initiating side: the init and ivcall flags are set, the
        // target id goes under cuid and the name Bob under cuname.
        return Robolectric.buildActivity(ActivityVideoCall.class, new Intent(app, ActivityVideoCall.class)
                .putExtra(CipherClient.init(), true).putExtra(CipherClient.cuid(), user)
                .putExtra(CipherClient.cuname(), "Bob").putExtra(CipherClient.ivcall(), true)).setup();
    }

    ActivityVideoCall callTo(int user) {
        return callScreen(user).get();
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField sees only fields declared on the object's own class, not inherited
        // ones.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The camera, then what the call holds in the library (each records its own dispose()/release()). */
    static List<Object> held(ActivityVideoCall call) throws Exception {
        List<Object> held = new ArrayList<>();
        // Collected before the call ends, so the same objects can still be checked afterward.
        // Order matters to assertReleased: index 0 is the capturer, checked for capturing, and
        // every later entry is checked for disposed.
        for (String name : new String[]{"videoCapturer", "peerFactory", "eglBase", "surfaceTextureHelper",
                "videoSource", "videoTrack", "audioSource", "audioTrack"}) held.add(field(call, name));
        return held;
    }

    void assertReleased(List<Object> held) throws Exception {
        assertFalse((Boolean) field(held.get(0), "capturing"));
        for (Object o : held.subList(1, held.size())) assertTrue(o.getClass().getSimpleName(), (Boolean) field(o, "disposed"));
        // No receiver for headset-plug intents may remain, so the call has also unregistered its
        // audio receiver.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_HEADSET_PLUG)).isEmpty());
    }

    /** The start button: the first click shows the interstitial after the wait dialog, the next one searches. */
    static void clickStart(ActivityOpConnection search) {
        search.findViewById(R.id.splashimage).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // 1250 ms of main-looper time lets the wait dialog's delay run out before the second
        // click.
        ShadowLooper.idleMainLooper(1250, TimeUnit.MILLISECONDS);
        assertFalse(wait.isShowing());
        search.findViewById(R.id.splashimage).performClick();
    }

    static void assertConnected(ActivityVideoCall call, Peer peer) {
        // The remote view turning visible marks the app side as connected; the controls must then
        // be shown, and the peer side must reach CONNECTED with a stream.
        Wait.until(() -> call.findViewById(R.id.remoteVideoView).getVisibility() == View.VISIBLE);
        for (int id : new int[]{R.id.chronometer, R.id.ibMute, R.id.report_user, R.id.ibSwitch, R.id.ibCameraDisable}) {
            assertEquals(View.VISIBLE, call.findViewById(id).getVisibility());
        }
        Wait.until(() -> peer.state == PeerConnection.IceConnectionState.CONNECTED && peer.stream != null);
        assertEquals("Bob", ((TextView) call.findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void searchCallsWaitingUserAndOfferOpensCallee() throws Exception {
        Peer bob = new Peer("Bob");
        // Bob puts himself on the waiting list by posting a form body to the HTTP path named by
        // CipherClient.ncurlg(); the empty data list in the reply shows nobody else was waiting.
        HttpURLConnection wait = (HttpURLConnection) new URL("http://127.0.0.1:" + HTTP + "/" + CipherClient.ncurlg()).openConnection();
        wait.setDoOutput(true);
        wait.getOutputStream().write(("uid=" + bob.id + "&uname=Bob").getBytes());
        assertEquals("{\"data\":[]}", new String(wait.getInputStream().readAllBytes()));

        ActivityOpConnection search = Robolectric.buildActivity(ActivityOpConnection.class,
                new Intent(app, ActivityOpConnection.class).putExtra("self_username", "Ann")).setup().get();
        // The search screen's banner container holds exactly one ad view.
        assertEquals(1, ((android.view.ViewGroup) search.findViewById(R.id.fabbancontainer)).getChildCount());
        TextView terms = search.findViewById(R.id.linksdsn);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        assertEquals(ActivityAppConditions.class.getName(), nextStarted(search).getComponent().getClassName());

        clickStart(search);
        Wait.until(() -> ConnectionManager.getInstance().getSession().d);
        // Once the session is up, 1000 ms of main-looper time lets the search run, which takes Bob
        // off the list and opens a call screen as initiator with his id and name.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        Intent caller = nextStarted(search);
        assertEquals(View.VISIBLE, search.findViewById(R.id.searching).getVisibility());
        assertTrue(server.waiting(CipherClient.ncurlg()).isEmpty());
        assertEquals(ActivityVideoCall.class.getName(), caller.getComponent().getClassName());
        assertTrue(caller.getBooleanExtra(CipherClient.init(), false));
        assertEquals(bob.id, caller.getIntExtra(CipherClient.cuid(), 0));
        assertEquals("Bob", caller.getStringExtra(CipherClient.cuname()));

        // Bob calls Ann instead: his offer reaches onMessage on the socket's thread.
        JSONObject rfc = bob.call(PreferenceManager.getDefaultSharedPreferences(app).getInt("user_id", 0));
        // The relay's rfc reply carries the name of the user being called.
        assertEquals("Ann", rfc.getString(ONAM));
        Intent callee = nextStarted(search);
        assertTrue(callee.getBooleanExtra(CipherClient.ivcall(), false));
        // The callee screen gets the offer as JSON text in the rtcjsn extra; its callid matches
        // the rfc's, so both belong to one call.
        JSONObject offer = new JSONObject(callee.getStringExtra(CipherClient.rtcjsn()));
        assertEquals(bob.id, offer.getInt(OPUID));
        assertEquals(rfc.getString(CALLID), offer.getString(CALLID));
    }

    @Test
    public void searchWaitsOnEmptyListAndRefusesOwnId() {
        int me = connectApp("Ann");
        ActivityController<ActivityOpConnection> screen = Robolectric.buildActivity(ActivityOpConnection.class,
                new Intent(app, ActivityOpConnection.class).putExtra("self_username", "Ann")).setup();
        // The server's live list; the test reads it and edits it directly.
        List<Map<String, String>> waiting = server.waiting(CipherClient.ncurlg());
        clickStart(screen.get());
        Wait.until(() -> screen.get().awaitingOnlineUser);
        // With nobody waiting, the search puts Ann herself on the list and keeps showing the
        // loader instead of the search button.
        assertEquals(List.of(Map.of("uid", "" + me, "uname", "Ann")), waiting);
        assertEquals(View.VISIBLE, screen.get().loader.getVisibility());
        assertEquals(View.GONE, screen.get().findViewById(R.id.searchbutt).getVisibility());
        // Pausing the screen takes Ann off the list again.
        screen.pause();
        Wait.until(waiting::isEmpty);

        screen.resume();
        // With only Ann's own entry listed, the next search refuses her own id, removes the entry
        // and shows the no-user alert.
        waiting.add(Map.of("uid", "" + me, "uname", "Ann"));
        clickStart(screen.get());
        Wait.until(() -> ShadowDialog.getLatestDialog().isShowing());
        AlertDialog none = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Right Now We didn't find any online user please try in sometime.", shadowOf(none).getMessage());
        assertTrue(waiting.isEmpty());
        // Confirming the alert finishes the screen without opening any call.
        none.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.get().isFinishing());
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
    }

    @Test
    public void callerConnectsThroughRelayThenControlsCallAndHangsUp() throws Exception {
        // With telephony reported, the call routes audio to the earpiece;
        // audioSwitchRoutesToBestDeviceAndRestoresOnHangUp does not set this feature and finds the
        // speaker on.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        Peer bob = new Peer("Bob");
        int me = connectApp("Ann");
        ActivityVideoCall call = callTo(bob.id);
        // Bob answers the app's offer, which names Ann as caller with her id and the video flag.
        JSONObject offer = bob.answer();
        assertEquals(me, offer.getInt(OPUID));
        assertEquals("Ann", offer.getString(ONAM));
        assertTrue(offer.getBoolean(CipherClient.isvid()));
        bob.takeCandidate();
        assertConnected(call, bob);
        // earpiece: no speaker
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());

        // Each click toggles the microphone mute, so two clicks restore it.
        call.findViewById(R.id.ibMute).performClick();
        assertTrue(audio.isMicrophoneMute());
        call.findViewById(R.id.ibMute).performClick();
        assertFalse(audio.isMicrophoneMute());

        View camera = call.findViewById(R.id.ibCameraDisable);
        camera.performClick();
        // The camera button's background switches between two drawables, one for each state.
        assertEquals(R.drawable.transparent_choosen_button, shadowOf(camera.getBackground()).getCreatedFromResId());
        camera.performClick();
        assertEquals(R.drawable.transparent_button, shadowOf(camera.getBackground()).getCreatedFromResId());

        // mirror is private in SurfaceViewRenderer, so it is read by reflection; the local view
        // starts mirrored, and the switch clears it off the test thread, so the check waits.
        java.lang.reflect.Field mirror = SurfaceViewRenderer.class.getDeclaredField("mirror");
        mirror.setAccessible(true);
        SurfaceViewRenderer local = call.findViewById(R.id.localVideoView);
        assertTrue(mirror.getBoolean(local));
        call.findViewById(R.id.ibSwitch).performClick();
        Wait.until(() -> {
            try {
                return !mirror.getBoolean(local);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });

        call.findViewById(R.id.ibHangUp).performClick();
        // Hanging up sends Bob an RJC carrying the offer's call id, finishes the screen and
        // returns audio to normal mode.
        assertEquals(offer.getString(CALLID), bob.next(RJC).getString(CALLID));
        assertTrue(call.isFinishing());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }

    @Test
    public void calleeAnswersOfferThenReportsAndHangsUp() throws Exception {
        Peer bob = new Peer("Bob");
        int me = connectApp("Ann");
        ActivityOpConnection search = Robolectric.buildActivity(ActivityOpConnection.class).setup().get();
        JSONObject rfc = bob.call(me);
        // The intent the search screen started for Bob's offer is built into the call screen
        // directly.
        ActivityVideoCall call = Robolectric.buildActivity(ActivityVideoCall.class, nextStarted(search)).setup().get();
        bob.takeAnswer();
        bob.takeCandidate();
        assertConnected(call, bob);

        call.findViewById(R.id.report_user).performClick();
        // The third issue posts a report with the rfc's call id and the type VCall_UnresnDemands,
        // then the call ends with an RJC to Bob.
        IncallReportDialog.dialog.findViewById(R.id.report_issue_3).performClick();
        Wait.until(() -> !server.reports.isEmpty());
        assertEquals(Map.of("uuid", rfc.getString(CALLID), "type", "VCall_UnresnDemands"), server.reports.get(0));
        bob.next(RJC);
        assertTrue(call.isFinishing());
    }

    @Test
    public void calleeAnswersOfferOnceGrantedThroughPermissionDialog() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Peer bob = new Peer("Bob");
        int me = connectApp("Ann");
        ActivityOpConnection search = Robolectric.buildActivity(ActivityOpConnection.class).setup().get();
        bob.call(me);
        ActivityController<ActivityVideoCall> call = Robolectric.buildActivity(ActivityVideoCall.class, nextStarted(search)).setup();
        // Granting the permissions and then pausing and resuming the screen lets the call start
        // without a new offer.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        call.pause().resume();
        bob.takeAnswer();
        bob.takeCandidate();
        assertConnected(call.get(), bob);
    }

    @Test
    public void searchRequestFailureAlertsAndRestoresStartButton() {
        connectApp("Ann");
        // Port 1 on loopback makes the search request fail.
        AppConfig.getInstance(app).setFirstUpInfo("http://127.0.0.1:1/");
        ActivityOpConnection search = Robolectric.buildActivity(ActivityOpConnection.class,
                new Intent(app, ActivityOpConnection.class).putExtra("self_username", "Ann")).setup().get();
        clickStart(search);
        // The start button is enabled again once the failure has been handled, after which the
        // alert and restored views are checked.
        Wait.until(() -> search.findViewById(R.id.splashimage).isEnabled());
        assertEquals("Something went wrong!", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        assertEquals(View.VISIBLE, search.findViewById(R.id.searchbutt).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.searching).getVisibility());
        assertEquals(View.GONE, search.loader.getVisibility());
    }

    @Test
    public void hangUpReleasesCallAndLaterDestroyIsHarmless() throws Exception {
        // No peer uses id 5; the screen still builds its media objects, which is all the release
        // checks need.
        ActivityController<ActivityVideoCall> call = callScreen(5);
        List<Object> held = held(call.get());
        call.get().findViewById(R.id.ibHangUp).performClick();
        assertReleased(held);
        // Destroying after hang-up must finish without error once the objects are already
        // released.
        call.pause().stop().destroy();
    }

    @Test
    public void destroyWithoutHangUpReleasesCall() throws Exception {
        ActivityController<ActivityVideoCall> call = callScreen(5);
        List<Object> held = held(call.get());
        // Destroy alone must release the same objects that hang-up does.
        call.pause().stop().destroy();
        assertReleased(held);
    }

    @Test
    public void searchScreenResumedAfterHangUpOpensNextOffer() throws Exception {
        Peer bob = new Peer("Bob");
        int me = connectApp("Quentin");
        // Paused during the first call and resumed after it, so the second offer must still reach
        // it.
        ActivityController<ActivityOpConnection> search = Robolectric.buildActivity(ActivityOpConnection.class).setup().pause();
        ActivityVideoCall first = callTo(bob.id);
        bob.answer();
        first.findViewById(R.id.ibHangUp).performClick();
        bob.next(RJC);
        search.resume();
        // Drops messages left over from the first call, so next() reads only the second call's.
        bob.inbox.clear();

        bob.call(me);
        Intent callee = nextStarted(search.get());
        assertTrue(callee.getBooleanExtra(CipherClient.ivcall(), false));
        ActivityVideoCall second = Robolectric.buildActivity(ActivityVideoCall.class, callee).setup().get();
        bob.takeAnswer();
        bob.takeCandidate();
        assertConnected(second, bob);
    }

    @Test
    public void backAsksFirstAndPeerHangUpEndsCall() throws Exception {
        Peer bob = new Peer("Bob");
        int me = connectApp("Ann");
        ActivityVideoCall call = callTo(bob.id);
        bob.answer();
        call.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you really want to end this call?", shadowOf(ask).getMessage());
        // Declining keeps the call going; the second back press is then confirmed and sends RJC.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(call.isFinishing());
        call.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        bob.next(RJC);
        assertTrue(call.isFinishing());

        ActivityVideoCall second = callTo(bob.id);
        bob.answer();
        // Bob hangs up from his side by sending RJC to Ann, and the screen finishes on its own.
        bob.send(RJC, me);
        Wait.until(second::isFinishing);
    }

    @Test
    public void relayRoutesCallMessagesAndManagerDispatchesByListenerKind() throws Exception {
        Peer bob = new Peer("Bob");
        ConnectionManager cm = ConnectionManager.getInstance();
        int me = connectApp("Ann");
        e_2 session = cm.getSession();
        // A second connect while a session exists returns the same session yet changes the name in
        // later messages: the offer below carries Anna.
        assertSame(session, cm.connect("Anna", app));
        List<JSONObject> errors = new CopyOnWriteArrayList<>(), exceptions = new CopyOnWriteArrayList<>();
        // With an ErrorListener set, the rfc reply for the call is delivered to it.
        cm.listener = (ErrorListener) errors::add;
        cm.callUser(bob.id);
        Wait.until(() -> errors.size() == 1);
        JSONObject rfc = errors.get(0);
        assertEquals(CipherClient.rfc(), rfc.getString(TYP));
        assertEquals(bob.id, rfc.getInt(OPUID));
        assertEquals("Bob", rfc.getString(ONAM));

        cm.listener = (ExceptionListener) exceptions::add;
        // With an ExceptionListener set, Bob's ans reply reaches it carrying the call id from the
        // rfc, and the error list stays at one entry.
        cm.sendOffer(null, new JSONObject().put(SDP, "o"), bob.id, true, "Bob");
        JSONObject offer = bob.next(OFR);
        assertEquals("Anna", offer.getString(ONAM));
        assertEquals(me, offer.getInt(OPUID));
        assertEquals(rfc.getString(CALLID), offer.getString(CALLID));
        assertEquals("o", new JSONObject(offer.getString(OFR)).getString(SDP));
        bob.send(CipherClient.ans(), me, OFR, "{}");
        Wait.until(() -> exceptions.size() == 1);
        assertEquals(rfc.getString(CALLID), exceptions.get(0).getString(CALLID));
        assertEquals(1, errors.size());

        cm.hangUp(bob.id);
        assertEquals(rfc.getString(CALLID), bob.next(RJC).getString(CALLID));
        // Calling an id with no user on the relay (bob.id + 10) returns an RJC naming that id.
        cm.callUser(bob.id + 10);
        Wait.until(() -> exceptions.size() == 2);
        assertEquals(RJC, exceptions.get(1).getString(TYP));
        assertEquals(bob.id + 10, exceptions.get(1).getInt(OPUID));
        cm.callUser(bob.id);
        Wait.until(() -> exceptions.size() == 3);
        // After a third call to Bob, closing his socket makes the relay send an RJC for him.
        bob.socket.close();
        Wait.until(() -> exceptions.size() == 4);
        assertEquals(RJC, exceptions.get(3).getString(TYP));
        assertEquals(bob.id, exceptions.get(3).getInt(OPUID));
    }

    @Test
    public void audioSwitchRoutesToBestDeviceAndRestoresOnHangUp() {
        // Granted so that the Bluetooth route can be chosen.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        ActivityVideoCall call = callTo(5);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        // With no headset, the call starts on the speaker.
        assertTrue(audio.isSpeakerphoneOn());
        // A sticky headset plug with state 1 moves audio off the speaker, and without Bluetooth
        // SCO stays off.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        ShadowLooper.idleMainLooper();
        assertFalse(audio.isSpeakerphoneOn());
        assertFalse(audio.isBluetoothScoOn());
        // A connected Bluetooth headset turns SCO on.
        app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        ShadowLooper.idleMainLooper();
        assertTrue(audio.isBluetoothScoOn());
        // Hang-up restores normal mode, turns SCO off and unregisters both receivers.
        call.findViewById(R.id.ibHangUp).performClick();
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertFalse(audio.isBluetoothScoOn());
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_HEADSET_PLUG)).isEmpty());
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)).isEmpty());
    }
}
