/*
 * Lists the runtime permissions the app checks for: camera and audio recording.
 */
package com.quamelio.randomvideocall.livetalk.j;

import android.Manifest;

public interface Permissions {
    String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };
}
