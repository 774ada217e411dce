package com.quamelio.randomvideocall.livetalk.ads;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The loading dialog shown while a screen waits for the network.
 */
public final class AdController {

    public static final class AdControllerConfig {
        private static ProgressDialog dialog;

        private final Activity activity;

        public boolean cancelable = true;

        /** With false, show() shows nothing. */
        public boolean enabled = true;

        public AdControllerConfig(Activity activity) {
            this.activity = activity;
        }

        public void show() {
            if (!enabled) {
                return;
            }
            dismiss();
            dialog = new ProgressDialog(activity);
            dialog.setMessage("Please wait…");
            dialog.setCancelable(cancelable);
            dialog.show();
        }

        /** Hides whichever loading dialog is showing. */
        public static void dismiss() {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
        }
    }
}
