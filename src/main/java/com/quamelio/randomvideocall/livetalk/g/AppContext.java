package com.quamelio.randomvideocall.livetalk.g;

import android.content.Context;

import com.quamelio.randomvideocall.livetalk.application.MainApplication;

/**
 * The application context, for code that has none of its own.
 */
public final class AppContext {
    public static Context getContext() {
        return MainApplication.getAppContext();
    }
}
