/*
 * Application subclass that, on start, stores the user's saved name, gender and country and a
 * persistent device id in static fields. It also installs the emoji provider and shows a toast
 * when offline. startMessageService launches Messages_Service only when that service's shared
 * static MQTT client is missing or disconnected. Messages_Service.publish reaches this method
 * through the static instance field whenever a send cannot go out.
 */
package com.quamelio.randomvideocall.livetalk.messageservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;

public class ChatApplication extends androidx.multidex.MultiDexApplication {

    /**
     * Assigned in onCreate; static callers such as Messages_Service.publish reach the application
     * through it.
     */
    public static ChatApplication instance;
    public static String gender;
    public static String userName;
    public static String country;
    public static String uniqueId;

    public void startMessageService() {
        try {
            // A null client or a dropped connection triggers a new start, whose onStartCommand
            // runs connect on a worker thread; a connected client means nothing is started.
            if (Messages_Service.client == null || !Messages_Service.client.isConnected()) {
                Intent profileStartIntent = new Intent(this, Messages_Service.class);
                profileStartIntent.putExtra("online", true);
                this.startService(profileStartIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        try {
            com.vanniktech.emoji.EmojiManager.install(new com.vanniktech.emoji.b.b_2());
        }catch (Exception ex){
            ex.printStackTrace();
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Messages_Service.connect reads and stores the same UNIQUE_ID key, so both use one id. On
        // first run the id falls back to ANDROID_ID and is persisted.
        uniqueId = sharedPreferences.getString("UNIQUE_ID", null);
        if (uniqueId == null) {
            uniqueId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("UNIQUE_ID", uniqueId);
            editor.commit();
        }

        userName = AppUtils.getString(getApplicationContext(), "nm", "");
        // Gender defaults to "1" when nothing has been saved.
        gender = AppUtils.getString(getApplicationContext(), "gndr", "1");
        country = AppUtils.getString(getApplicationContext(), "ctr", "");

        Context context = getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        boolean netconnected = ni != null && ni.isConnected();
        if (!netconnected)
            AppUtils.showToast(context, "Please check your internet connection.");
    }
}
