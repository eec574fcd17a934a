/*
 * Handles a failed license check on the settings screen. While the check dialog is still open, it
 * disables the license preference, clears the idle flag and replaces the progress dialog with a
 * non-cancelable failure dialog that offers retry and decline buttons.
 */
package com.ixvavio.wallpaper.braincandyfree;

import android.app.AlertDialog;

final class LicenseFailedRunnable implements Runnable {
    final Settings settings;

    LicenseFailedRunnable(Settings setting) {
        settings = setting;
    }

    @Override
    public final void run() {
        // If the dialog was already dismissed, the failure result is ignored.
        if (settings.checkDialog != null) {
            settings.licensePreference.setEnabled(false);
            settings.idle = false;
            settings.checkDialog.dismiss();
            settings.checkDialog = null;
            AlertDialog.Builder builder = new AlertDialog.Builder(settings);
            builder.setTitle(settings.getString(R.string.failed_license_check_title));
            builder.setMessage(settings.getString(R.string.failed_license_check_summary));
            builder.setCancelable(false);
            settings.checkDialog = builder.setPositiveButton(settings.getString(R.string.retry), new RetryClickListener(this)).setNegativeButton(settings.getString(R.string.no), new DeclineClickListener(this)).create();
            settings.checkDialog.show();
        }
    }
}
