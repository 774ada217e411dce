/*
 * Puts the given fragment, under the given tag, in the fragment_container view in place of the
 * current one; commit schedules this rather than running it at once.
 */
package com.quamelio.randomvideocall.livetalk.j;

import com.quamelio.randomvideocall.livetalk.R;

public final class FragmentUtils {
    public static void replaceFragment(androidx.fragment.app.FragmentManager fragmentManager ,
                                       androidx.fragment.app.Fragment fragment, String tag) {
        fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment, tag).commit();
    }
}
