// Stand-in for AndroidX's MultiDexApplication: one dex here, so a plain Application.
package androidx.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
