package com.ixvavio.wallpaper.braincandyfree;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.Preference;

/**
 * Offers the default pictures; the picked one replaces the saved picture.
 */
final class DefaultPictureClickListener implements Preference.OnPreferenceClickListener, DialogInterface.OnClickListener {
    final Settings settings;

    DefaultPictureClickListener(Settings setting) {
        settings = setting;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // Rows come from R.array.default_pictures, and the row's index arrives as which.
        new AlertDialog.Builder(settings)
                .setTitle(preference.getTitle())
                .setItems(R.array.default_pictures, this)
                .show();
        // Returning true marks the click as handled.
        return true;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Without the saved picture the wallpaper shows the default picture that is stored here.
        settings.deleteFile("select_picture.png");
        // Picking the stored number again still has to make the wallpaper reload, so it is removed first.
        if (settings.preferences.getInt("default_picture", -1) == which) {
            settings.preferences.edit().remove("default_picture").commit();
        }
        // commit writes synchronously, so the choice is stored before the dialog closes.
        settings.preferences.edit().putInt("default_picture", which).commit();
        dialog.dismiss();
    }
}
