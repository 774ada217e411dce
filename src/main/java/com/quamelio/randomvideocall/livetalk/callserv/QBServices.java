/*
 * Started service that runs one chat login per start command and stops that start ID once the
 * login answers. The user and the pending intent arrive as extras. On success it registers
 * SessionCallListener with QBRTCClient and restarts PingManager, whose listener logs the same user
 * in again. reply sends the result, then calls stopSelf(startId).
 */
package com.quamelio.randomvideocall.livetalk.callserv;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.quamelio.randomvideocall.livetalk.j.EmptyCallback;
import com.quamelio.randomvideocall.livetalk.j.PingManager;
import com.quamelio.randomvideocall.livetalk.j.SessionCallListener;
import com.quickblox.chat.QBChatService;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.QBRTCClient;

/**
 * Logs a QuickBlox user in to chat and answers through the caller's pending result with code
 * 1002 and the boolean "login_result". On success incoming calls go to SessionCallListener, and
 * the chat is pinged; a failed ping logs in again.
 */
public class QBServices extends Service {
    public static final String EXTRA_USER = "user";
    public static final String EXTRA_PENDING_RESULT = "pending_result";

    public static void start(Context context, QBUser user, PendingIntent pendingIntent) {
        Intent intent = new Intent(context, QBServices.class);
        intent.putExtra(EXTRA_USER, user);
        intent.putExtra(EXTRA_PENDING_RESULT, pendingIntent);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With a null intent both values are null; the login is still attempted with a null user,
        // and reply sends nothing.
        final QBUser user = intent == null ? null : (QBUser) intent.getSerializableExtra(EXTRA_USER);
        final PendingIntent result = intent == null ? null : intent.getParcelableExtra(EXTRA_PENDING_RESULT);
        QBChatService.getInstance().login(user, new EmptyCallback<Void>() {
            @Override
            public void onSuccess(Void ok, android.os.Bundle params) {
                Context app = getApplicationContext();
                QBRTCClient.getInstance(app).addSessionCallbacksListener(SessionCallListener.getInstance(app));
                // Stop then start restarts pinging on each successful login.
                PingManager.stop();
                PingManager.start(app);
                // The re-login uses an EmptyCallback, so nobody hears whether it worked.
                PingManager.setListener(() -> QBChatService.getInstance().login(user, new EmptyCallback<Void>()));
                reply(result, true, null, startId);
            }

            @Override
            public void onError(QBResponseException error) {
                reply(result, false, error.getMessage(), startId);
            }
        });
        // If the process is killed the service is not recreated until something starts it again.
        return START_NOT_STICKY;
    }

    private void reply(PendingIntent result, boolean success, String error, int startId) {
        if (result != null) {
            // The error message is null on success.
            Intent data = new Intent().putExtra("login_result", success).putExtra("login_error_message", error);
            try {
                // Code 1002 marks this as the login reply for whoever receives the pending intent.
                result.send(this, 1002, data);
            } catch (PendingIntent.CanceledException e) {
                // A canceled pending intent is only logged; the service still stops below.
                e.printStackTrace();
            }
        }
        // stopSelf(startId) stops only if no newer start command is pending, so overlapping logins
        // each get their answer.
        stopSelf(startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
