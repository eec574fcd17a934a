package com.ixvavio.wallpaper.braincandyfree;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;
import javax.standin.Gpu;

import stubs.WallpaperSystem;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The tests edit these preferences to change the running wallpaper; commit() writes
     * synchronously, so the next looper run already sees the change.
     */
    private final SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    /**
     * One service for every engine a test attaches, so a setting can be seen reaching both a home
     * engine and a preview.
     */
    private DynamicalRipples service;

    private WallpaperSystem shown(boolean preview) throws Exception {
        // Created lazily, so a test can seed preferences and the saved picture first, as the last
        // two tests do, before the service starts and reads them.
        if (service == null) {
            service = Robolectric.setupService(DynamicalRipples.class);
        }
        WallpaperSystem system = WallpaperSystem.attach(service, preview);
        system.show(true);
        // Half a second of looper time lets the engine make its context and texture and draw some
        // frames before the assertions run.
        WallpaperSystem.run(Duration.ofMillis(500));
        return system;
    }

    //the colour that the wallpaper shows a default picture in, at its default 5:6:5 depth.
    static int colourOf(int drawable) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The comparison with uploadedColor holds only where the drawable's pixel (0,0) has the
        // same colour as the centre pixel the Gpu samples.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable, options).getPixel(0, 0);
    }

    static void savePicture(Context context, int width, int height, int colour) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        // select_picture.png in the app's private files is the name Trimming saves its crop under,
        // and the name the wallpaper loads.
        try (OutputStream out = context.openFileOutput("select_picture.png", Context.MODE_PRIVATE)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
        }
    }

    /**
     * Counts the coordinates that differ from a resting copy. now must be at least as long as
     * rest, since only rest's length bounds the loop.
     */
    private static int moved(float[] rest, float[] now) {
        int moved = 0;
        for (int i = 0; i < rest.length; i++) {
            // The 1e-4 tolerance keeps float noise from counting as movement.
            if (Math.abs(rest[i] - now[i]) > 1e-4) {
                moved++;
            }
        }
        return moved;
    }

    @Test
    public void drawsTheDefaultPictureFrameAfterFrame() throws Exception {
        shown(false);
        Gpu gpu = Gpu.current;
        // The 96x64 picture is stretched to a square power of two.
        assertEquals(128, gpu.uploadedWidth);
        assertEquals(128, gpu.uploadedHeight);
        assertEquals(colourOf(R.drawable.default_picture_0), gpu.uploadedColor);
        int frames = gpu.framesSwapped;
        WallpaperSystem.run(Duration.ofSeconds(1));
        // The default pace is 30 frames a second; the delta of 2 allows for where the one-second
        // window falls between ticks.
        assertEquals(30, gpu.framesSwapped - frames, 2);
        // Each swapped frame made exactly one glDrawElements call over the whole run.
        assertEquals(gpu.framesSwapped, gpu.draws);
    }

    @Test
    public void touchDropsRipplesThatSpreadAndDieDown() throws Exception {
        WallpaperSystem system = shown(false);
        // A copy of the mesh's coordinates at rest, taken before any touch.
        float[] rest = Gpu.current.drawnTexCoords.clone();
        system.touch(MotionEvent.ACTION_DOWN, 100, 200);
        WallpaperSystem.run(Duration.ofMillis(50));
        int early = moved(rest, Gpu.current.drawnTexCoords);
        assertTrue(early > 0);
        system.touch(MotionEvent.ACTION_MOVE, 140, 220);
        WallpaperSystem.run(Duration.ofMillis(50));
        system.touch(MotionEvent.ACTION_UP, 140, 220);
        WallpaperSystem.run(Duration.ofMillis(500));
        // The drag adds ripples and the earlier ones spread, so after 500 ms more coordinates are
        // displaced than after the first 50.
        assertTrue(moved(rest, Gpu.current.drawnTexCoords) > early);
        WallpaperSystem.run(Duration.ofSeconds(60));
        // After a minute every ripple has died down, and all coordinates are back at rest within
        // 1e-4.
        assertEquals(0, moved(rest, Gpu.current.drawnTexCoords));
    }

    @Test
    public void scrollingPansThePictureAndThePreviewStaysCentred() throws Exception {
        WallpaperSystem home = shown(false);
        // 0 is the left end of the launcher's pages; the Gpu records the texture matrix's x
        // translation as textureOffsetX.
        home.scroll(0);
        WallpaperSystem.run(Duration.ofMillis(100));
        float left = Gpu.current.textureOffsetX;
        home.scroll(1);
        WallpaperSystem.run(Duration.ofMillis(100));
        float right = Gpu.current.textureOffsetX;
        // The right end translates the texture further along x than the left end.
        assertTrue(right > left);

        home.show(false);
        // A preview on the same service must give the midpoint of the home screen's two extremes
        // even at offset 0, because it stays centred.
        WallpaperSystem preview = shown(true);
        preview.scroll(0);
        WallpaperSystem.run(Duration.ofMillis(100));
        assertEquals((left + right) / 2, Gpu.current.textureOffsetX, 1e-5);
    }

    @Test
    public void hiddenStopsFramesAndReleasesTheTexture() throws Exception {
        WallpaperSystem system = shown(false);
        Gpu gpu = Gpu.current;
        // While visible, exactly one texture, the picture, is live; hiding deletes it through
        // glDeleteTextures, which removes it from the Gpu's set.
        assertEquals(1, gpu.textures.size());
        system.show(false);
        int frames = gpu.framesSwapped;
        WallpaperSystem.run(Duration.ofSeconds(1));
        assertEquals(frames, gpu.framesSwapped);
        assertTrue(gpu.textures.isEmpty());

        system.show(true);
        WallpaperSystem.run(Duration.ofSeconds(1));
        // More than 20 new frames in a second, below the expected 30 to allow for start-up, shows
        // that drawing resumed.
        assertTrue(gpu.framesSwapped > frames + 20);
        assertEquals(1, gpu.textures.size());
    }

    @Test
    public void settingsActLiveOnTheRunningEngine() throws Exception {
        WallpaperSystem system = shown(false);
        Gpu gpu = Gpu.current;
        assertEquals(GL10.GL_LINEAR, gpu.minFilter);
        // The vertex count of the default mesh, compared again after the cell size changes.
        int vertices = gpu.drawnTexCoords.length;

        // These four changes reach the running engine without reattaching it: 60 fps, the nearest
        // filter, water_surface_type 4 and no refraction.
        settings.edit().putFloat("drawing_fps.real_value", 60).putString("texture_type", "nearest")
                .putFloat("water_surface_type.real_value", 4).putFloat("refraction_intensity.real_value", 0).commit();
        int frames = gpu.framesSwapped;
        WallpaperSystem.run(Duration.ofSeconds(1));
        // 60 frames in a second, within 3, shows that the new drawing_fps took effect.
        assertEquals(60, gpu.framesSwapped - frames, 3);
        assertEquals(GL10.GL_NEAREST, gpu.minFilter);
        // Smaller cells make a finer mesh.
        assertTrue(gpu.drawnTexCoords.length > vertices);
        // Without refraction a touch shifts nothing.
        float[] rest = gpu.drawnTexCoords.clone();
        system.touch(MotionEvent.ACTION_DOWN, 100, 200);
        WallpaperSystem.run(Duration.ofMillis(200));
        // With refraction_intensity 0, no coordinate moves even 200 ms after a touch.
        assertEquals(0, moved(rest, gpu.drawnTexCoords));

        settings.edit().putString("color_depth", "8:8:8:8").commit();
        WallpaperSystem.run(Duration.ofMillis(200));
        // With color_depth 8:8:8:8 the engine requests RGBA_8888 from its surface, read back
        // through the internal BaseSurfaceHolder.
        assertEquals(PixelFormat.RGBA_8888, ((com.android.internal.view.BaseSurfaceHolder)system.engine().getSurfaceHolder()).getRequestedFormat());
        // The picture is loaded again at full depth.
        assertEquals(Color.rgb(0, 96, 160), gpu.uploadedColor);
    }

    @Test
    public void pictureChangesReachEveryEngine() throws Exception {
        WallpaperSystem home = shown(false);
        // Both engines share the service's renderer, whose wallpaperBitmap is the picture in use.
        WallpaperSystem preview = WallpaperSystem.attach(service, true);
        Bitmap replaced = service.renderer.wallpaperBitmap;
        // A new default_picture makes the service load that drawable and recycle the bitmap it
        // replaces.
        settings.edit().putInt("default_picture", 5).commit();
        WallpaperSystem.run(Duration.ofMillis(100));
        assertTrue(replaced.isRecycled());
        assertEquals(colourOf(R.drawable.default_picture_5), Gpu.current.uploadedColor);

        savePicture(context, 64, 32, Color.RED);
        // Bumping revision_picture after the file is written makes the engines load
        // select_picture.png; here the preview picks it up while the home engine is hidden.
        settings.edit().putLong("revision_picture", 1).commit();
        home.show(false);
        preview.show(true);
        WallpaperSystem.run(Duration.ofMillis(100));
        // A 64x32 saved picture is uploaded at its own size, unlike the 96x64 default, which is
        // stretched to 128x128.
        assertEquals(64, Gpu.current.uploadedWidth);
        assertEquals(32, Gpu.current.uploadedHeight);
        assertEquals(Color.RED, Gpu.current.uploadedColor);
    }

    @Test
    public void anUnreadableSavedPictureFallsBackToTheDefault() throws Exception {
        // Bytes that are no image, written under the saved picture's name.
        try (OutputStream out = new FileOutputStream(context.getFileStreamPath("select_picture.png"))) {
            out.write("no picture".getBytes());
        }
        // app_version 3 is the version the old-version test ends with, so no reset happens here,
        // and default_picture 7 survives as the fallback.
        settings.edit().putInt("app_version", 3).putInt("default_picture", 7).commit();
        shown(false);
        // The unreadable file is deleted, and the default picture 7 is uploaded instead.
        assertFalse(context.getFileStreamPath("select_picture.png").exists());
        assertEquals(colourOf(R.drawable.default_picture_7), Gpu.current.uploadedColor);
    }

    @Test
    public void anOldVersionClearsTheSettingsAndThePicture() throws Exception {
        savePicture(context, 64, 32, Color.RED);
        // app_version 2 is older than 3, so the service clears every setting, deletes the saved
        // picture and stores 3.
        settings.edit().putInt("app_version", 2).putInt("default_picture", 3).commit();
        shown(false);
        assertFalse(context.getFileStreamPath("select_picture.png").exists());
        assertFalse(settings.contains("default_picture"));
        assertEquals(3, settings.getInt("app_version", 0));
        // With default_picture cleared, the default picture 0 is shown.
        assertEquals(colourOf(R.drawable.default_picture_0), Gpu.current.uploadedColor);
    }
}
