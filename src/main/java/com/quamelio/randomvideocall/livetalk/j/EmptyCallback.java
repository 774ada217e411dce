/*
 * QuickBlox entity callback whose success and error handlers both do nothing, so the result and
 * any failure are dropped.
 */
package com.quamelio.randomvideocall.livetalk.j;

public class EmptyCallback<T> implements com.quickblox.core.QBEntityCallback<T> {
    @Override
    public void onSuccess(T result, android.os.Bundle params) {}

    @Override
    public void onError(com.quickblox.core.exception.QBResponseException error) {}
}
