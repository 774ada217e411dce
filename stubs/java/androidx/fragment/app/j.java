// Stand-in for AndroidX's FragmentManager: hands on to the platform FragmentManager.
package androidx.fragment.app;

import android.app.FragmentManager;

public class j {
    final FragmentManager manager;

    public j(FragmentManager manager) {
        this.manager = manager;
    }

    // beginTransaction()
    public FragmentTransaction a() {
        return new FragmentTransaction(manager.beginTransaction());
    }
}
