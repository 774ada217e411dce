/*
 * Keeps itself in a static field during onCreate, so getInstance and getAppContext work anywhere
 * once the application exists. It also holds a NetworkMonitor, a UserApi and the current
 * MainActivity and QBSearchPartner screens, and shows plain alerts.
 */
package com.quamelio.randomvideocall.livetalk.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.quamelio.randomvideocall.livetalk.MainActivity;
import com.quamelio.randomvideocall.livetalk.QBSearchPartner;
import com.quamelio.randomvideocall.livetalk.j.NetworkMonitor;
import com.quamelio.randomvideocall.livetalk.j.UserApi;
import com.quamelio.randomvideocall.livetalk.messageservice.ChatApplication;

/**
 * The application named in the manifest; ChatApplication.instance holds the same object.
 */
public class MainApplication extends ChatApplication {
    /**
     * Set in onCreate; before that getInstance returns null and getAppContext throws
     * NullPointerException.
     */
    private static MainApplication app;

    public MainActivity mainActivity;
    public QBSearchPartner searchActivity;

    /**
     * Created in onCreate, so isNetworkAvailable cannot be used before the application is created.
     */
    private NetworkMonitor networkMonitor;
    private final UserApi userApi = new UserApi();

    public static MainApplication getInstance() {
        return app;
    }

    public static Context getAppContext() {
        return app.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        networkMonitor = new NetworkMonitor(this);
    }

    public UserApi getUserApi() {
        return userApi;
    }

    public boolean isNetworkAvailable() {
        return networkMonitor.isNetworkAvailable();
    }

    public void showAlert(Activity activity, String title, String message) {
        // A finishing activity gets no alert.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
