package com.ixvavio.wallpaper.braincandyfree;

import android.content.Intent;
import android.preference.Preference;

/**
 * Opens the image picker; Settings.onActivityResult gets the picked picture as request 1.
 */
final class SelectPictureClickListener implements Preference.OnPreferenceClickListener {
    final Settings settings;

    SelectPictureClickListener(Settings setting) {
        settings = setting;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Request code 1 must match the one Settings.onActivityResult handles.
        settings.startActivityForResult(intent, 1);
        return true;
    }
}
