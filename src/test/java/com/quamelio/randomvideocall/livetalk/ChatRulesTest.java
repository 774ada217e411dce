/*
 * Robolectric checks of the rules beneath the chat screens, on the same fixture as the flow tests.
 * They cover the two time formats, the friend and per-conversation stores, and the service's
 * handling of bad packets and lost connections. They also cover the refusals the screens give for
 * empty input, no connection, an incomplete profile or a search that finds only this device. Most
 * tests call the stores and the service directly rather than driving a second device.
 */
package com.quamelio.randomvideocall.livetalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.quamelio.randomvideocall.livetalk.config.AppConfig;
import com.quamelio.randomvideocall.livetalk.messageservice.AppUtils;
import com.quamelio.randomvideocall.livetalk.messageservice.FriendsStore;
import com.quamelio.randomvideocall.livetalk.messageservice.Messages_Service;
import com.quamelio.randomvideocall.livetalk.messageservice.UserChatStore;
import com.quamelio.randomvideocall.livetalk.messageservice.model.ChatMessage;

import net.idik.lib.cipher.so.CipherClient;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The rules and error paths the chat screens rest on. */
public class ChatRulesTest extends ChatBase {

    /**
     * Returns the title, not the message, of the latest alert, and leaves the alert open.
     */
    private static String alert() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void timesReadAsTheListAndTheChatShowThem() {
        // Each offset in ms pairs by index with a list label and a chat label. For example, 90000
        // ms is Today and 1m, day + 5000 is Yesterday and 1d, and 45 days is 1 month ago and 45d.
        // A negative offset, a time in the future, still reads Today and 0s.
        long day = 86400000L;
        long[] ago = {-5000, 5000, 90000, 600000, 3000000, 3 * 3600000, day + 5000, 5 * day, 45 * day, 70 * day, 400 * day, 1100 * day};
        String[] list = {"Today", "Today", "Today", "Today", "Today", "Today", "Yesterday", "5 days ago", "1 month ago", "2 months ago", "1 year ago", "3 years ago"};
        String[] chat = {"0s", "5s", "1m", "10m", "1h", "3h", "1d", "5d", "45d", "70d", "400d", "1100d"};
        for (int i = 0; i < ago.length; i++) {
            String time = "" + (System.currentTimeMillis() - ago[i]);
            assertEquals(list[i], AppUtils.formatDate(time));
            assertEquals(chat[i], AppUtils.formatShortTime(time));
        }
        // Both formatters give an empty string for unparsable or null input.
        assertEquals("", AppUtils.formatDate("not a time") + AppUtils.formatShortTime(null));
    }

    @Test
    public void storesKeepOneRowPerFriendAndCountUnreadPerConversation() {
        // The uuid contains a hyphen and a double quote, which checks that the stores accept it in
        // queries and table names.
        String odd = "a-\"b";
        friend(odd, "Old", "1", "DE", 1000);
        // Saving the same uuid again replaces the row: only New remains, so there are two friends
        // in total.
        friend(odd, "New", "0", "FR", 3000);
        friend("c", "Cid", "1", "IT", 2000);
        FriendsStore friends = new FriendsStore(app);
        // Cid's newer last-message time of 4000 puts it ahead of New at 3000.
        friends.updateLastMessage("c", "hey", "4000");
        friends.close();
        assertEquals("Cid hey,New ", friends().get(0).name + " " + friends().get(0).message + "," + friends().get(1).name + " " + friends().get(1).message);
        assertEquals(2, friends().size());

        UserChatStore chat = new UserChatStore(app, odd);
        // The two type "2" rows with a last field of 0 count as unread, giving 2; the type "1" row
        // does not count.
        chat.addMessage(new ChatMessage("2", "one", "1", 0));
        chat.addMessage(new ChatMessage("1", "two", "2", 1));
        chat.addMessage(new ChatMessage("2", "three", "3", 0));
        assertEquals(2, chat.countUnread(odd));
        // Counting another uuid on this store gives 0.
        assertEquals(0, chat.countUnread("c"));
        chat.markAllRead();
        assertEquals(0, chat.countUnread(odd));
        assertEquals("one two three", chat.getMessages().get(0).message + " " + chat.getMessages().get(1).message + " " + chat.getMessages().get(2).message);
        // After dropTable the count is 0 rather than an error.
        chat.dropTable();
        assertEquals(0, chat.countUnread(odd));
        chat.close();
    }

    @Test
    public void storedMessageKeepsItsDeliveryStatus() {
        friend("dee", "Dee", "0", "FR", 1);
        UserChatStore chat = new UserChatStore(app, "dee");
        // delivery is set after construction and is expected to survive the round trip through the
        // store.
        ChatMessage sent = new ChatMessage("1", "hi", "1", 1);
        sent.delivery = 1;
        chat.addMessage(sent);
        assertEquals(1, chat.getMessages().get(0).delivery);
        chat.close();
    }

    @Test
    public void serviceDispatchIgnoresBadPacketsAndDeletedFriends() throws Exception {
        // The service is created but never started, so these calls exercise messageArrived on its
        // own.
        Messages_Service service = Robolectric.buildService(Messages_Service.class).create().get();
        // Neither invalid JSON nor the unknown code "bye" produces a broadcast.
        service.messageArrived(self, new MqttMessage("not json".getBytes()));
        service.messageArrived(self, new MqttMessage("{\"c\":\"bye\",\"uuid\":\"x\"}".getBytes()));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        // A chat message from a uuid with no friend row is still broadcast as
        // CONNECTION_CHAT_REFRESH, but it creates neither a friend nor a table.
        service.messageArrived(self, new MqttMessage("{\"c\":\"ch\",\"ms\":\"back?\",\"uuid\":\"gone\"}".getBytes()));
        Intent refresh = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("CONNECTION_CHAT_REFRESH gone back?", refresh.getAction() + " " + refresh.getStringExtra("uuid") + " " + refresh.getStringExtra("ms"));
        assertTrue(friends().isEmpty());
        assertFalse(hasTable(app, "gone"));

        // With no client, publish returns false and asks the app to start the service again.
        assertFalse(Messages_Service.publish("x", "{}"));
        assertEquals(Messages_Service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void serviceRetriesUntilTheServerAnswersAndDropsALostConnection() throws Exception {
        AppConfig.getInstance(app).setChatInfo("tcp://127.0.0.2");
        app.startService(new Intent(app, Messages_Service.class));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Wait.until(() -> {
            host();
            return alarms.peekNextScheduledAlarm() != null;
        });
        ShadowAlarmManager.ScheduledAlarm retry = alarms.peekNextScheduledAlarm();
        // The retry repeats every 35000 ms.
        assertEquals(35000, retry.interval);
        assertNull(Messages_Service.client);

        AppConfig.getInstance(app).setChatInfo("tcp://127.0.0.1");
        alarms.fireAlarm(retry);
        online();
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // A second client with the same id makes the broker drop the first, and the service then
        // clears its static client.
        MqttClient sameId = new MqttClient("tcp://127.0.0.1:1883", self, new MemoryPersistence());
        sameId.connect();
        Wait.until(() -> Messages_Service.client == null);
        sameId.disconnect();
        sameId.close();
    }

    @Test
    public void emptyOrUnsentMessageIsNotSaved() {
        friend("bob", "Bob", "1", "DE", 1);
        Intent intent = new Intent(app, ActivityOpponentChat.class).putExtra("uuid", "bob").putExtra("nm", "Bob");
        ActivityOpponentChat screen = Robolectric.buildActivity(ActivityOpponentChat.class, intent).setup().get();
        // Whitespace-only input counts as empty and is refused.
        screen.messageInput.setText("  ");
        screen.findViewById(R.id.sendtext).performClick();
        assertEquals("Enter message.", ShadowToast.getTextOfLatestToast());
        // With no connection, the text stays in the field, nothing is stored, and the service is
        // asked to start.
        screen.messageInput.setText("hi");
        screen.findViewById(R.id.sendtext).performClick();
        assertEquals("You are not connected to our server. Try again.", ShadowToast.getTextOfLatestToast());
        assertEquals("hi", screen.messageInput.getText().toString());
        assertEquals(Messages_Service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        UserChatStore chat = new UserChatStore(app, "bob");
        assertTrue(chat.getMessages().isEmpty());
        chat.close();
    }

    @Test
    public void incompleteProfileIsAskedForAndRefused() {
        // The empty country makes the profile incomplete.
        profile("Ann", "1", "");
        MessagesListActivity list = Robolectric.buildActivity(MessagesListActivity.class).setup().get();
        assertEquals(View.VISIBLE, list.emptyLayout.getVisibility());
        // New chat is refused with the Create Your Profile alert, and its OK button opens the
        // profile screen.
        list.findViewById(R.id.newChat).performClick();
        assertEquals("Create Your Profile", alert());
        answerLatestAlert();
        ActivityChatUserDetail profile = next(list, ActivityChatUserDetail.class);

        ((TextView) profile.findViewById(R.id.user_name)).setText("");
        profile.findViewById(R.id.done).performClick();
        assertEquals("Enter Name", alert());
        ((TextView) profile.findViewById(R.id.user_name)).setText("Bea");
        profile.findViewById(R.id.done).performClick();
        assertEquals("Select Country", alert());
        assertFalse(profile.isFinishing());
        assertEquals("Ann", PreferenceManager.getDefaultSharedPreferences(app).getString("nm", null));
    }

    /** No one waiting: the device waits and leaves the list on pause; a stale entry of its own: the dialog. */
    @Test
    public void searchWithNoOneWaitingWaitsAndFindingItselfCloses() {
        profile("Ann", "0", "FR");
        ActivityController<ActivityChatConnection> first = Robolectric.buildActivity(ActivityChatConnection.class).setup();
        // With no one waiting, this device joins the waiting list and its search button is
        // disabled.
        first.get().findViewById(R.id.splashimage).performClick();
        adGate();
        first.get().findViewById(R.id.splashimage).performClick();
        Wait.until(() -> first.get().infoText.getVisibility() == View.VISIBLE);
        assertFalse(first.get().findViewById(R.id.splashimage).isEnabled());
        assertEquals(self, server.waiting(CipherClient.cturlg()).get(0).get("uuid"));
        // Pausing removes the device's entry from the server and re-enables the button.
        first.pause();
        Wait.until(() -> server.waiting(CipherClient.cturlg()).isEmpty());
        assertTrue(first.get().findViewById(R.id.splashimage).isEnabled());

        // Its own uuid is planted as the only waiting entry, so the next search finds itself; that
        // ends in the no-user alert and closes the screen.
        server.waiting(CipherClient.cturlg()).add(Collections.singletonMap("uuid", self));
        ActivityChatConnection second = Robolectric.buildActivity(ActivityChatConnection.class).setup().get();
        second.findViewById(R.id.splashimage).performClick();
        adGate();
        second.findViewById(R.id.splashimage).performClick();
        Wait.until(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Right"));
        assertEquals("Right Now We didn't find any online user please try in sometime.", answerLatestAlert());
        assertTrue(second.isFinishing());
    }
}
