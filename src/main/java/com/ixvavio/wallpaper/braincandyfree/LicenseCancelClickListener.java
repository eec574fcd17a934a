package com.ixvavio.wallpaper.braincandyfree;

import android.content.DialogInterface;

/**
 * The check dialog's Cancel button; cancelling runs LicenseCancelListener.
 */
final class LicenseCancelClickListener implements DialogInterface.OnClickListener {
    final Settings settings;

    LicenseCancelClickListener(Settings setting) {
        settings = setting;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
