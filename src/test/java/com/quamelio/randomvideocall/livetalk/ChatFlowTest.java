/*
 * End-to-end Robolectric runs of the chat features, each pairing this device with a second MQTT
 * client made by peer. Screens are built with Robolectric, the message service is pumped through
 * online, and messages travel through the local broker, so every cross-device check is a poll. The
 * tests cover the friend list, profile editing, both sides of a search, and a conversation with
 * emoji, clearing and reporting. Each is checked from the screen down to the stores and the
 * server's records.
 */
package com.quamelio.randomvideocall.livetalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.AdView;
import com.quamelio.randomvideocall.livetalk.i.a.ReasonDialog;
import com.quamelio.randomvideocall.livetalk.messageservice.UserChatStore;
import com.quamelio.randomvideocall.livetalk.messageservice.model.ChatMessage;
import com.quamelio.randomvideocall.livetalk.messageservice.model.MessageItem;

import net.idik.lib.cipher.so.CipherClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;

/** The chat screens and the message service with their ad gates, from their start, between this device and a second one. */
public class ChatFlowTest extends ChatBase {

    /**
     * Reads a row child's text; the cast fails if the id is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the drawable was created from, via Robolectric, so icons are
     * compared by resource id rather than by pixels.
     */
    private static int image(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static View row(ListView list, int position) {
        // A ListView has no children until it is laid out; populateItems builds them from the
        // adapter so that getChildAt works by position.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    @Test
    public void listShowsFriendsNewestFirstCountsUnreadOpensAndDeletes() throws Exception {
        profile("Ann", "0", "FR");
        peer("bob" + System.nanoTime());
        String bob = peer.getClientId();
        // Bob's last activity was three days ago and Cid's an hour ago, so Cid sorts first until
        // Bob's message arrives.
        friend(bob, "Bob", "1", "DE", System.currentTimeMillis() - 3 * 86400000L);
        friend("cid", "Cid", "0", "FR", System.currentTimeMillis() - 3600000L);
        ActivityController<MessagesListActivity> screen = Robolectric.buildActivity(MessagesListActivity.class).setup();
        ListView list = screen.get().chatList;
        assertEquals("Cid", text(row(list, 0), R.id.title));
        // 3 × 86400000 ms before now reads as "3 days ago".
        assertEquals("3 days ago", text(row(list, 1), R.id.time));

        online(); // started on resume
        // The peer sends a chat message to this device's topic; its arrival moves Bob to the top
        // with a fresh time.
        say(self, "ch", bob, "ms", "hello");
        Wait.until(() -> text(row(list, 0), R.id.title).equals("Bob"));
        View row = row(list, 0);
        assertEquals("hello", text(row, R.id.description));
        assertEquals("Today", text(row, R.id.time));
        // The unread count is 1 because Bob's chat was not open when the message came in.
        assertEquals("1", text(row, R.id.unread));
        assertTrue(row.findViewById(R.id.unread).isShown());
        // Row icons follow the stored gender and country: Bob's gender "1" shows ic_male_siding,
        // Cid's "0" shows ic_female_siding, and DE shows flag_placeholder.
        assertEquals(R.drawable.ic_male_siding, image(row, R.id.dp));
        assertEquals(R.drawable.flag_placeholder, image(row, R.id.countryIMG));
        assertEquals(R.drawable.ic_female_siding, image(row(list, 1), R.id.dp));

        row.performClick();
        ActivityOpponentChat chat = next(screen.get(), ActivityOpponentChat.class);
        assertEquals("Bob", chat.usernameView.getText().toString());
        // Back does not finish the chat at once; the chat closes only after the ad gate has run.
        chat.findViewById(R.id.backnav).performClick();
        assertFalse(chat.isFinishing());
        adGate();
        assertTrue(chat.isFinishing());
        // Cycles the list back to resume so it reloads; opening Bob's chat has marked his message
        // read, so the count is hidden.
        screen.pause().stop().restart().start().resume();
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.unread).getVisibility());

        // A long press asks to delete, and pressing OK removes both the friend row and its chat
        // table, leaving one row.
        row(list, 1).performLongClick();
        assertEquals("Do you Want to delete Chat with Cid ?", answerLatestAlert());
        assertEquals(1, friends().size());
        assertFalse(hasTable(app, "cid"));
        assertEquals(1, list.getAdapter().getCount());

        // Both buttons only start activities here; started consumes each intent, so the next check
        // sees the one that follows.
        screen.get().findViewById(R.id.add_remote_fab).performClick();
        assertEquals(".ActivityChatConnection", started(screen.get()));
        screen.get().findViewById(R.id.profile).performClick();
        assertEquals(".ActivityChatUserDetail", started(screen.get()));
    }

    @Test
    public void profilePicksCountryAndSavesAfterTheAd() {
        ActivityChatUserDetail screen = Robolectric.buildActivity(ActivityChatUserDetail.class).setup().get();
        ((TextView) screen.findViewById(R.id.user_name)).setText("Ann");
        // The female switch is expected to store gender "0", as the saved values check below.
        screen.findViewById(R.id.femaletch).performClick();
        screen.findViewById(R.id.country).performClick();
        ShadowLooper.idleMainLooper();
        // The country list lives in the latest dialog; find returns the first ListView in it.
        ListView countries = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        int germany = 0;
        while (!countries.getAdapter().getItem(germany).equals("Germany")) germany++;
        countries.performItemClick(countries.getAdapter().getView(germany, null, countries), germany, germany);
        ShadowLooper.idleMainLooper();
        assertEquals("Germany", ((TextView) screen.findViewById(R.id.counrty)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.flag).getVisibility());

        // Done shows the ad's wait dialog and defers the save, so nm stays unset until adGate has
        // run.
        screen.findViewById(R.id.done).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the ad's wait dialog
        SharedPreferences saved = PreferenceManager.getDefaultSharedPreferences(app);
        assertNull(saved.getString("nm", null));
        adGate();
        assertTrue(screen.isFinishing());
        // The screen shows the name Germany, but the stored country is the code DE.
        assertEquals("Ann 0 DE", saved.getString("nm", null) + " " + saved.getString("gndr", null) + " " + saved.getString("ctr", null));

        // A fresh screen reads the saved values back, which shows that they persisted.
        ActivityChatUserDetail again = Robolectric.buildActivity(ActivityChatUserDetail.class).setup().get();
        assertEquals("Ann", ((TextView) again.findViewById(R.id.user_name)).getText().toString());
        assertEquals("Germany", ((TextView) again.findViewById(R.id.counrty)).getText().toString());
    }

    /** This device searches (after the search button's ad) and finds the second device waiting. */
    @Test
    public void searchFindsWaitingDeviceWhichAcknowledges() throws Exception {
        profile("Ann", "0", "FR");
        peer("bob" + System.nanoTime());
        String bob = peer.getClientId();
        // Bob is queued in the server's waiting list in advance, so this device's search finds him
        // instead of waiting itself.
        server.waiting(CipherClient.cturlg()).add(Collections.singletonMap("uuid", bob));
        ActivityChatConnection screen = Robolectric.buildActivity(ActivityChatConnection.class).setup().get();
        assertTrue(((ViewGroup) screen.findViewById(R.id.fabbancontainer)).getChildAt(0) instanceof AdView);
        online();
        View search = screen.findViewById(R.id.splashimage);
        // The first press only runs the ad; nothing reaches the peer until the second press.
        search.performClick(); // the ad first
        adGate();
        assertTrue(peerGot.isEmpty());
        search.performClick();
        Wait.until(() -> !peerGot.isEmpty());
        // The finder sends "new" with its uuid and profile; here nm|ctr|gndr is Ann|FR|0.
        JSONObject hello = new JSONObject(peerGot.get(0));
        assertEquals("new", hello.getString("c"));
        assertEquals(self, hello.getString("uuid"));
        assertEquals("Ann|FR|0", hello.getString("nm") + "|" + hello.getString("ctr") + "|" + hello.getString("gndr"));

        // Bob's "ack" carries his profile, which makes this device save him as a friend and open
        // the chat.
        say(self, "ack", bob, "nm", "Bob", "ctr", "DE", "gndr", "1");
        // peek leaves the intent in place for next to consume.
        Wait.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        MessageItem friend = friends().get(0);
        assertEquals(bob + "|Bob|DE|1", friend.uuid + "|" + friend.name + "|" + friend.country + "|" + friend.gender);
        assertTrue(hasTable(app, bob));
        ActivityOpponentChat chat = next(screen, ActivityOpponentChat.class);
        assertEquals("Bob", chat.usernameView.getText().toString());
        // The country code DE is shown as Germany in the chat header.
        assertEquals("Germany", chat.countryName.getText().toString());
    }

    /** This device waits; the second device finds it through the server and sends "new". */
    @Test
    public void waitingDeviceSavesFinderAndAcknowledges() throws Exception {
        profile("Ann", "0", "FR");
        peer("cid" + System.nanoTime());
        String cid = peer.getClientId();
        ActivityController<ActivityChatConnection> screen = Robolectric.buildActivity(ActivityChatConnection.class).setup();
        online();
        screen.get().findViewById(R.id.splashimage).performClick();
        adGate();
        screen.get().findViewById(R.id.splashimage).performClick();
        // infoText becomes visible once the device has joined the waiting list, which the server's
        // record then confirms.
        Wait.until(() -> screen.get().infoText.getVisibility() == View.VISIBLE);
        assertEquals(self, server.waiting(CipherClient.cturlg()).get(0).get("uuid"));

        // Cid acts as the finder; this device answers with "ack", carrying its own uuid and name.
        say(self, "new", cid, "nm", "Cid", "ctr", "IT", "gndr", "1");
        Wait.until(() -> !peerGot.isEmpty());
        JSONObject ack = new JSONObject(peerGot.get(0));
        assertEquals("ack|" + self + "|Ann", ack.getString("c") + "|" + ack.getString("uuid") + "|" + ack.getString("nm"));
        assertEquals("Cid", friends().get(0).name);
        assertTrue(hasTable(app, cid));
        // The chat is opened with the finder's uuid and country code as intent extras.
        Intent open = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(cid, open.getStringExtra("uuid"));
        assertEquals("IT", open.getStringExtra("ctr"));
    }

    @Test
    public void chatSendsReceivesInsertsEmojiClearsAndReports() throws Exception {
        peer("bob" + System.nanoTime());
        String bob = peer.getClientId();
        friend(bob, "Bob", "1", "DE", 1);
        MessagesListActivity list = Robolectric.buildActivity(MessagesListActivity.class).setup().get();
        // The chat is opened from the list row so that the screen receives its intent as the app
        // builds it.
        row(list.chatList, 0).performClick();
        ActivityOpponentChat screen = next(list, ActivityOpponentChat.class);
        assertEquals("Germany", screen.countryName.getText().toString());
        online();

        screen.findViewById(R.id.emojiopen).performClick();
        // The popup opens only after a keyboard-shown result; sending RESULT_SHOWN by hand
        // triggers it without a real keyboard.
        screen.emojiPopup.emojiResultReceiver.send(InputMethodManager.RESULT_SHOWN, null);
        ShadowLooper.idleMainLooper();
        GridView emoji = (GridView) screen.emojiPopup.popupWindow.getContentView();
        // Clicks the first emoji; its character is not asserted, only that the input is no longer
        // empty.
        emoji.performItemClick(emoji.getAdapter().getView(0, null, emoji), 0, 0);
        String smile = screen.messageInput.getText().toString();
        assertFalse(smile.isEmpty());
        screen.messageInput.append(" hi");
        screen.findViewById(R.id.sendtext).performClick();
        Wait.until(() -> !peerGot.isEmpty());
        JSONObject sent = new JSONObject(peerGot.get(0));
        // The outgoing packet has c=ch, ms set to the typed text and uuid set to this device.
        assertEquals("ch|" + smile + " hi|" + self, sent.getString("c") + "|" + sent.getString("ms") + "|" + sent.getString("uuid"));
        // Sending clears the input and records the text as Bob's last message in his friend row.
        assertEquals("", screen.messageInput.getText().toString());
        assertEquals(smile + " hi", friends().get(0).message);

        say(self, "ch", bob, "ms", "yo");
        // Two rows are expected: the sent message, then Bob's reply.
        Wait.until(() -> screen.chatList.getAdapter().getCount() == 2);
        View received = row(screen.chatList, 1);
        assertEquals("yo", ((TextView) received.findViewById(R.id.message_their)).getText().toString());
        // Received rows hide the sent layout.
        assertEquals(View.GONE, received.findViewById(R.id.sentLayout).getVisibility());
        UserChatStore store = new UserChatStore(app, bob);
        List<ChatMessage> rows = store.getMessages();
        // The sent row is stored with type "1" and the received row with type "2", in the order
        // they occurred.
        assertEquals("1 2", rows.get(0).type + " " + rows.get(1).type);
        // The count is zero because the conversation was open when "yo" arrived.
        assertEquals(0, store.countUnread(bob));
        store.close();

        // Clearing empties the message list but keeps the table.
        screen.findViewById(R.id.delete).performClick();
        assertEquals("Do you Want to clear Chat with Bob ?", answerLatestAlert());
        assertEquals(0, screen.chatList.getAdapter().getCount());
        assertTrue(hasTable(app, bob));

        // The first reason is sent to the server as type Chat_Sexual_Content; the friend row and
        // table are then deleted and the chat closes.
        screen.findViewById(R.id.report_user).performClick();
        ReasonDialog.dialog.findViewById(R.id.report_issue_1).performClick();
        Wait.until(screen::isFinishing); // once the server has taken the report
        assertEquals(bob, server.reports.get(0).get("uuid"));
        assertEquals("Chat_Sexual_Content", server.reports.get(0).get("type"));
        assertTrue(friends().isEmpty());
        assertFalse(hasTable(app, bob));
        assertTrue(screen.isFinishing());
    }
}
