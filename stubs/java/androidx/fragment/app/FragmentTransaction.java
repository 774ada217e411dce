// Stand-in for AndroidX's FragmentTransaction: hands on to the platform transaction.
package androidx.fragment.app;

public class FragmentTransaction {
    private final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    // add(containerViewId, fragment, tag)
    public FragmentTransaction a(int containerViewId, d_2 fragment, String tag) {
        transaction.add(containerViewId, fragment, tag);
        return this;
    }

    // commit()
    public int c() {
        return transaction.commit();
    }
}
