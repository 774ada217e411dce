package com.quamelio.randomvideocall.livetalk.ads;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The wait dialog shown for the short delay before an interstitial.
 */
public final class AdDelayController {

    public static final class AdDelayTask {
        private static ProgressDialog dialog;

        private final Activity activity;

        public boolean cancelable = true;

        public AdDelayTask(Activity activity) {
            this.activity = activity;
        }

        public void show() {
            dismiss();
            dialog = AdController.open(activity, "Loading ad…", cancelable);
        }

        /** Hides whichever wait dialog is showing. */
        public static void dismiss() {
            dialog = AdController.close(dialog);
        }
    }
}
