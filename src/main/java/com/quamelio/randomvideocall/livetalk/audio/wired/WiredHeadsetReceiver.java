/*
 * Records from each headset plug broadcast whether a headset is plugged, then runs deviceListener
 * if it is set.
 */
package com.quamelio.randomvideocall.livetalk.audio.wired;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows the (sticky) headset plug broadcast and tells deviceListener of each change.
 */
public class WiredHeadsetReceiver extends BroadcastReceiver {
    public final Context context;
    public Runnable deviceListener;
    public boolean plugged;

    public WiredHeadsetReceiver(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only state 1 counts as plugged; a missing extra reads as 0, unplugged.
        plugged = intent.getIntExtra("state", 0) == 1;
        if (deviceListener != null) {
            deviceListener.run();
        }
    }
}
