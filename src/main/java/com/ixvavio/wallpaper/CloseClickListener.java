package com.ixvavio.wallpaper;

import android.content.DialogInterface;

/**
 * the listener when "CANCEL" button is clicked or the dialog is cancelled. this just responsible to close the dialog.
 */
final class CloseClickListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    final SettingInfoLiveWallpaperActivity activity;

    CloseClickListener(SettingInfoLiveWallpaperActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Dismiss before finish so the dialog window is closed before its activity goes.
        dialog.dismiss();
        this.activity.finish();
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.finish();
    }
}
