// Stand-in for QuickBlox's device helper, under the shrunken name the app calls (its public name is not certain): the device id is ANDROID_ID.
package com.quickblox.core.b;

import android.content.Context;
import android.provider.Settings;

public final class k {
    public static String a(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
