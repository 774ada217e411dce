// Stand-in for QuickBlox's result callback: a(result) on success, a(error) on failure.
package com.quickblox.core;

import com.quickblox.core.a.a_2;

public interface c_2<T> {
    void a(T result);

    void a(a_2 error);
}
