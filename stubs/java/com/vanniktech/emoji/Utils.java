// Stand-in for the emoji library's Utils.
package com.vanniktech.emoji;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.EditText;

public final class Utils {
    public static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }

    // True when the field's keyboard would open full-screen (extract mode), as in landscape.
    public static boolean shouldOverrideRegularCondition(Context context, EditText editText) {
        return editText != null
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
