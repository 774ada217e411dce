package com.quamelio.randomvideocall.livetalk.i.a;

import android.app.Activity;
import android.app.Dialog;

/**
 * Holds the builder settings only. The Builder$1 to $3 handlers reach the dialog through the
 * static field.
 */
public final class ReasonDialog {
    public static Dialog dialog;

    private static Activity activity;

    private boolean cancelable;

    private ReasonListener listener;


	private ReasonDialog(Builder builder) {
        activity = builder.activity;

        cancelable = builder.cancelable;

        listener = builder.listener;
	}

    /**
     * The byte argument is ignored. This only delegates to the private constructor.
     */
    public ReasonDialog(Builder builder, byte unused) {
        this(builder);
    }

    public static final class Builder {
        public Activity activity;

        public boolean cancelable;

        public ReasonListener listener;

        public Builder(Activity val) {
            activity = val;
        }
    }
}
