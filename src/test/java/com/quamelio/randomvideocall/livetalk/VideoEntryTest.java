/*
 * Covers the age screen and the name screen: the age is saved behind a wait dialog and AppConfig's
 * flag picks the next screen, and the name screen either connects to the relay and opens the
 * search, falls back to opening it after polling when the relay is unreachable, or stops at its
 * refusal and rating dialogs. Each test gets a fresh server and points the relay address at it;
 * @After closes the app's relay session through VideoCallTest.closeConnection before stopping the
 * server. prefs is the app's package-named private preferences, where the screens store the age
 * and the rating answer.
 */
package com.quamelio.randomvideocall.livetalk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.quamelio.randomvideocall.livetalk.config.AppConfig;
import com.quamelio.randomvideocall.livetalk.signaling.ConnectionManager;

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

import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** The age screen, and the name screen up to the partner search (and their ad gates). */
@RunWith(RobolectricTestRunner.class)
public class VideoEntryTest {
    StandInServer server;
    Application app;
    SharedPreferences prefs;

    @Before
    public void start() throws Exception {
        server = StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        // The same preferences the screens write ageofuser and ratedialog to.
        prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        AppConfig.getInstance(app).setRtcInfo("127.0.0.1:" + VideoCallTest.RELAY);
    }

    @After
    public void stop() {
        VideoCallTest.closeConnection();
        server.stop();
    }

    static String next(android.app.Activity activity) {
        // Consumes the started intent, so a second call reports the next start or null.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    static void assertBanner(android.app.Activity activity) {
        ViewGroup banner = activity.findViewById(R.id.fabbancontainer);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner container is shown and holds exactly one ad view.
        assertEquals(1, banner.getChildCount());
    }

    @Test
    public void ageSavedAfterAdThenScreenChosenByFlag() {
        ActivityCallUserInfo age = Robolectric.buildActivity(ActivityCallUserInfo.class).setup().get();
        assertBanner(age);
        NumberPicker picker = age.findViewById(R.id.number_picker);
        // The picker opens at 22.
        assertEquals(22, picker.getValue());
        picker.setValue(30);
        age.findViewById(R.id.nextfromage).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // The age is stored only after the wait dialog ends, 1250 ms of main-looper time later.
        assertFalse(prefs.contains("ageofuser"));
        ShadowLooper.idleMainLooper(1250, TimeUnit.MILLISECONDS);
        assertFalse(wait.isShowing());
        assertEquals(30, prefs.getInt("ageofuser", 0));
        assertEquals(ActivityUserEntry.class.getName(), next(age));

        // With the flag set, the other next button saves the age and opens ActivityUserQB instead.
        AppConfig.getInstance(app).setFlag(true);
        picker.setValue(40);
        age.findViewById(R.id.next).performClick();
        ShadowLooper.idleMainLooper(1250, TimeUnit.MILLISECONDS);
        assertEquals(40, prefs.getInt("ageofuser", 0));
        assertEquals(ActivityUserQB.class.getName(), next(age));
    }

    @Test
    public void nameScreenConnectsToRelayAndOpensSearch() {
        // ratedialog true skips the rating dialog, so the next tap goes straight to connecting.
        prefs.edit().putBoolean("ratedialog", true).commit();
        ActivityUserEntry entry = Robolectric.buildActivity(ActivityUserEntry.class).setup().get();
        assertBanner(entry);
        entry.findViewById(R.id.femaletch).performClick();
        assertEquals(R.drawable.ic_gender_selection,
                shadowOf(((ImageView) entry.findViewById(R.id.femaleimg)).getDrawable()).getCreatedFromResId());
        ((EditText) entry.findViewById(R.id.user_name)).setText("Ann");
        entry.findViewById(R.id.next).performClick();
        // The next button is disabled while the relay connection is made.
        assertFalse(entry.findViewById(R.id.nextfromlogin).isEnabled());
        Wait.until(() -> ConnectionManager.getInstance().getSession().d);
        // The server sees exactly one connected user, the app.
        assertEquals(1, server.connectedUsers().size());
        // After another 1500 ms the search screen opens, with the entered name under
        // self_username.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Intent search = shadowOf(entry).getNextStartedActivity();
        assertEquals(ActivityOpConnection.class.getName(), search.getComponent().getClassName());
        assertEquals("Ann", search.getStringExtra("self_username"));
    }

    @Test
    public void nameScreenGivesNextTapFullWaitAfterPausedPolling() {
        prefs.edit().putBoolean("ratedialog", true).commit();
        // An unreachable relay address, so the screen never connects and must reach its fallback.
        AppConfig.getInstance(app).setRtcInfo("127.0.0.1:1");
        ActivityController<ActivityUserEntry> entry = Robolectric.buildActivity(ActivityUserEntry.class).setup();
        ((EditText) entry.get().findViewById(R.id.user_name)).setText("Ann");
        View next = entry.get().findViewById(R.id.nextfromlogin);
        next.performClick();
        // The first tap's polling runs for 2500 ms before pause and resume; the next tap must then
        // start a full wait of its own.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        entry.pause().resume();
        next.performClick();
        // six checks again: the fallback opens the search 1500 + 5 x 500 ms after the tap
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        // 3500 ms after the second tap nothing has opened; 500 ms more reaches 4000 = 1500 + 5 x
        // 500, when the search opens.
        assertNull(next(entry.get()));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(ActivityOpConnection.class.getName(), next(entry.get()));
    }

    static void tap(View view, float part) {
        long t = SystemClock.uptimeMillis();
        // x is the given fraction of the view's width (0.7 lands near the right end) at a fixed y
        // of 5; down and up share one timestamp.
        float x = view.getWidth() * part;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 5, 0));
    }

    ActivityUserEntry.FeedbackDialog rate(View next) {
        // Clearing ratedialog makes the next tap show the FeedbackDialog, which is returned while
        // showing.
        prefs.edit().putBoolean("ratedialog", false).commit();
        next.performClick();
        ShadowLooper.idleMainLooper();
        ActivityUserEntry.FeedbackDialog dialog = (ActivityUserEntry.FeedbackDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void nameScreenRefusalsAndRatingAnswers() {
        ActivityUserEntry entry = Robolectric.buildActivity(ActivityUserEntry.class).setup().get();
        View next = entry.findViewById(R.id.nextfromlogin);
        next.performClick();
        // An empty name is refused first with its own alert.
        assertEquals("Username Requires", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        ((EditText) entry.findViewById(R.id.user_name)).setText("Ann");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the tap is refused; the old network is restored for the rest of
        // the test.
        shadowOf(cm).setActiveNetworkInfo(null);
        next.performClick();
        assertEquals("Internet Requires!", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        shadowOf(cm).setActiveNetworkInfo(network);

        ActivityUserEntry.FeedbackDialog dialog = rate(next);
        // Yes without a rating keeps the dialog open, animates the prompt, vibrates with the given
        // pattern and saves nothing.
        dialog.yesButton.performClick();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.ratingPrompt.getAnimation());
        assertArrayEquals(new long[]{0, 50, 50, 50, 50, 100},
                shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
        assertFalse(prefs.getBoolean("ratedialog", false));
        // A rating tapped at 0.7 of the width, then yes, opens the store page for this package and
        // saves ratedialog.
        tap(dialog.smileRating, 0.7f);
        dialog.yesButton.performClick();
        assertFalse(dialog.isShowing());
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(entry).getNextStartedActivity().getDataString());
        assertTrue(prefs.getBoolean("ratedialog", false));

        dialog = rate(next);
        // A low rating at 0.1 of the width closes the dialog and saves ratedialog; the null
        // checked later shows it started nothing.
        tap(dialog.smileRating, 0.1f);
        dialog.yesButton.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(prefs.getBoolean("ratedialog", false));

        dialog = rate(next);
        // No closes the dialog and saves the answer, with no activity started since the store link
        // was consumed.
        dialog.noButton.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(prefs.getBoolean("ratedialog", false));
        assertNull(shadowOf(entry).getNextStartedActivity());
        // None of the rating paths connected to the relay.
        assertTrue(server.connectedUsers().isEmpty());
    }
}
