// Stand-in for Dexter's Dexter: checks permissions with the platform, asks the activity for missing ones and reports.
package com.karumi.dexter;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.ArrayList;
import java.util.List;

public class Dexter {
    private static final int REQUEST_CODE = 42;

    private final Activity activity;
    private String[] permissions = new String[0];
    private MultiplePermissionsListener listener;

    private Dexter(Activity activity) {
        this.activity = activity;
    }

    public static Dexter withActivity(Activity activity) {
        return new Dexter(activity);
    }

    public Dexter withPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public Dexter withListener(MultiplePermissionsListener listener) {
        this.listener = listener;
        return this;
    }

    public void check() {
        List<String> denied = denied();
        if (denied.isEmpty()) {
            listener.onPermissionsChecked(new MultiplePermissionsReport(denied));
            return;
        }
        List<PermissionRequest> rationale = new ArrayList<>();
        for (String permission : denied) {
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                // Each entry names no permission, unlike Dexter's PermissionRequest, which carries
                // the name of the permission it asks for.
                rationale.add(new PermissionRequest());
            }
        }
        if (rationale.isEmpty()) {
            request();
        } else {
            listener.onPermissionRationaleShouldBeShown(rationale, this::request);
        }
    }

    private List<String> denied() {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    // The platform's dialog pauses the activity; the answer is read when it resumes.
    private void request() {
        Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private boolean paused;

            @Override
            public void onActivityPaused(Activity a) {
                paused |= a == activity;
            }

            @Override
            public void onActivityResumed(Activity a) {
                if (a != activity) {
                    return;
                }
                List<String> denied = denied();
                if (paused || denied.isEmpty()) {
                    application.unregisterActivityLifecycleCallbacks(this);
                    // The report keeps only the denied names, so unlike Dexter's report it cannot
                    // tell granted responses or permanent denial apart.
                    listener.onPermissionsChecked(new MultiplePermissionsReport(denied));
                }
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == activity) {
                    application.unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle state) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle state) {
            }
        });
        // The request goes through the caller's own activity and is read back on resume, where
        // Dexter asks from an activity of its own.
        activity.requestPermissions(permissions, REQUEST_CODE);
    }
}
