/*
 * Handles a granted license check. It records the success in shared preferences and, if the check
 * dialog is still showing, re-enables the license preference, sets idle and closes the dialog.
 */
package com.ixvavio.wallpaper.braincandyfree;

import android.content.SharedPreferences;

final class LicenseGrantedRunnable implements Runnable {
    final Settings settings;

    LicenseGrantedRunnable(Settings setting) {
        settings = setting;
    }

    @Override
    public final void run() {
        SharedPreferences.Editor editor = settings.preferences.edit();
        editor.putBoolean("checked_market_licensing_previous", true);
        // commit writes synchronously, so the flag is stored before the dialog is touched.
        editor.commit();
        if (settings.checkDialog != null) {
            settings.licensePreference.setEnabled(true);
            settings.idle = true;
            settings.checkDialog.dismiss();
            settings.checkDialog = null;
        }
    }
}
