/*
 * Reaches Settings through the failure runnable; the failure dialog is dismissed before
 * Settings.access$500 starts the new check, so only the new check's dialog shows.
 */
package com.ixvavio.wallpaper.braincandyfree;

import android.content.DialogInterface;

/**
 * Closes the failure dialog and checks the licence again.
 */
final class RetryClickListener implements DialogInterface.OnClickListener {
    final LicenseFailedRunnable runnable;

    RetryClickListener(LicenseFailedRunnable failedRunnable) {
        runnable = failedRunnable;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Settings.access$500(runnable.settings);
    }
}
