package com.egl.surface;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes pictures from content Uris and internal files; with inJustDecodeBounds only the out
 * sizes are set.
 */
public final class BitmapLoader {

    //null when the uri cannot be opened or holds no picture.
    public static Bitmap decodeUri(final ContentResolver contentResolver, final Uri uri, final BitmapFactory.Options options) {
        // try-with-resources closes the stream on both paths. A uri that cannot be opened throws
        // FileNotFoundException, an IOException, so it yields null.
        try (InputStream inputStream = contentResolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(inputStream, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    //null when the file is missing or holds no picture.
    public static Bitmap decodeInternalFile(final Context context, final String name, final BitmapFactory.Options options) {
        // openFileInput throws FileNotFoundException for a missing file, which is caught here and
        // yields null.
        try (InputStream inputStream = context.openFileInput(name)) {
            return BitmapFactory.decodeStream(inputStream, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The largest power of two that keeps both sides at least the requested size, e.g. 4 for
     * 2000x1600 requested at 480x400.
     */
    public static int calculateInSampleSize(final int reqWidth, final int reqHeight, final int width, final int height) {
        int inSampleSize = 1;
        // Doubles only while both halved sides still reach the request. For 2000x1600 at 480x400
        // it goes 1, 2, 4, and at 8 the width 250 falls under 480.
        while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * The scale from bitmap to view; cover takes the larger ratio, so the bitmap covers the view.
     */
    public static double getScaleRatio(final int viewWidth, final int viewHeight, final int bitmapWidth, final int bitmapHeight, final boolean cover) {
        final double ratioX = (double)viewWidth / bitmapWidth;
        final double ratioY = (double)viewHeight / bitmapHeight;
        // For a 320x480 view and a 100x100 bitmap the ratios are 3.2 and 4.8. Cover gives 4.8, fit
        // gives 3.2.
        return cover ? Math.max(ratioX, ratioY) : Math.min(ratioX, ratioY);
    }
}
