package com.quamelio.randomvideocall.livetalk.config;

import android.content.Context;
import android.content.SharedPreferences;

import net.idik.lib.cipher.so.CipherClient;

/**
 * The remote config FirstSplashScreen fetches, kept in a private preferences file so later
 * screens and the message service read it back.
 */
public final class AppConfig {
    public final SharedPreferences prefs;

    private AppConfig(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    /** A view of the application's config file; Android keeps the file itself cached. */
    public static AppConfig getInstance(Context context) {
        return new AppConfig(context);
    }

    private void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void setFlag(boolean registered) {
        prefs.edit().putBoolean("flag", registered).apply();
    }

    /** The config's flag: true sends the age screen to the QuickBlox sign-in. */
    public boolean isUserRegistered() {
        return prefs.getBoolean("flag", false);
    }

    public boolean hasViolation() {
        return prefs.getBoolean("violation", false);
    }

    public void setChatInfo(String value) {
        put("chat_info", value);
    }

    /** The chat (MQTT) server, like "tcp://host". */
    public String getServerAddress() {
        return prefs.getString("chat_info", "");
    }

    public void setRtcInfo(String value) {
        put("rtc_info", value);
    }

    /** The signalling relay, "host:port". */
    public String getRtcInfo() {
        return prefs.getString("rtc_info", "");
    }

    public void setQbAppId(String value) {
        put(CipherClient.key_appid(), value);
    }

    public void setQbAuthorizationKey(String value) {
        put(CipherClient.key_auth_key(), value);
    }

    public void setQbAuthorizationSecret(String value) {
        put(CipherClient.key_auth_secret(), value);
    }

    public void setQbAccountKey(String value) {
        put(CipherClient.key_acck(), value);
    }

    public void setFirstUpInfo(String value) {
        put("up_info_0", value);
    }

    public void setSecondUpInfo(String value) {
        put("up_info_1", value);
    }

    public void setThirdUpInfo(String value) {
        put("up_info_2", value);
    }

    /** Base of the own servers' partner search and call report. */
    public String getBaseUrl() {
        return prefs.getString("up_info_0", "");
    }

    /** Base of the QuickBlox and text chat partner searches. */
    public String getEncodedUrl() {
        return prefs.getString("up_info_1", "");
    }

    /** Base of the chat report. */
    public String getServerUrl() {
        return prefs.getString("up_info_2", "");
    }
}
