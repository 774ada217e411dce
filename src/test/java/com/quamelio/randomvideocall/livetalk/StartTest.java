/*
 * Drives the launch screens under Robolectric against one local server started for the whole
 * class: the splash screen's config fetch and hand-off to MainActivity, the home screen's two
 * buttons, and the terms link with the screen it opens. The server is shared by every test, so
 * @BeforeClass and @AfterClass bracket the class, while the per-test @After clears the
 * cipher.adtype property that one test sets. startedClass reads the shadow's queue of started
 * intents, so each call consumes one entry.
 */
package com.quamelio.randomvideocall.livetalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.quamelio.randomvideocall.livetalk.application.MainApplication;
import com.quamelio.randomvideocall.livetalk.config.AppConfig;

import net.idik.lib.cipher.so.CipherClient;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** The splash, the home screen and the terms screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Shared by all tests in the class; started before the first and stopped after the last.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void restoreSettings() {
        // splashUsesSecondAddressWhenFirstFails sets this property; clearing it after every test
        // keeps the other tests on the default address, and clearing an unset property changes
        // nothing.
        System.clearProperty("cipher.adtype");
    }

    private static String startedClass(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so two calls in a row report two
        // different starts.
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Null when nothing was started, which lets callers assert that the hand-off has not
        // happened yet.
        return next == null ? null : next.getComponent().getClassName();
    }

    private static void splashStoresConfigAndOpensHome() {
        ActivityController<FirstSplashScreen> splash = Robolectric.buildActivity(FirstSplashScreen.class).setup();
        AppConfig config = AppConfig.getInstance(splash.get());
        // The config arrives off the test thread, so the test waits for the relay info before it
        // checks any stored value.
        Wait.until(() -> !config.getRtcInfo().isEmpty());
        assertEquals("tcp://127.0.0.1", config.getServerAddress());
        assertEquals("127.0.0.1:" + VideoCallTest.RELAY, config.getRtcInfo());
        assertEquals("http://127.0.0.1:" + VideoCallTest.HTTP + "/", config.getBaseUrl());
        assertEquals("http://127.0.0.1:" + VideoCallTest.HTTP + "/", config.getServerUrl());
        // The app id is read straight from the config's prefs under the key that
        // CipherClient.key_appid() returns.
        assertEquals("standin-app-id", config.prefs.getString(CipherClient.key_appid(), null));
        assertFalse(config.isUserRegistered());

        // Nothing is started at first; 2500 ms of main-looper time then lets the splash's delayed
        // hand-off run, after which the splash finishes itself.
        assertEquals(null, startedClass(splash.get()));
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), startedClass(splash.get()));
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void splashFetchesConfigThenOpensHome() {
        splashStoresConfigAndOpensHome();
    }

    @Test
    public void splashUsesSecondAddressWhenFirstFails() {
        // Points the property at port 1 on loopback, a request this test expects to fail, so the
        // splash must take its other address and still store the same config.
        System.setProperty("cipher.adtype", "http://127.0.0.1:1/config");
        splashStoresConfigAndOpensHome();
    }

    @Test
    public void homeButtonsOpenAgeScreenAndConversationList() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Building the home screen registers it as the application's mainActivity.
        assertSame(home, MainApplication.getInstance().mainActivity);
        home.startButton.performClick();
        assertEquals(ActivityCallUserInfo.class.getName(), startedClass(home));
        home.findViewById(R.id.messages).performClick();
        assertEquals(MessagesListActivity.class.getName(), startedClass(home));
    }

    @Test
    public void termsLinkOpensTermsScreenWithBundledPage() throws Exception {
        // The search screen carries the terms link as exactly one ClickableSpan inside the text of
        // linksdsn.
        ActivityOpConnection search = Robolectric.buildActivity(ActivityOpConnection.class).setup().get();
        TextView link = search.findViewById(R.id.linksdsn);
        Spanned text = (Spanned) link.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        spans[0].onClick(link);
        assertEquals(ActivityAppConditions.class.getName(), startedClass(search));

        // Built separately, because Robolectric records the started intent but does not launch it.
        ActivityAppConditions terms = Robolectric.buildActivity(ActivityAppConditions.class).setup().get();
        WebView web = terms.findViewById(R.id.termsweb);
        // The page is loaded from the bundled asset; the asset itself is then opened and checked
        // for its heading text, and try-with-resources closes the stream.
        assertEquals("file:///android_asset/termsofuse.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("Terms", terms.getActionBar().getTitle());
        try (InputStream page = terms.getAssets().open("termsofuse.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Terms of use"));
        }
    }
}
