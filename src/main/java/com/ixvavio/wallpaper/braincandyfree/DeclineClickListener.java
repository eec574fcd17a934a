/*
 * Holds the failure runnable only to reach its Settings, whose checkDialog is cleared before the
 * dialog the click came from is dismissed.
 */
package com.ixvavio.wallpaper.braincandyfree;

import android.content.DialogInterface;

/**
 * Closes the failure dialog; the picture selection stays disabled.
 */
final class DeclineClickListener implements DialogInterface.OnClickListener {
    final LicenseFailedRunnable runnable;

    DeclineClickListener(LicenseFailedRunnable failedRunnable) {
        runnable = failedRunnable;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        runnable.settings.checkDialog = null;
        dialog.dismiss();
    }
}
