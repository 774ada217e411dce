/*
 * Shows and hides one progress dialog through a static field of AdControllerConfig. show() closes
 * whatever dialog is tracked before opening a new one, so one field holds it. The package-level
 * open and close helpers are also used by AdDelayController for its own dialog.
 */
package com.quamelio.randomvideocall.livetalk.ads;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The loading dialog shown while a screen waits for the network.
 */
public final class AdController {

    public static final class AdControllerConfig {
        /**
         * Static, so dismiss() from any screen closes a dialog that another config instance
         * opened.
         */
        private static ProgressDialog dialog;

        private final Activity activity;

        /**
         * Given to setCancelable, so false stops back presses from closing the dialog.
         */
        public boolean cancelable = true;

        /** With false, show() shows nothing. */
        public boolean enabled = true;

        public AdControllerConfig(Activity activity) {
            this.activity = activity;
        }

        public void show() {
            if (enabled) {
                dismiss();
                dialog = open(activity, "Please wait…", cancelable);
            }
        }

        /** Hides whichever loading dialog is showing. */
        public static void dismiss() {
            dialog = close(dialog);
        }
    }

    static ProgressDialog open(Activity activity, String message, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    /**
     * Returns null so a caller clears its field in the same assignment; a dialog that is not
     * showing is left alone.
     */
    static ProgressDialog close(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        return null;
    }
}
