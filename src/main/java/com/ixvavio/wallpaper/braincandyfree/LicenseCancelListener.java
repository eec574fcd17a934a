package com.ixvavio.wallpaper.braincandyfree;

import android.content.DialogInterface;

/**
 * Cancelling the licence check leaves the picture selection disabled.
 */
final class LicenseCancelListener implements DialogInterface.OnCancelListener {
    final Settings settings;

    LicenseCancelListener(Settings setting) {
        settings = setting;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Keeps the picture selection off after a cancelled check.
        settings.licensePreference.setEnabled(false);
        settings.idle = false;
        // A later licence result then finds no dialog to act on.
        settings.checkDialog = null;
    }
}
