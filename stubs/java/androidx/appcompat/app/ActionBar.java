// Stand-in for AndroidX's ActionBar: hands on to the platform action bar.
package androidx.appcompat.app;

public class ActionBar {
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    // setDisplayHomeAsUpEnabled
    public void b(boolean enabled) {
        bar.setDisplayHomeAsUpEnabled(enabled);
    }

    // setHomeButtonEnabled
    public void a(boolean enabled) {
        bar.setHomeButtonEnabled(enabled);
    }

    // setTitle
    public void a(CharSequence title) {
        bar.setTitle(title);
    }

    // setSubtitle
    public void b(CharSequence subtitle) {
        bar.setSubtitle(subtitle);
    }
}
