// Stand-in for QuickBlox's QBEntityCallback: onSuccess(result, params) on success, onError(error) on failure.
package com.quickblox.core;

import android.os.Bundle;

import com.quickblox.core.exception.QBResponseException;

public interface QBEntityCallback<T> {
    void onSuccess(T result, Bundle params);

    void onError(QBResponseException error);
}
