package com.ixvavio.wallpaper.braincandyfree;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.ixvavio.graphics.TrimmingActivity;
import com.egl.surface.BitmapLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * this class trims the picked picture to the selected area and saves it
 * as the wallpaper picture.
 */
public class Trimming extends TrimmingActivity {

	/**
	 * Returns null if the picked image cannot be measured; otherwise a copy scaled down to fit
	 * width by height.
	 */
	@Override
	protected final Bitmap loadBitmap(final int width, final int height) {

		//BitmapFactory options about decoding bitmap.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Density scaling off, so out sizes are the raw pixel sizes of the file.
        options.inDensity = 0;
        options.inTargetDensity = 0;
        options.inScaled = false;
        options.inSampleSize = 1;

        //estimate the bitmap resolution.
        options.inJustDecodeBounds = true;
		final Uri uri = this.getIntent().getData();
		final ContentResolver contentResolver = this.getContentResolver();
		// First pass only reads the bounds; no pixels are allocated.
		BitmapLoader.decodeUri(contentResolver, uri, options);

		//check whether picture is able to read
		if (options.outWidth > 0 || options.outHeight > 0) {
	        //calculate the inSampleSize to load down-scale image.
	        options.inSampleSize = BitmapLoader.calculateInSampleSize(width, height, options.outWidth, options.outHeight);
	        // Second pass decodes the pixels with the computed sample size.
	        options.inJustDecodeBounds = false;
			return BitmapLoader.decodeUri(contentResolver, uri, options);

		}

		return null;
	}

	//trim the selected area of the bitmap and save the bitmap to internal file.
	@Override
	protected final void saveBitmap(Bitmap bitmap, final int cropX, final int cropY, final int cropWidth, final int cropHeight) {
		//when the selected area differs from the whole bitmap, we trim the bitmap.
		if (cropWidth != bitmap.getWidth() || cropHeight != bitmap.getHeight()) {
			//trim.
	        Bitmap croppedBmp = Bitmap.createBitmap(bitmap, cropX, cropY, cropWidth, cropHeight);

			//dereference the large bitmap.
			bitmap.recycle();

			//switch the reference.
			bitmap = croppedBmp;
		}

		//write the selected bitmap into the internal file.
		OutputStream outputStream = null;
		try {
			outputStream = this.openFileOutput("select_picture.png", MODE_PRIVATE);

			// PNG ignores the quality value, so 0 still gives a lossless file.
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (outputStream != null)
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

		//destroy the bitmap.
		bitmap.recycle();

		// Incrementing the revision, from 0 to 1 on first save, fires the service listener, which
		// reloads the picture.
		final SharedPreferences preferences = this.getSharedPreferences("settings", MODE_PRIVATE);
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("revision_picture", preferences.getLong("revision_picture", 0) + 1);
		editor.commit();
	}
}
