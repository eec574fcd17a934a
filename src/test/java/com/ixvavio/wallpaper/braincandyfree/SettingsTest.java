/*
 * Runs the Settings activity under Robolectric and checks what it stores and starts, reading the
 * "settings" preferences that the wallpaper also reads. The helpers click a preference and idle
 * the main looper so posted dialog work completes, and choose then picks an item from the latest
 * list dialog. Here the licence check is refused, so each start of Settings ends on the failure
 * dialog with picture selection disabled, and the test that needs that selection calls its
 * listener directly. One test also runs the wallpaper to see that a new default picture reaches
 * the uploaded texture.
 */
package com.ixvavio.wallpaper.braincandyfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import javax.standin.Gpu;

import stubs.WallpaperSystem;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The tests read the activity's stored values through this file.
     */
    private final SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Settings activity, String key) {
        // performClick needs the PreferenceScreen that holds the preference.
        activity.findPreference(key).performClick(activity.getPreferenceScreen());
        idle();
    }

    private static void choose(Settings activity, String key, int item) {
        click(activity, key);
        // The latest alert dialog is the list the click just opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    @Test
    public void theLicenceCheckStaysInForce() {
        Settings activity = Robolectric.setupActivity(Settings.class);
        // The check is refused, so its dialog gave way to the failure dialog.
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.failed_license_check_title), shadowOf(failed).getTitle());
        assertFalse(activity.findPreference("select_picture").isEnabled());

        // The positive button is Retry; the check it starts fails again, so a new dialog must be
        // showing.
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(failed, again);
        assertTrue(again.isShowing());
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(again.isShowing());
        // The negative button closes the dialog and opens no other one.
        assertSame(again, ShadowDialog.getLatestDialog());

        // A check as Retry starts it, cancelled before the answer comes.
        Settings.access$500(activity);
        Dialog check = ShadowDialog.getLatestDialog();
        assertTrue(check instanceof ProgressDialog);
        ((ProgressDialog)check).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(check.isShowing());
        assertSame(check, ShadowDialog.getLatestDialog());
        assertFalse(activity.findPreference("select_picture").isEnabled());
        // With a default of true, this passes only if the key is stored as false.
        assertFalse(settings.getBoolean("checked_market_licensing_previous", true));
    }

    @Test
    public void aDefaultPictureReplacesTheSavedOneOnTheRunningWallpaper() throws Exception {
        WallpaperSystem system = WallpaperSystem.attach(Robolectric.setupService(DynamicalRipples.class), false);
        system.show(true);
        WallpaperTest.savePicture(context, 64, 32, Color.RED);
        // A red picture is saved first, so a texture the default choice did not replace would
        // still show red.
        settings.edit().putLong("revision_picture", 1).commit();
        Settings activity = Robolectric.setupActivity(Settings.class);
        choose(activity, "default_picture", 4);
        // The wallpaper needs frames to run before it can upload the new picture.
        WallpaperSystem.run(Duration.ofMillis(100));
        assertEquals(4, settings.getInt("default_picture", -1));
        assertFalse(context.getFileStreamPath("select_picture.png").exists());
        // The colour WallpaperTest derives from the drawable must be the one the wallpaper
        // uploaded.
        assertEquals(WallpaperTest.colourOf(R.drawable.default_picture_4), Gpu.current.uploadedColor);
    }

    @Test
    public void aPickedPictureGoesToTrimming() {
        Settings activity = Robolectric.setupActivity(Settings.class);
        // Behind the licence check: its listener is called on the disabled preference.
        Preference select = activity.findPreference("select_picture");
        // Called directly, because performClick does nothing on a disabled preference.
        select.getOnPreferenceClickListener().onPreferenceClick(select);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        assertEquals(1, picker.requestCode);

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked Uri comes back as the picker's result, and Settings answers by starting
        // Trimming on it with request code 2.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult trimming = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Trimming.class.getName(), trimming.intent.getComponent().getClassName());
        assertEquals(picked, trimming.intent.getData());
        assertEquals(2, trimming.requestCode);
    }

    @Test
    public void theListsStoreWhatTheWallpaperReads() {
        Settings activity = Robolectric.setupActivity(Settings.class);
        String[] keys = {"drawing_fps", "water_surface_type", "point_size", "refraction_intensity", "dynamic_conductivity", "damping_rate"};
        // Each list stores its value as a float under its key plus ".real_value", as
        // RealValueListPreference persists it.
        float[] defaults = {30, 2, 100, 0.1f, 0.25f, 0.96f};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(defaults[i], settings.getFloat(keys[i] + ".real_value", -1), 0);
        }
        assertEquals("5:6:5:0", settings.getString("color_depth", null));
        assertEquals("liner", settings.getString("texture_type", null));

        // Item 2 of the frame-rate list stores 60.
        choose(activity, "drawing_fps.real_value", 2);
        choose(activity, "texture_type", 1);
        assertEquals(60, settings.getFloat("drawing_fps.real_value", -1), 0);
        assertEquals("nearest", settings.getString("texture_type", null));
        // Opened again, the list finds the stored float among its values.
        Settings reopened = Robolectric.setupActivity(Settings.class);
        assertEquals("60 fps", ((ListPreference)reopened.findPreference("drawing_fps.real_value")).getEntry());
    }

    @Test
    public void versionCheckOpensTheMarketPage() {
        Settings activity = Robolectric.setupActivity(Settings.class);
        click(activity, "version_check");
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The page address is built from the package name.
        assertEquals("market://details?id=com.ixvavio.wallpaper.braincandyfree", market.getDataString());
    }
}
