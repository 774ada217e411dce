// Stand-in for the emoji library's EmojiResultReceiver: told by the keyboard once showSoftInput is
// done, it hands the result on to its receiver (the popup waiting to open).
package com.vanniktech.emoji;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

public final class EmojiResultReceiver extends ResultReceiver {
    public Receiver receiver;

    EmojiResultReceiver() {
        super(new Handler(Looper.getMainLooper()));
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (receiver != null) {
            receiver.onReceiveResult(resultCode, resultData);
        }
    }

    public interface Receiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }
}
