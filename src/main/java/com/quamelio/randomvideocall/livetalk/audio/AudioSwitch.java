/*
 * Keeps a three-value lifecycle in the int field state: STOPPED after construction, STARTED set by
 * the caller, ACTIVATED by activate(). enumerateDevices rebuilds the device list in priority
 * order, selects the first entry and reroutes through route() while activated. activate saves the
 * AudioManager mode, speaker and mute settings and requests transient focus. stop puts those back,
 * releases the headset managers and passes through STARTED to STOPPED.
 */
package com.quamelio.randomvideocall.livetalk.audio;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import com.quamelio.randomvideocall.livetalk.audio.bluetooth.HeadsetManager;
import com.quamelio.randomvideocall.livetalk.audio.wired.WiredHeadsetReceiver;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Routes call audio through the platform's AudioManager. The caller starts it (registers the two
 * headset receivers, enumerateDevices, state STARTED), then activate() routes audio to the chosen
 * device: bluetooth headset, else wired headset, else earpiece when the device has one, else the
 * speaker. stop() restores the AudioManager and unregisters the receivers.
 */
public class AudioSwitch {

    /**
     * AudioSwitchStateMapping indexes by state - 1, so these values must stay 1, 2 and 3.
     */
    public static final class State {
        public static final int STARTED = 1;
        public static final int ACTIVATED = 2;
        public static final int STOPPED = 3;
    }

    public static class Logger {
        public void log(String tag, String message) {
            Log.d(tag, message);
        }
    }

    /**
     * Receives the whole list and the selected device after each enumeration; the raw List holds
     * AudioDevice values.
     */
    public Function2<List, AudioDevice, Unit> audioDeviceChangeListener;
    public int state = State.STOPPED;
    public final HeadsetManager bluetoothHeadsetManager;
    /**
     * Both listeners rerun enumerateDevices when a headset appears or disappears.
     */
    public final Runnable bluetoothHeadsetListener = () -> enumerateDevices(this);
    public final WiredHeadsetReceiver wiredHeadsetReceiver;
    public final Runnable wiredDeviceListener = () -> enumerateDevices(this);
    public final Logger logger = new Logger();

    private final Context context;
    private final AudioManager audioManager;
    private AudioDevice selectedDevice;
    private AudioFocusRequest focusRequest;
    private int savedMode;
    private boolean savedSpeakerphone;
    private boolean savedMicrophoneMute;

    public AudioSwitch(Context context, byte defaults) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Bluetooth headsets are followed only with the platform's bluetooth permission for this target.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.S
            ? Manifest.permission.BLUETOOTH_CONNECT : Manifest.permission.BLUETOOTH;
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Without the bluetooth service or the granted permission the adapter stays null, and so
        // does bluetoothHeadsetManager; enumerateDevices then never lists a bluetooth headset.
        BluetoothAdapter adapter = bluetoothManager == null
            || context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
            ? null : bluetoothManager.getAdapter();
        bluetoothHeadsetManager = adapter == null ? null : new HeadsetManager(context, adapter);
        wiredHeadsetReceiver = new WiredHeadsetReceiver(context);
    }

    public void setMicrophoneMute(boolean mute) {
        audioManager.setMicrophoneMute(mute);
    }

    /** Lists the devices present now, picks one, tells the listener and reroutes if active. */
    public static void enumerateDevices(AudioSwitch audioSwitch) {
        // Adding in this order sets the priority. For example, a wired headset on a phone with
        // telephony and no bluetooth gives [WIRED_HEADSET, EARPIECE, SPEAKERPHONE], and
        // WIRED_HEADSET is selected.
        List<AudioDevice> devices = new ArrayList<>();
        if (audioSwitch.bluetoothHeadsetManager != null && audioSwitch.bluetoothHeadsetManager.connected) {
            devices.add(AudioDevice.BLUETOOTH_HEADSET);
        }
        if (audioSwitch.wiredHeadsetReceiver.plugged) {
            devices.add(AudioDevice.WIRED_HEADSET);
        }
        // Having telephony is taken to mean having an earpiece; without it the list falls to the
        // speaker.
        if (audioSwitch.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            devices.add(AudioDevice.EARPIECE);
        }
        // The speaker is added unconditionally, so get(0) always finds an entry.
        devices.add(AudioDevice.SPEAKERPHONE);
        audioSwitch.selectedDevice = devices.get(0);
        audioSwitch.logger.log("AudioSwitch", "Available " + devices + ", selected " + audioSwitch.selectedDevice);
        // Before activation the choice is only stored; activate applies it later through route().
        if (audioSwitch.state == State.ACTIVATED) {
            audioSwitch.route();
        }
        // Called after rerouting, so the listener hears of a device that is already in use.
        if (audioSwitch.audioDeviceChangeListener != null) {
            audioSwitch.audioDeviceChangeListener.invoke(devices, audioSwitch.selectedDevice);
        }
    }

    public void activate() {
        // From STOPPED or ACTIVATED this logs and returns, so a second call cannot overwrite the
        // saved settings with in-call values.
        if (state != State.STARTED) {
            logger.log("AudioSwitch", "activate() needs the started state, state is " + state);
            return;
        }
        // Saved before anything changes so that stop can put them back.
        savedMode = audioManager.getMode();
        savedSpeakerphone = audioManager.isSpeakerphoneOn();
        savedMicrophoneMute = audioManager.isMicrophoneMute();
        // Kept in a field because abandonAudioFocusRequest in stop needs this same request.
        focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            .setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build())
            .build();
        audioManager.requestAudioFocus(focusRequest);
        // Communication mode is set before routing applies the speaker and SCO settings.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        state = State.ACTIVATED;
        route();
    }

    private void route() {
        // Only SPEAKERPHONE turns the speaker on; earpiece and wired headset both get speaker off
        // and SCO off.
        boolean bluetooth = selectedDevice == AudioDevice.BLUETOOTH_HEADSET;
        audioManager.setSpeakerphoneOn(selectedDevice == AudioDevice.SPEAKERPHONE);
        audioManager.setBluetoothScoOn(bluetooth);
        if (bluetooth) {
            audioManager.startBluetoothSco();
        } else {
            audioManager.stopBluetoothSco();
        }
    }

    public void stop() {
        // Undoes activate: SCO off, then speaker, mute and mode restored, then focus abandoned.
        // Dropping to STARTED lets the next block run too, so stop from ACTIVATED ends at STOPPED.
        if (state == State.ACTIVATED) {
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
            audioManager.setSpeakerphoneOn(savedSpeakerphone);
            audioManager.setMicrophoneMute(savedMicrophoneMute);
            audioManager.setMode(savedMode);
            audioManager.abandonAudioFocusRequest(focusRequest);
            state = State.STARTED;
        }
        // From STOPPED nothing runs, so repeated stop calls do nothing.
        if (state == State.STARTED) {
            if (bluetoothHeadsetManager != null) {
                bluetoothHeadsetManager.stop();
            }
            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered, which is caught so stop still reaches STOPPED.
            try {
                context.unregisterReceiver(wiredHeadsetReceiver);
            } catch (IllegalArgumentException e) {
                // never registered
            }
            state = State.STOPPED;
        }
    }
}
