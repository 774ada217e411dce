/*
 * Shows the call screen for the session that SessionCallListener last stored, finishing at once
 * when there is none. onCreate fills in the partner name, either from the "partner_name" extra or
 * by looking up the caller's user. It then wires hang up, subscribes showStatus to the session and
 * accepts when the intent marks an incoming call. showStatus turns the session state into a string
 * resource through StatusStrings. onDestroy unsubscribes and hangs up.
 */
package com.quamelio.randomvideocall.livetalk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.quamelio.randomvideocall.livetalk.j.EmptyCallback;
import com.quamelio.randomvideocall.livetalk.j.SessionCallListener;
import com.quamelio.randomvideocall.livetalk.j.StatusStrings;
import com.quamelio.randomvideocall.livetalk.j.UserApi;
import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.QBRTCSession;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The QuickBlox call: the partner's name, the session's status and hang up. "conversation_reason"
 * true means an incoming call, which this screen accepts.
 */
public class ActivityQBVideoCall extends Activity {
    private QBRTCSession session;
    private TextView statusText;
    /**
     * Kept in a field so that observe and unobserve receive the same object.
     */
    private final Runnable showStatus = this::showStatus;

    /**
     * Passes no partner name, so onCreate looks the name up from the caller ID.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityQBVideoCall.class);
        intent.putExtra("conversation_reason", true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityqbvideocall);
        session = SessionCallListener.currentSession;
        // Finishing here leaves session null, and onDestroy checks for that before touching it.
        if (session == null) {
            finish();
            return;
        }
        final TextView partnerText = findViewById(R.id.qb_partner_name);
        statusText = findViewById(R.id.qb_call_status);
        String partnerName = getIntent().getStringExtra("partner_name");
        if (partnerName != null) {
            partnerText.setText(partnerName);
        } else {
            // The name is set only when the lookup answers; an empty result leaves the field as
            // the layout set it.
            UserApi.getUsersByIds(Collections.singletonList(session.getCallerID()), new EmptyCallback<ArrayList<QBUser>>() {
                @Override
                public void onSuccess(ArrayList<QBUser> users, Bundle params) {
                    if (!users.isEmpty()) {
                        partnerText.setText(users.get(0).getFullName());
                    }
                }
            });
        }
        findViewById(R.id.qb_hang_up).setOnClickListener(view -> {
            session.hangUp();
            finish();
        });
        // Observing before accept means any state change that accepting triggers is already seen.
        session.observe(showStatus);
        if (getIntent().getBooleanExtra("conversation_reason", false)) {
            session.accept();
        }
        // Shows the current state at once rather than waiting for the first observed change.
        showStatus();
    }

    private void showStatus() {
        // A state with no mapped string gives null, and the text is cleared instead of passing
        // null to getString.
        Integer text = StatusStrings.getStatusString(session.getState());
        statusText.setText(text == null ? "" : getString(text));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate finished early for lack of a session.
        if (session != null) {
            session.unobserve(showStatus);
            session.hangUp();
        }
    }
}
