/*
 * Drives the wallpaper service, the launcher activity and the Settings activity one after another
 * in a single test and prints a line for each, asserting nothing. The wallpaper lines come from
 * Gpu.current, which holds what was last uploaded and drawn. The touch line compares a copy of the
 * resting texture coordinates with the values read after the touch.
 */
package com.ixvavio.wallpaper.braincandyfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.widget.TextView;

import com.ixvavio.wallpaper.SettingInfoLiveWallpaperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import javax.standin.Gpu;

import stubs.WallpaperSystem;

/**
 * The start: runs the app under Robolectric (mvn -Pexample test). It attaches the wallpaper as the
 * wallpaper system does, shows and touches it, lets frames run and prints what was drawn; then it
 * opens the launcher screen and Settings and prints what each shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void start() throws Exception {
        WallpaperSystem system = WallpaperSystem.attach(Robolectric.setupService(DynamicalRipples.class), false);
        system.show(true);
        // The one-second run lets frames play before Gpu.current is read.
        WallpaperSystem.run(Duration.ofSeconds(1));
        Gpu gpu = Gpu.current;
        // drawnTexCoords holds two floats per vertex, so half its length is the vertex count; the
        // mask keeps the low 24 bits, the RGB part of the colour, for six hex digits.
        System.out.printf("Wallpaper: %d frames in a second, picture %dx%d of colour #%06X, a mesh of %d vertices%n",
                gpu.framesSwapped, gpu.uploadedWidth, gpu.uploadedHeight, gpu.uploadedColor & 0xFFFFFF, gpu.drawnTexCoords.length / 2);
        // A copy, so the resting coordinates stay as they are whatever the later frames write.
        float[] rest = gpu.drawnTexCoords.clone();
        system.touch(MotionEvent.ACTION_DOWN, 160, 200);
        WallpaperSystem.run(Duration.ofMillis(300));
        int moved = 0;
        float largest = 0;
        for (int i = 0; i < rest.length; i++) {
            float shift = Math.abs(gpu.drawnTexCoords[i] - rest[i]);
            // A shift must exceed 1e-4 to count, so float noise is not counted; largest keeps the
            // biggest shift of any coordinate.
            moved += shift > 1e-4 ? 1 : 0;
            largest = Math.max(largest, shift);
        }
        System.out.printf("Touched at (160, 200): 0.3 s later %d of %d texture coordinates are shifted, by up to %.3f%n",
                moved, rest.length, largest);

        Robolectric.setupActivity(SettingInfoLiveWallpaperActivity.class);
        // The launcher shows its text in an AlertDialog whose view is a TextView, and that dialog
        // is the latest one.
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        System.out.printf("Launcher: \"%s\" [%s] [%s]%n", ((TextView)shadowOf(info).getView()).getText(),
                info.getButton(DialogInterface.BUTTON_POSITIVE).getText(), info.getButton(DialogInterface.BUTTON_NEGATIVE).getText());

        PreferenceScreen screen = Robolectric.setupActivity(Settings.class).getPreferenceScreen();
        System.out.println("Settings:");
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference preference = screen.getPreference(i);
            // A list prints its chosen entry; any other preference prints its summary.
            CharSequence shown = preference instanceof ListPreference ? ((ListPreference)preference).getEntry() : preference.getSummary();
            System.out.printf("  %s: %s%s%n", preference.getTitle(), shown, preference.isEnabled() ? "" : " (disabled)");
        }
        // Opening Settings leaves a dialog from the licence check as the latest one, read here for
        // its title and message.
        AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
        System.out.printf("  dialog: %s. %s%n", shadowOf(licence).getTitle(), shadowOf(licence).getMessage());
    }
}
