/*
 * Keeps a shared static dialog and three click handlers for reason rows. Each handler dismisses
 * that dialog and passes a fixed number to the builder's listener: InappropriateRowClick sends 4,
 * SexualContentRowClick 5, HarassingRowClick 6. The handlers hold the Builder itself, so they read
 * its listener at click time, and it must be non-null by then.
 */
package com.quamelio.randomvideocall.livetalk.i.a;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * Holds the builder settings only. The Builder's row click handlers reach the dialog through the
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
     * Public route to the private constructor; the byte argument is ignored and only selects this
     * overload.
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

        public static final class InappropriateRowClick implements View.OnClickListener {
            final ReasonDialog.Builder builder;


            public InappropriateRowClick (ReasonDialog.Builder b) {
                builder = b;
            }

            @Override
            public final void onClick(View v) {
                // The static field must hold a dialog when the click arrives, and whichever dialog
                // it holds at that moment is the one closed.
                ReasonDialog.dialog.dismiss();

                builder.listener.onReasonSelected(4);
            }
        }

        public static final class SexualContentRowClick implements View.OnClickListener {
            final ReasonDialog.Builder builder;


            public SexualContentRowClick (ReasonDialog.Builder b) {
                builder = b;
            }

            @Override
            public final void onClick(View v) {
                ReasonDialog.dialog.dismiss();

                builder.listener.onReasonSelected(5);
            }
        }

        public static final class HarassingRowClick implements View.OnClickListener {
            final ReasonDialog.Builder builder;


            public HarassingRowClick (ReasonDialog.Builder b) {
                builder = b;
            }

            @Override
            public final void onClick(View v) {
                ReasonDialog.dialog.dismiss();

                builder.listener.onReasonSelected(6);
            }
        }
    }
}
