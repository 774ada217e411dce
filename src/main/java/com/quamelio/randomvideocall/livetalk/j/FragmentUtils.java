package com.quamelio.randomvideocall.livetalk.j;

import com.quamelio.randomvideocall.livetalk.R;

public final class FragmentUtils {
    public static void replaceFragment(androidx.fragment.app.j fragmentManager ,
                                       androidx.fragment.app.d_2 fragment, String tag) {
        // The container is always R.id.fragment_container. The tag is passed through unchanged.
        fragmentManager.a().a(R.id.fragment_container, fragment, tag).c();
    }
}
