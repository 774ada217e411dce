package com.quamelio.randomvideocall.livetalk.i.a;

import android.view.View;

public final class ReasonDialog$Builder$1 implements View.OnClickListener {
    final ReasonDialog.Builder builder;


    public ReasonDialog$Builder$1 (ReasonDialog.Builder b) {
        builder = b;
    }

    /**
     * Dismisses the shared static dialog, then reports reason 4. The builder's listener must be
     * non-null.
     */
    @Override
    public final void onClick(View v) {
        ReasonDialog.dialog.dismiss();

        builder.listener.onReasonSelected(4);
    }
}
