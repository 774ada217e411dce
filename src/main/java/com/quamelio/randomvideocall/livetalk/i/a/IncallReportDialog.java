/*
 * Builds and shows a modal dialog with four report-issue rows, then wraps the builder's settings
 * in an IncallReportDialog. Callers create a Builder with an activity, set cancelable and listener
 * on it, and call build, which does all the work. build creates the window and inflates the
 * layout. It wires each row to dismiss the dialog and pass its row number, 0 to 3, to the
 * listener, then shows the dialog. The returned object only copies the settings.
 */
package com.quamelio.randomvideocall.livetalk.i.a;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.quamelio.randomvideocall.livetalk.R;

public final class IncallReportDialog {
    /**
     * This field is static, so each build replaces it. Each click handler dismisses the dialog its
     * own build made.
     */
    public static Dialog dialog;

    private static Activity activity;

    private boolean cancelable;

    private ReportIssueListener listener;


	/**
	 * Copies the builder's settings; the activity goes into a static field, so each new instance
	 * replaces the previous one's.
	 */
	private IncallReportDialog(Builder builder) {
        activity = builder.activity;

        cancelable = builder.cancelable;

        listener = builder.listener;
	}

    public static final class Builder {
        Activity activity;

        /**
         * Defaults to false, so unless it is set before build, the back key and outside taps do
         * not cancel the dialog.
         */
        public boolean cancelable;

        public ReportIssueListener listener;

        public Builder(Activity val) {
            activity = val;

        }

        public final IncallReportDialog build() {
            final Dialog dialog = new Dialog(activity);
            IncallReportDialog.dialog = dialog;

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background lets only the layout's own drawing show, without the
            // default window background.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setCancelable(cancelable);
            dialog.setContentView(R.layout.incallblock);


            final RelativeLayout report_issue_0 = (RelativeLayout)dialog.findViewById(R.id.report_issue_0);

            final RelativeLayout report_issue_1 = (RelativeLayout)dialog.findViewById(R.id.report_issue_1);

            final RelativeLayout report_issue_2 = (RelativeLayout)dialog.findViewById(R.id.report_issue_2);

            final RelativeLayout report_issue_3 = (RelativeLayout)dialog.findViewById(R.id.report_issue_3);

            // The listener is read here, at build time: with no listener the rows get no click
            // handlers and tapping them does nothing.
            if (listener != null) {
                report_issue_0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // Dismissing first means the dialog is already closing when the listener
                        // runs.
                        dialog.dismiss();

                        listener.onIssueSelected(0);
                    }
                });

                report_issue_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        dialog.dismiss();

                        listener.onIssueSelected(1);
                    }
                });

                report_issue_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        dialog.dismiss();

                        listener.onIssueSelected(2);
                    }
                });

                report_issue_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        dialog.dismiss();

                        listener.onIssueSelected(3);
                    }
                });
            }

            dialog.show();

            return new IncallReportDialog(this);
        }
    }
}
