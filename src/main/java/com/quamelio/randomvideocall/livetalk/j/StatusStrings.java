/*
 * Maps QuickBlox connection states to the string resources that describe them; the static block
 * fills the table once, when the class loads.
 */
package com.quamelio.randomvideocall.livetalk.j;

import android.util.SparseArray;

import com.quamelio.randomvideocall.livetalk.R;
import com.quickblox.videochat.webrtc.QBRTCTypes.QBRTCConnectionState;

public final class StatusStrings {
    // Keyed by connection state value minus one
    private static final SparseArray<Integer> STATUS_STRINGS = new SparseArray();


    /**
     * Subtracting one matches the stored ordinal-minus-one keys, so a code equal to a state's
     * ordinal finds that state: code 3 looks up key 2, the entry of the state with ordinal 3. A
     * code with no entry returns null, which throws if unboxed to int.
     */
    public static Integer getStatusString(int code) {
		return STATUS_STRINGS.get(code-1);
	}

    static {
        // Two pairs share text: DISCONNECTED and DISCONNECT_TIMEOUT, and NOT_ANSWER and NOT_OFFER.
        STATUS_STRINGS.put(QBRTCConnectionState.QB_RTC_CONNECTION_PENDING.ordinal()-1, R.string.opponent_pending);
        STATUS_STRINGS.put(QBRTCConnectionState.QB_RTC_CONNECTION_CONNECTING.ordinal()-1, R.string.text_status_connect);
        STATUS_STRINGS.put(QBRTCConnectionState.QB_RTC_CONNECTION_CHECKING.ordinal()-1, R.string.text_status_checking);
        STATUS_STRINGS.put(QBRTCConnectionState.QB_RTC_CONNECTION_CONNECTED.ordinal()-1, R.string.text_status_connected);
        STATUS_STRINGS.put(QBRTCConnectionState.QB_RTC_CONNECTION_DISCONNECTED.ordinal()-1, R.string.text_status_disconnected);
        STATUS_STRINGS.put(QBRTCConnectionState.QB_RTC_CONNECTION_CLOSED.ordinal()-1, R.string.opponent_closed);
        STATUS_STRINGS.put(QBRTCConnectionState.QB_RTC_CONNECTION_DISCONNECT_TIMEOUT.ordinal()-1, R.string.text_status_disconnected);
        STATUS_STRINGS.put(QBRTCConnectionState.QB_RTC_CONNECTION_NOT_ANSWER.ordinal()-1, R.string.text_status_no_answer);
        STATUS_STRINGS.put(QBRTCConnectionState.QB_RTC_CONNECTION_NOT_OFFER.ordinal()-1, R.string.text_status_no_answer);
        STATUS_STRINGS.put(QBRTCConnectionState.QB_RTC_CONNECTION_REJECT.ordinal()-1, R.string.text_status_rejected);
        STATUS_STRINGS.put(QBRTCConnectionState.QB_RTC_CONNECTION_HANG_UP.ordinal()-1, R.string.text_status_hang_up);
    }
}
