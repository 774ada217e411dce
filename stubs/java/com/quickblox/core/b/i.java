// Stand-in for QuickBlox's string-joinable list (user tags, event user ids).
package com.quickblox.core.b;

import java.util.ArrayList;
import java.util.Collection;

public class i<T> extends ArrayList<T> {
    public i() {
    }

    public i(Collection<? extends T> items) {
        super(items);
    }
}
