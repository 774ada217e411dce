/*
 * Static helpers used by the messaging code. They read and write strings in the app's default
 * SharedPreferences, check connectivity, test whether the message service component has been
 * disabled, show a centred long toast, and turn a millisecond epoch string into a relative-age
 * label. The methods keep no state and don't depend on each other. Both formatting methods catch
 * any exception, such as a non-numeric input, and return an empty string.
 */
package com.quamelio.randomvideocall.livetalk.messageservice;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.quamelio.randomvideocall.livetalk.application.MainApplication;

public final class AppUtils {

    /**
     * commit() writes synchronously and blocks the calling thread until the value is stored; its
     * boolean result is ignored.
     */
    public static void saveString(Context context, String key_value, String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key_value, value);
        editor.commit();
    }

    /**
     * Shows the alert through MainApplication before returning false, so callers only need to
     * branch on the result.
     */
    public static boolean checkInternet(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        boolean netconnected = ni != null && ni.isConnected();
        if (!netconnected)
            MainApplication.getInstance().showAlert(activity, "Internet Requires!", "Internet requires to get connected..");
        return netconnected;
    }

    public static String getString(Context context, String key_value, String default_value) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        return sharedPreferences.getString(key_value, default_value);

    }

    /** False only when the message service component has been disabled. */
    public static boolean isServiceEnabled(Context context) {
        return context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, Messages_Service.class))
                != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    public static void showToast(Context context, String string) {
        Toast toast = Toast.makeText(context, string, Toast.LENGTH_LONG);
        // getView() can return null for text toasts on newer platform versions, and centring is
        // then skipped.
        TextView v = toast.getView() == null ? null : (TextView) toast.getView().findViewById(android.R.id.message);
        if (v != null) v.setGravity(Gravity.CENTER);
        toast.show();
    }

    /**
     * Buckets the elapsed time into whole days, counting a month as 30 days and a year as 365,
     * with integer division that truncates. For example, 45 days gives 45/30 = 1, so "1 month
     * ago"; 400 days gives 400/365 = 1, so "1 year ago"; 12 days gives "12 days ago".
     */
    public static String formatDate(String timestampfrom) {
        try {
            long timestamp = System.currentTimeMillis() - Long.parseLong(timestampfrom);
            // A negative difference means the timestamp lies in the future, for example through
            // clock skew, and it is treated as today.
            if (timestamp < 0) return "Today";

            if (timestamp < DateUtils.DAY_IN_MILLIS) {
                return "Today";
            }

            if (timestamp < 2 * DateUtils.DAY_IN_MILLIS) {
                return "Yesterday";
            }

            timestamp = timestamp / DateUtils.DAY_IN_MILLIS;

            if (timestamp < 30) {
                return timestamp + " days ago";
            }

            if (timestamp < 365) {
                timestamp = timestamp / 30;
                if (timestamp == 1)
                    return timestamp + " month ago";
                else
                    return timestamp + " months ago";
            }

            timestamp = timestamp / 365;
            if (timestamp == 1)
                return timestamp + " year ago";
            else
                return timestamp + " years ago";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Produces compact ages by threshold: 30,500 ms gives "30s", 75 s gives "1m", 49 minutes gives
     * "49m", anything from 50 to 89 minutes gives "1h", 5 h 10 min gives "5h", 36 h gives "1d",
     * and 10 days gives "10d". The day count keeps growing with no month or year unit.
     */
    public static String formatShortTime(String timestampfrom) {
        try {
            long timestamp = System.currentTimeMillis() - Long.parseLong(timestampfrom);
            if (timestamp < 0) return "0s";

            if (timestamp < DateUtils.MINUTE_IN_MILLIS)
                return timestamp / DateUtils.SECOND_IN_MILLIS + "s";

            if (timestamp < 2 * DateUtils.MINUTE_IN_MILLIS)
                return "1m";

            if (timestamp < 50 * DateUtils.MINUTE_IN_MILLIS)
                return timestamp / DateUtils.MINUTE_IN_MILLIS + "m";

            // From 50 minutes on, the result is rounded up to "1h" rather than shown in minutes.
            if (timestamp < 90 * DateUtils.MINUTE_IN_MILLIS)
                return "1h";

            if (timestamp < DateUtils.DAY_IN_MILLIS)
                return timestamp / DateUtils.HOUR_IN_MILLIS + "h";


            if (timestamp < 2 * DateUtils.DAY_IN_MILLIS) {
                return "1d";
            }

            timestamp = timestamp / DateUtils.DAY_IN_MILLIS;

            return timestamp + "d";

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
