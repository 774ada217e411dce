package com.quamelio.randomvideocall.livetalk.signaling;

import android.content.Context;
import android.preference.PreferenceManager;

import com.github.a.g.a.e_2;
import com.quamelio.randomvideocall.livetalk.config.AppConfig;
import com.quamelio.randomvideocall.livetalk.j.ErrorListener;
import com.quamelio.randomvideocall.livetalk.j.ExceptionListener;

import net.idik.lib.cipher.so.CipherClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.SessionDescription;

/**
 * The link to the signalling relay (AppConfig's rtc info, "host:port"): one JSON object per
 * line. Out: {typ:"login", onam} (answered {typ:"id", uid}), {typ:"call", to}, and
 * {typ, to, ...} for offers, answers, candidates and hang-ups. Everything else the relay sends
 * goes to the listener.
 */
public class ConnectionManager {
    private static ConnectionManager instance;

    /** An ErrorListener or ExceptionListener gets onMessage, on the socket's thread. */
    public volatile Object listener;
    private e_2 session;
    private String name;

    public static synchronized ConnectionManager getInstance() {
        if (instance == null) instance = new ConnectionManager();
        return instance;
    }

    public synchronized e_2 getSession() {
        return session;
    }

    /**
     * Connects under name, unless a connection is still open (then the name is sent again).
     * The session's d turns true once the relay gave an id, stored as int "user_id" in the
     * default preferences.
     */
    public synchronized e_2 connect(String name, Context context) {
        this.name = name == null ? "" : name;
        if (session != null && session.isOpen()) {
            login();
            return session;
        }
        Context app = context.getApplicationContext();
        String rtc = AppConfig.getInstance(app).getRtcInfo();
        String address = rtc == null ? "" : rtc.replaceFirst("^[a-z]+://", "");
        int colon = address.lastIndexOf(':');
        int port = -1;
        try {
            port = Integer.parseInt(address.substring(colon + 1));
        } catch (RuntimeException e) {
            // no port: the session just closes
        }
        final e_2[] made = new e_2[1];
        made[0] = new e_2(colon < 0 ? address : address.substring(0, colon), port, line -> receive(made[0], app, line));
        session = made[0];
        login();
        return session;
    }

    private void receive(e_2 from, Context app, String line) {
        try {
            JSONObject message = new JSONObject(line);
            if ("id".equals(message.getString(CipherClient.typ()))) {
                PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("user_id", message.getInt("uid")).apply();
                from.d = true;
                return;
            }
            Object to = listener;
            if (to instanceof ErrorListener) ((ErrorListener) to).onMessage(message);
            if (to instanceof ExceptionListener) ((ExceptionListener) to).onMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void login() {
        send("login", -1, CipherClient.onam(), name);
    }

    public void callUser(int userId) {
        send("call", userId);
    }

    /** name (the callee's, from rfc) isn't sent: the relay knows both users' names. */
    public void sendOffer(SessionDescription description, JSONObject offer, int userId, Boolean video, String name) {
        send(CipherClient.ofr(), userId, CipherClient.ofr(), offer.toString(), CipherClient.isvid(), video);
    }

    /** The answer's description goes under the ofr key, where the caller reads it. */
    public void sendAnswer(SessionDescription description, JSONObject answer, int userId) {
        send(CipherClient.ans(), userId, CipherClient.ofr(), answer.toString());
    }

    public void sendCandidate(JSONObject candidate, int userId) {
        send(CipherClient.cdate(), userId, CipherClient.cdate(), candidate.toString());
    }

    public void hangUp(int userId) {
        send(CipherClient.rjc(), userId);
    }

    /** Sends {typ: type, to: userId (when not -1), key: value...}. */
    private void send(String type, int userId, Object... pairs) {
        e_2 s = getSession();
        if (s == null) return;
        try {
            JSONObject message = new JSONObject().put(CipherClient.typ(), type);
            if (userId != -1) message.put("to", userId);
            for (int i = 0; i < pairs.length; i += 2) message.put((String) pairs[i], pairs[i + 1]);
            s.send(message.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
