package com.quamelio.randomvideocall.livetalk.i.a;

import android.view.View;

public final class ReasonDialog$Builder$3 implements View.OnClickListener {
    final ReasonDialog.Builder builder;


    public ReasonDialog$Builder$3 (ReasonDialog.Builder b) {
        builder = b;
    }

    /**
     * Dismisses the shared static dialog, then reports reason 6. The listener must be set.
     */
    @Override
    public final void onClick(View v) {
        ReasonDialog.dialog.dismiss();

        builder.listener.onReasonSelected(6);
    }
}
