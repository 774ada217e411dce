/*
 * Robolectric tests of the helpers the QuickBlox screens depend on. They cover SessionStore
 * rebuilding the current QBUser from stored keys and being cleared by UserListUtils.init,
 * StatusStrings mapping session states 1 to 11 to status texts, and UserListUtils finding and
 * merging user ids. They also check Prefs defaults and its write-only-if-changed string put, and
 * PermissionChecker reporting whether any requested permission is denied.
 */
package com.quamelio.randomvideocall.livetalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.quamelio.randomvideocall.livetalk.core.prefs.SessionStore;
import com.quamelio.randomvideocall.livetalk.j.PermissionChecker;
import com.quamelio.randomvideocall.livetalk.j.Prefs;
import com.quamelio.randomvideocall.livetalk.j.StatusStrings;
import com.quamelio.randomvideocall.livetalk.j.UserListUtils;
import com.quickblox.users.model.QBUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rules the QuickBlox screens rest on: the stored session, status texts, user lists, prefs, permissions. */
@RunWith(RobolectricTestRunner.class)
public class QBRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sessionStoreGivesBackTheSignedInUserUntilLeaving() throws Exception {
        SessionStore store = SessionStore.getInstance();
        assertNull(store.getCurrentUser());
        // The user is rebuilt from the id, login, password, full name and tag keys stored here.
        store.put("qb_user_id", 42);
        store.put("qb_user_login", "UserNameX");
        store.put("qb_user_password", "UserPassX");
        store.put("qb_user_full_name", "Ann");
        // Tags are stored as a single comma-joined string and split back into a list.
        store.put("qb_user_tags", "VideoChatRoom,Other");
        QBUser user = store.getCurrentUser();
        assertEquals(Integer.valueOf(42), user.getId());
        assertEquals(Arrays.asList("UserNameX", "UserPassX", "Ann"), Arrays.asList(user.getLogin(), user.getPassword(), user.getFullName()));
        assertEquals(Arrays.asList("VideoChatRoom", "Other"), user.getTags());
        // An empty tag string yields an empty list, not a list holding one empty tag.
        store.put("qb_user_tags", "");
        assertTrue(store.getCurrentUser().getTags().isEmpty());

        // Leaving the search screen clears it (UserListUtils keeps the store of the first call).
        QBCallTest.reset(UserListUtils.class, "userManager");
        // userManager was reset so init takes its first-call path, and that path clears the stored
        // user.
        UserListUtils.init(app);
        assertNull(SessionStore.getInstance().getCurrentUser());
    }

    @Test
    public void statusStringsFollowTheSessionState() {
        // Indexed by state - 1, so state 1 is "Calling…" and state 11 is "Hung up". Some states
        // share a text, such as Disconnected at 5 and 7.
        String[] texts = {"Calling…", "Connecting…", "Checking…", "Connected", "Disconnected", "Call closed",
                "Disconnected", "No answer", "No answer", "Rejected", "Hung up"};
        for (int state = 1; state <= texts.length; state++) {
            assertEquals(texts[state - 1], app.getString(StatusStrings.getStatusString(state)));
        }
        // States 0 and 12 fall outside 1..11 and give null instead of a string resource id.
        assertNull(StatusStrings.getStatusString(0));
        assertNull(StatusStrings.getStatusString(12));
    }

    @Test
    public void userListsMatchUsersById() {
        QBUser known = new QBUser(1);
        known.setFullName("Ann");
        ArrayList<QBUser> context = new ArrayList<>(Collections.singletonList(known));
        List<Integer> ids = Arrays.asList(1, 2, 3, 2);
        // Order and duplicates are kept: [1, 2, 3, 2] minus the known id 1 gives [2, 3, 2].
        assertEquals(Arrays.asList(2, 3, 2), UserListUtils.getMissingIds(context, ids));
        ArrayList<QBUser> merged = UserListUtils.mergeUsers(context, ids);
        // New users for the missing ids come first, duplicates included, followed by the known
        // users.
        assertEquals(Arrays.asList(new QBUser(2), new QBUser(3), new QBUser(2), known), merged);
        assertEquals(Arrays.asList("2", "3", "2", "Ann"),
                Arrays.asList(merged.get(0).getFullName(), merged.get(1).getFullName(), merged.get(2).getFullName(), merged.get(3).getFullName()));
    }

    @Test
    public void prefsDefaultsAndWritesOnlyChangedStrings() {
        // KEY_BUSY reads true when nothing has been stored.
        assertTrue(Prefs.getBoolean(Prefs.KEY_BUSY, app));
        Prefs.putBoolean(Prefs.KEY_BUSY, false, app);
        assertFalse(Prefs.getBoolean(Prefs.KEY_BUSY, app));

        assertEquals("def", Prefs.getString(Prefs.KEY_ANDROID_ID, "def", app));
        // A null value is refused: the call returns false and the stored default stays.
        assertFalse(Prefs.putStringIfChanged(Prefs.KEY_ANDROID_ID, null, app));
        assertEquals("def", Prefs.getString(Prefs.KEY_ANDROID_ID, "def", app));
        assertTrue(Prefs.putStringIfChanged(Prefs.KEY_ANDROID_ID, "a1", app));
        // Writing the same value again returns false, and only an actual change returns true.
        assertFalse(Prefs.putStringIfChanged(Prefs.KEY_ANDROID_ID, "a1", app));
        assertTrue(Prefs.putStringIfChanged(Prefs.KEY_ANDROID_ID, "b2", app));
        // Values go to the PREFS_NAME preferences file, read here directly to confirm the write.
        assertEquals("b2", app.getSharedPreferences(Prefs.PREFS_NAME, 0).getString(Prefs.KEY_ANDROID_ID, null));
    }

    @Test
    public void permissionCheckerFindsAnyDeniedPermission() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        PermissionChecker checker = new PermissionChecker(app);
        assertFalse(checker.hasMissingPermission(Manifest.permission.CAMERA));
        // Any single denied permission makes the result true, whatever its position in the
        // arguments.
        assertTrue(checker.hasMissingPermission(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO));
        assertTrue(checker.hasMissingPermission(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA));
        // With no permissions passed, nothing is missing.
        assertFalse(checker.hasMissingPermission());
    }
}
