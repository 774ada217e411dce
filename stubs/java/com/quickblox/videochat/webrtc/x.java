// Stand-in for QuickBlox's RTC constants: session state codes (c_2) and conference types (a_2).
package com.quickblox.videochat.webrtc;

public final class x {
    public static final class c_2 {
        public static final int d = 1; // offered, waiting for the opponent
        public static final int e = 2; // connecting
        public static final int f = 3; // checking
        public static final int g = 4; // connected
        public static final int h = 5; // disconnected
        public static final int i = 6; // closed
        public static final int j = 7; // disconnected, timed out
        public static final int k = 8; // no answer: no opponent logged in to chat
        public static final int l = 9; // no answer in time
        public static final int m = 10; // rejected
        public static final int n = 11; // hung up
    }

    public enum a_2 {
        QB_CONFERENCE_TYPE_VIDEO
    }
}
