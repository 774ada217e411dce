/*
 * Robolectric run that boots the app against StandInServer and prints the visible text of each
 * screen it reaches. The package manager's launch intent gives the first activity. The test then
 * polls until the app config holds a relay address and prints the stored config. It advances the
 * main looper 2.5 seconds and opens whichever activity the first one started next. show builds an
 * activity through its full lifecycle, and texts walks its view tree to collect the output.
 */
package com.quamelio.randomvideocall.livetalk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamelio.randomvideocall.livetalk.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * The start example (README): the stand-in server started, the app launched from its launcher
 * activity, each screen printed with what it shows, through the splash to the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The server is started before the app launches, and it is stopped in the finally block so
        // that a failing step still shuts it down.
        StandInServer server = StandInServer.start();
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage("com.quamelio.randomvideocall.livetalk");
            Activity splash = show(launch);
            AppConfig config = AppConfig.getInstance(splash);
            // Polls until the relay info is non-empty, the sign that the startup work has stored
            // the config; printing earlier would show blanks.
            Wait.until(() -> !config.getRtcInfo().isEmpty());
            System.out.println("  config stored: chat server " + config.getServerAddress()
                    + ", relay " + config.getRtcInfo() + ", API " + config.getBaseUrl()
                    + ", QuickBlox sign-in " + config.isUserRegistered());
            // Moves the main looper 2500 ms ahead so that tasks posted with delays up to that
            // point run; getNextStartedActivity then returns the screen they launched.
            ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
            show(shadowOf(splash).getNextStartedActivity());
        } finally {
            server.stop();
        }
    }

    /**
     * Resolves the activity class by name from the intent's component, so any launched screen can
     * be driven, and runs it through setup (create, start, resume) before its texts are read.
     */
    private static Activity show(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        StringBuilder shown = new StringBuilder();
        texts(activity.getWindow().getDecorView(), shown);
        System.out.println("Screen " + screen.getSimpleName() + ":" + shown);
        return activity;
    }

    /**
     * Walks the tree depth-first and skips whole subtrees that are not VISIBLE. It appends only
     * non-empty TextView texts, as " [text]"; buttons count too, since Button extends TextView.
     */
    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
