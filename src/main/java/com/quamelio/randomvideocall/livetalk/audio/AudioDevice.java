package com.quamelio.randomvideocall.livetalk.audio;

/**
 * The kinds of audio output a call can be routed to.
 */
public enum AudioDevice {
    EARPIECE, SPEAKERPHONE, WIRED_HEADSET, BLUETOOTH_HEADSET
}
