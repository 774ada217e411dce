/*
 * Base activity that, on creation, gets the application's UserApi, the SessionStore singleton and
 * a new StoreHelper, and fills the action bar from the stored room name and the signed-in user.
 */
package com.quamelio.randomvideocall.livetalk;

import android.os.Bundle;

import com.quamelio.randomvideocall.livetalk.application.MainApplication;
import com.quamelio.randomvideocall.livetalk.core.helper.StoreHelper;
import com.quamelio.randomvideocall.livetalk.core.prefs.SessionStore;
import com.quamelio.randomvideocall.livetalk.core.ui.activity.CoreActivity;
import com.quamelio.randomvideocall.livetalk.j.UserApi;

public abstract class BaseActivity extends CoreActivity {

    protected UserApi appSettings;
    protected StoreHelper storeHelper;
    SessionStore sessionStore;

    /**
     * A missing room name gives an empty title and a missing user an empty name; without an action
     * bar only the title is set, not the subtitle.
     */
    public final void updateSubtitle() {
        Object roomName = sessionStore.preferences.getAll().get("current_room_name");
        String title = (String) (roomName == null ? "" : roomName);
        String userName = sessionStore.getCurrentUser() != null ? sessionStore.getCurrentUser().getFullName() : "";
        setActionBarTitle(title);
        String subtitle = String.format(getString(R.string.subtitle_text_logged_in_as), userName);
        if (actionBar != null) {
            actionBar.setSubtitle(subtitle);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Subclasses must call this before touching sessionStore, which stays null until then.
        super.onCreate(savedInstanceState);
        this.appSettings = MainApplication.getInstance().getUserApi();
        this.sessionStore = SessionStore.getInstance();
        this.storeHelper = new StoreHelper();
    }
}
