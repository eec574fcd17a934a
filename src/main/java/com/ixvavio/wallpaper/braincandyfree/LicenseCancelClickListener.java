package com.ixvavio.wallpaper.braincandyfree;

import android.content.DialogInterface;

/**
 * The check dialog's Cancel button: it ends the check at once, as cancelling the dialog does.
 */
final class LicenseCancelClickListener implements DialogInterface.OnClickListener {
    final Settings settings;

    LicenseCancelClickListener(Settings setting) {
        settings = setting;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Delegates, so the button and cancelling the dialog share one effect.
        new LicenseCancelListener(settings).onCancel(dialog);
    }
}
