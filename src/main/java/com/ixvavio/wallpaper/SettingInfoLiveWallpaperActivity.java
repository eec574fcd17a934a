package com.ixvavio.wallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.ixvavio.wallpaper.braincandyfree.R;

public class SettingInfoLiveWallpaperActivity extends Activity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //load the wallpaper info layout
        View wallpaperInfoView = LayoutInflater.from(this).inflate(R.layout.live_wallpaper_info, null);

        //create a new alert dialog with the info layout
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // Cancelable; back or an outside tap closes the dialog and the cancel listener finishes the activity.
        alertDialogBuilder
                .setView(wallpaperInfoView)
                .setCancelable(true)
                .setOnCancelListener(new CloseClickListener(this))
                .setPositiveButton(getString(R.string.set_button), new SetWallpaperClickListener(this))
                .setNegativeButton(getString(R.string.cancel), new CloseClickListener(this))
                .create().show();
    }
}
