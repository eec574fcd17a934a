/*
 * Handles the positive button of the wallpaper info dialog. It opens a chooser for the system
 * set-wallpaper action and shows a long toast naming the app. It then dismisses the dialog and
 * finishes the hosting activity.
 */
package com.ixvavio.wallpaper;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.ixvavio.wallpaper.braincandyfree.R;

/**
 * the listener when "SET" button is clicked. this responsible to open "Set Wallpaper" dialog.
 */
final class SetWallpaperClickListener implements DialogInterface.OnClickListener {

    final SettingInfoLiveWallpaperActivity activity;

    SetWallpaperClickListener(SettingInfoLiveWallpaperActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
        this.activity.startActivity(Intent.createChooser(intent, this.activity.getString(R.string.chooser_title)));
        // The toast text is the prefix string, the app label from the application info's label
        // resource and the suffix string, joined with no spaces added.
        Toast.makeText(this.activity, this.activity.getString(R.string.toast_prefix) + this.activity.getString(this.activity.getApplicationInfo().labelRes) + this.activity.getString(R.string.toast_suffix), Toast.LENGTH_LONG).show();
        dialog.dismiss();
        this.activity.finish();
    }
}
