/*
 * Callback that DialogHelper runs when the user presses OK.
 */
package com.quamelio.randomvideocall.livetalk.dialog;

public interface DialogAction {
    void onConfirm();
}
