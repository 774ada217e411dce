// Stand-in for QuickBlox's QBRTCTypes: connection states (QBRTCConnectionState) and conference types (QBConferenceType).
package com.quickblox.videochat.webrtc;

public final class QBRTCTypes {
    /** A session's state code is its state's ordinal(); the order keeps the codes 1 to 11. */
    public enum QBRTCConnectionState {
        QB_RTC_CONNECTION_UNKNOWN, // 0, never a session's state
        QB_RTC_CONNECTION_PENDING, // 1, offered, waiting for the opponent
        QB_RTC_CONNECTION_CONNECTING, // 2, connecting
        QB_RTC_CONNECTION_CHECKING, // 3, checking
        QB_RTC_CONNECTION_CONNECTED, // 4, connected
        QB_RTC_CONNECTION_DISCONNECTED, // 5, disconnected
        QB_RTC_CONNECTION_CLOSED, // 6, closed
        QB_RTC_CONNECTION_DISCONNECT_TIMEOUT, // 7, disconnected, timed out
        QB_RTC_CONNECTION_NOT_ANSWER, // 8, no answer: no opponent logged in to chat
        QB_RTC_CONNECTION_NOT_OFFER, // 9, no answer in time
        QB_RTC_CONNECTION_REJECT, // 10, rejected
        QB_RTC_CONNECTION_HANG_UP // 11, hung up
    }

    public enum QBConferenceType {
        QB_CONFERENCE_TYPE_VIDEO
    }
}
