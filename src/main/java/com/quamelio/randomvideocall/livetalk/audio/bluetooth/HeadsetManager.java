/*
 * Keeps one boolean, connected, fed by two sources: the headset profile proxy connecting or
 * disconnecting, and connection-state broadcasts. Each update runs headsetListener when it is set.
 * stop unregisters the receiver, closes the proxy and clears connected without notifying.
 */
package com.quamelio.randomvideocall.livetalk.audio.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows whether a bluetooth headset is connected (headset profile proxy and connection-state
 * broadcasts) and tells headsetListener of each change.
 */
public class HeadsetManager extends BroadcastReceiver implements BluetoothProfile.ServiceListener {
    public final Context context;
    public final BluetoothAdapter bluetoothAdapter;
    /**
     * Null until the owner sets it; changed() then does nothing.
     */
    public Runnable headsetListener;
    public boolean connected;
    /**
     * Kept so stop can hand the proxy back to closeProfileProxy.
     */
    private BluetoothHeadset headset;

    public HeadsetManager(Context context, BluetoothAdapter bluetoothAdapter) {
        this.context = context;
        this.bluetoothAdapter = bluetoothAdapter;
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        // The cast throws ClassCastException if the proxy is for a profile other than the headset
        // one.
        headset = (BluetoothHeadset) proxy;
        // getConnectedDevices throws SecurityException without the bluetooth permission, which
        // counts as no headset.
        try {
            connected = !headset.getConnectedDevices().isEmpty();
        } catch (SecurityException e) {
            connected = false;
        }
        changed();
    }

    @Override
    public void onServiceDisconnected(int profile) {
        headset = null;
        connected = false;
        changed();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
            // A missing state extra reads as disconnected; every state but STATE_CONNECTED,
            // connecting included, counts as not connected.
            connected = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED)
                == BluetoothProfile.STATE_CONNECTED;
            changed();
        }
    }

    /** Unregisters the receiver and closes the headset proxy. */
    public void stop() {
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            // never registered
        }
        if (headset != null) {
            bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
            headset = null;
        }
        // No changed() call here, so headsetListener is not told about the stop.
        connected = false;
    }

    private void changed() {
        if (headsetListener != null) {
            headsetListener.run();
        }
    }
}
