/*
 * Checks runtime permissions against the context it was built with.
 */
package com.quamelio.randomvideocall.livetalk.j;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionChecker {
    private final Context context;


    public PermissionChecker(Context val) {
        context = val;
    }

    /**
     * Returns true at the first denied permission; with no arguments the loop never runs and the
     * result is false.
     */
    public final boolean hasMissingPermission(String... permissions) {
        for (String permission : permissions) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                return true;
            }
        }

        return false;
    }
}
