/*
 * Receives the row number, 0 to 3, that an IncallReportDialog row tap sends.
 */
package com.quamelio.randomvideocall.livetalk.i.a;

public interface ReportIssueListener {
    void onIssueSelected(int index);
}
