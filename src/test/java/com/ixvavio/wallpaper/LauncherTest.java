/*
 * Drives the launcher activity through both dialog buttons. The positive button must start a
 * chooser that wraps a SET_WALLPAPER intent, show a toast on finding the wallpaper, close the
 * dialog and finish. The negative button must close and finish without starting anything. Each
 * click is followed by idling the main looper, so posted work runs before the checks.
 */
package com.ixvavio.wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void setOpensTheWallpaperChooserAndCancelCloses() {
        SettingInfoLiveWallpaperActivity activity = Robolectric.setupActivity(SettingInfoLiveWallpaperActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The wrapped intent travels as the chooser's EXTRA_INTENT.
        assertEquals("android.intent.action.SET_WALLPAPER", ((Intent)chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertEquals("Choose \"Dynamical Ripples\" from the list.", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());

        // A fresh activity is needed, since the first one is already finishing.
        SettingInfoLiveWallpaperActivity other = Robolectric.setupActivity(SettingInfoLiveWallpaperActivity.class);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        info.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(info.isShowing());
        assertTrue(other.isFinishing());
        // Null means no activity was started.
        assertNull(shadowOf(other).getNextStartedActivity());
    }
}
