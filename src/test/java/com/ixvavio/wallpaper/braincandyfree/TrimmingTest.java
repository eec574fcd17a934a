package com.ixvavio.wallpaper.braincandyfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import javax.standin.Gpu;

import stubs.WallpaperSystem;

@RunWith(RobolectricTestRunner.class)
public class TrimmingTest {
    private final Context context = RuntimeEnvironment.getApplication();

    //Trimming as Settings.onActivityResult starts it with the picked picture.
    private Trimming startedBySettings(byte[] picked) throws Exception {
        // Each call overwrites the same cache file, so a test sees only its own bytes.
        File file = new File(context.getCacheDir(), "picked");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(picked);
        }
        Intent intent = new Intent(context, Trimming.class).setData(Uri.fromFile(file));
        // setup() runs create, start and resume, so a picture that cannot be decoded has already
        // finished the activity when this returns, as the second test relies on.
        return Robolectric.buildActivity(Trimming.class, intent).setup().get();
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void theSelectedAreaBecomesTheWallpaper() throws Exception {
        // The engine is attached and visible before Trimming runs, so the upload of the saved crop
        // can later be read from Gpu.current.
        WallpaperSystem system = WallpaperSystem.attach(Robolectric.setupService(DynamicalRipples.class), false);
        system.show(true);
        // A 200x100 picture, blue in its top left quarter.
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 50; y++) {
                bitmap.setPixel(x, y, Color.BLUE);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality argument, so the blue and green pixels survive
        // exactly.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, png);
        Trimming trimming = startedBySettings(png.toByteArray());

        // Child 0 of the content frame is the activity's layout: its child 0 is the picture view,
        // and the first child of its child 1 is clicked to confirm.
        ViewGroup layout = (ViewGroup)((ViewGroup)trimming.findViewById(android.R.id.content)).getChildAt(0);
        View picture = layout.getChildAt(0);
        // From the corner to the centre of the view, which shows the picture centred.
        touch(picture, MotionEvent.ACTION_DOWN, 0, 0);
        // The assertions expect this drag to select the 100x50 blue top-left quarter of the
        // 200x100 picture.
        touch(picture, MotionEvent.ACTION_MOVE, picture.getWidth() / 2f, picture.getHeight() / 2f);
        touch(picture, MotionEvent.ACTION_UP, picture.getWidth() / 2f, picture.getHeight() / 2f);
        ((ViewGroup)layout.getChildAt(1)).getChildAt(0).performClick();

        assertTrue(trimming.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(trimming).getResultCode());
        BitmapFactory.Options saved = new BitmapFactory.Options();
        saved.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the PNG header into outWidth and outHeight, without
        // allocating pixels.
        BitmapFactory.decodeStream(context.openFileInput("select_picture.png"), null, saved);
        assertEquals(100, saved.outWidth);
        assertEquals(50, saved.outHeight);
        // revision_picture goes from its default 0 to 1; WallpaperTest bumps the same key to make
        // running engines load select_picture.png.
        assertEquals(1, context.getSharedPreferences("settings", Context.MODE_PRIVATE).getLong("revision_picture", 0));
        // The 100 ms let the engine's looper take the changed preference and upload the crop to
        // Gpu.current, the GPU of the context the attached engine made.
        WallpaperSystem.run(Duration.ofMillis(100));
        // The Gpu samples the centre pixel of each upload, so this passes only if the crop's
        // centre is blue.
        assertEquals(Color.BLUE, Gpu.current.uploadedColor);
    }

    @Test
    public void aFileThatIsNoPictureSavesNothing() throws Exception {
        // Decoding these text bytes fails inside setup(), so the activity is already finishing
        // here.
        Trimming trimming = startedBySettings("no picture".getBytes());
        assertTrue(trimming.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(trimming).getResultCode());
        assertEquals("This picture can't be read.", ShadowToast.getTextOfLatestToast());
        // WallpaperTest shows that select_picture.png is the file the wallpaper loads, so its
        // absence means nothing reached the wallpaper.
        assertFalse(context.getFileStreamPath("select_picture.png").exists());
    }
}
