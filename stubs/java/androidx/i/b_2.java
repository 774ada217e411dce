// Stand-in for AndroidX's MultiDexApplication: one dex here, so a plain Application.
package androidx.i;

import android.app.Application;

public class b_2 extends Application {
}
