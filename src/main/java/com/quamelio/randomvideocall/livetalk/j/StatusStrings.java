package com.quamelio.randomvideocall.livetalk.j;

import android.util.SparseArray;

import com.quamelio.randomvideocall.livetalk.R;
import com.quickblox.videochat.webrtc.x;

public final class StatusStrings {
    // Keyed by connection state value minus one
    private static final SparseArray<Integer> STATUS_STRINGS = new SparseArray();


    /**
     * Subtracts one to match the stored keys, so pass the raw state value. E.g. state 3 looks up
     * key 2. Unmapped codes return null.
     */
    public static Integer getStatusString(int code) {
		return STATUS_STRINGS.get(code-1);
	}

    static {
        STATUS_STRINGS.put(x.c_2.d-1, R.string.opponent_pending);
        STATUS_STRINGS.put(x.c_2.e-1, R.string.text_status_connect);
        STATUS_STRINGS.put(x.c_2.f-1, R.string.text_status_checking);
        STATUS_STRINGS.put(x.c_2.g-1, R.string.text_status_connected);
        STATUS_STRINGS.put(x.c_2.h-1, R.string.text_status_disconnected);
        STATUS_STRINGS.put(x.c_2.i-1, R.string.opponent_closed);
        // Two states share the disconnected text, and two share the no-answer text.
        STATUS_STRINGS.put(x.c_2.j-1, R.string.text_status_disconnected);
        STATUS_STRINGS.put(x.c_2.k-1, R.string.text_status_no_answer);
        STATUS_STRINGS.put(x.c_2.l-1, R.string.text_status_no_answer);
        STATUS_STRINGS.put(x.c_2.m-1, R.string.text_status_rejected);
        STATUS_STRINGS.put(x.c_2.n-1, R.string.text_status_hang_up);
    }
}
