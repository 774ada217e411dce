package com.quamelio.randomvideocall.livetalk.audio;

/**
 * Maps AudioSwitch.state (index state - 1) to the case of the start switch: 1 only when STOPPED.
 */
public final class AudioSwitchStateMapping {
    public static final int[] stateMapping = {2, 3, 1};
}
