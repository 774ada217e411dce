/*
 * Builder whose public fields are set before show(). Each show() call builds a new AlertDialog
 * from the current fields, shows it and returns it.
 */
package com.quamelio.randomvideocall.livetalk.dialog;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * A titled message with an icon; OK runs the action, Cancel closes.
 */
public final class DialogHelper {

    public static final class DialogBuilder {
        private final Activity activity;

        public String title;
        public String message;
        public boolean cancelable;
        /**
         * With the default 0, setIcon shows no icon.
         */
        public int iconRes;
        public DialogAction action;

        public DialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public AlertDialog show() {
            return new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setIcon(iconRes)
                    .setCancelable(cancelable)
                    .setPositiveButton("OK", (dialog, which) -> {
                        // action is read at click time, so setting it after show() still takes
                        // effect; Cancel only closes the dialog.
                        if (action != null) {
                            action.onConfirm();
                        }
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
        }
    }
}
