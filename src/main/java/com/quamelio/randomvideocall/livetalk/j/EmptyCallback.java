package com.quamelio.randomvideocall.livetalk.j;

/**
 * Both success and error are ignored. Override only the callback you need.
 */
public class EmptyCallback<T> implements com.quickblox.core.c_2<T> {
    @Override
    public void a(T result) {}

    @Override
    public void a(com.quickblox.core.exception.QBResponseException error) {}
}
