// Stand-in for QuickBlox's result callback: a(result) on success, a(error) on failure.
package com.quickblox.core;

import com.quickblox.core.exception.QBResponseException;

public interface c_2<T> {
    void a(T result);

    void a(QBResponseException error);
}
