// Stand-in for Dexter's MultiplePermissionsReport: the outcome of a permission check.
package com.karumi.dexter;

import java.util.List;

public class MultiplePermissionsReport {
    private final List<String> denied;

    MultiplePermissionsReport(List<String> denied) {
        this.denied = denied;
    }

    public boolean areAllPermissionsGranted() {
        return denied.isEmpty();
    }
}
