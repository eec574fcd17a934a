/*
 * Loads the wallpaper picture as a bitmap sized for GL textures and keeps it together with its
 * dimensions. reloadPicture prefers the user's saved "select_picture.png" internal file and
 * otherwise falls back to a built-in default picture chosen by preference, down-sampled to the
 * screen. It then stretches any non-power-of-two result to a square power-of-two size. onCreate
 * fetches the "settings" preferences and loads once, the service calls reloadPicture again on
 * picture preference changes, and onDestroy recycles the bitmap.
 */
package com.ixvavio.wallpaper.braincandyfree;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.ixvavio.wallpaper.ServiceLifecycle;
import com.egl.math.PowerOfTwo;
import com.egl.surface.BitmapLoader;

import java.util.ArrayList;
import java.util.List;

public final class RippleRenderer extends ServiceLifecycle {

	Bitmap wallpaperBitmap;
	/**
	 * Width and height of the decoded bitmap before any power-of-two scaling, or -1 while no
	 * bitmap is held.
	 */
	int bitmapWidth;
	int bitmapHeight;
	private SharedPreferences preferences = null;
	/**
	 * Untyped list whose elements are cast to RippleRenderer2 on each reload.
	 */
	List subRenderers;

	public RippleRenderer(DynamicalRipples host) {
		super(host);
		this.wallpaperBitmap = null;
		this.bitmapWidth = -1;
		this.bitmapHeight = -1;
		this.subRenderers = new ArrayList(5);
	}

	/**
	 * Recycles the bitmap unless it is already recycled and resets both sizes to -1. With no
	 * bitmap held, nothing changes.
	 */
	private void recycleBitmap() {
		if (this.wallpaperBitmap != null) {
			if (!this.wallpaperBitmap.isRecycled()) {
				this.wallpaperBitmap.recycle();
			}
			this.wallpaperBitmap = null;
			this.bitmapWidth = -1;
			this.bitmapHeight = -1;
		}
	}

	@Override
	public final void onCreate() {
		super.onCreate();
		this.preferences = this.service.getSharedPreferences("settings", Context.MODE_PRIVATE);
		this.reloadPicture();
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		this.recycleBitmap();
	}

	public final void reloadPicture() {
        int id = R.drawable.default_picture_0;   // the default picture

        recycleBitmap();

        final String colorDepth = this.preferences.getString("color_depth", "5:6:5:0");

        Bitmap.Config outputConfig;
        // Only the exact value "8:8:8:8" selects ARGB_8888; any other value, including the default
        // "5:6:5:0", gives RGB_565.
        if (!"5:6:5:0".equals(colorDepth) && "8:8:8:8".equals(colorDepth)) {
            outputConfig = Bitmap.Config.ARGB_8888;
        } else {
            outputConfig = Bitmap.Config.RGB_565;
        }

        //options for decoding the picture.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Zero densities with inScaled false keep decoded sizes equal to source pixels.
        // inJustDecodeBounds makes the first decode only fill outWidth and outHeight.
        options.inDensity = 0;
        options.inTargetDensity = 0;
        options.inScaled = false;
        options.inSampleSize = 1;
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = outputConfig;
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this.service);

        //get the surface frame size.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager)this.service.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        // Largest of the desired minimum width and height and the display width and height. For
        // example, desired 960 by 800 on a 480 by 800 display gives max(960, 800) = 960.
        int surfaceSize = Math.max(Math.max(wallpaperManager.getDesiredMinimumWidth(), displayMetrics.widthPixels), Math.max(wallpaperManager.getDesiredMinimumHeight(), displayMetrics.heightPixels));

        Bitmap bitmap = null;
        // The first call only probes the saved file's bounds. If the file has no size, or the full
        // decode returns null, it is deleted so later loads go straight to the defaults. The saved
        // picture is decoded at sample size 1, unlike the defaults.
        BitmapLoader.decodeInternalFile(this.service, "select_picture.png", options);
        if (options.outWidth > 0 && options.outHeight > 0) {
            options.inJustDecodeBounds = false;
            bitmap = BitmapLoader.decodeInternalFile(this.service, "select_picture.png", options);
            if (bitmap == null)
                this.service.deleteFile("select_picture.png");
        } else {
            this.service.deleteFile("select_picture.png");
        }

        if (bitmap == null) {
            // A missing or unmatched default_picture value, such as -1 or 0, keeps
            // default_picture_0.
            switch (this.preferences.getInt("default_picture", -1)) {
                case 1:
                    id = R.drawable.default_picture_1;
                    break;
                case 2:
                    id = R.drawable.default_picture_2;
                    break;
                case 3:
                    id = R.drawable.default_picture_3;
                    break;
                case 4:
                    id = R.drawable.default_picture_4;
                    break;
                case 5:
                    id = R.drawable.default_picture_5;
                    break;
                case 6:
                    id = R.drawable.default_picture_6;
                    break;
                case 7:
                    id = R.drawable.default_picture_7;
                    break;
                case 8:
                    id = R.drawable.default_picture_8;
                    break;
                case 9:
                    id = R.drawable.default_picture_9;
                    break;
                case 10:
                    id = R.drawable.default_picture_10;
                    break;
                case 11:
                    id = R.drawable.default_picture_11;
                    break;
                case 12:
                    id = R.drawable.default_picture_12;
            }

            BitmapFactory.decodeResource(this.service.getResources(), id, options);
            // The sample size is computed from a square of surfaceSize and the resource's probed
            // size, which overwrote the earlier outWidth and outHeight.
            options.inSampleSize = BitmapLoader.calculateInSampleSize(surfaceSize, surfaceSize, options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeResource(this.service.getResources(), id, options);
        }

        this.bitmapWidth = bitmap.getWidth();
        this.bitmapHeight = bitmap.getHeight();

        if (PowerOfTwo.isPowerOfTwo(this.bitmapWidth) && PowerOfTwo.isPowerOfTwo(this.bitmapHeight)) {
            this.wallpaperBitmap = bitmap;
        } else {
            // The side is the smaller of toPowerOfTwo of the longer side and toPowerOfTwo of
            // surfaceSize, so it never exceeds the surface-derived power of two. A non-square
            // picture is stretched to a square.
            final int scaledSize = Math.min(PowerOfTwo.toPowerOfTwo(Math.max(this.bitmapWidth, this.bitmapHeight)), PowerOfTwo.toPowerOfTwo(surfaceSize));
            this.wallpaperBitmap = Bitmap.createScaledBitmap(bitmap, scaledSize, scaledSize, true);
            // At least one side was not a power of two, so the scaled bitmap is a new object and
            // the source can be recycled.
            bitmap.recycle();
        }

        // Sub-renderers refresh their scale only after wallpaperBitmap and both sizes are set.
        for (int i = 0; i < this.subRenderers.size(); i++) {
            ((RippleRenderer2)this.subRenderers.get(i)).updateBitmapScale();
        }

        // The logged size is the pre-scaling size, not that of wallpaperBitmap.
        Log.d("dynamical ripples", "wallpaper_size: width=" + this.bitmapWidth + "; height=" + this.bitmapHeight + ";");
    }

}
