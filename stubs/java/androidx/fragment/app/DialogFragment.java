// Stand-in for AndroidX's DialogFragment: the Fragment stand-in (a platform DialogFragment), shown through the FragmentManager stand-in.
package androidx.fragment.app;

public class DialogFragment extends Fragment {
    public void show(FragmentManager manager, String tag) {
        show(manager.manager, tag);
    }
}
