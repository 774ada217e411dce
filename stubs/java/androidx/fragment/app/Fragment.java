// Stand-in for AndroidX's Fragment: the platform DialogFragment, so that the DialogFragment stand-in can build on it.
package androidx.fragment.app;

public class Fragment extends android.app.DialogFragment {
}
