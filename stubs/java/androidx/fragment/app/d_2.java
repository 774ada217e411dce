// Stand-in for AndroidX's DialogFragment (the fragment base here): the platform DialogFragment.
package androidx.fragment.app;

import android.app.DialogFragment;

public class d_2 extends DialogFragment {
    public void show(j manager, String tag) {
        show(manager.manager, tag);
    }
}
