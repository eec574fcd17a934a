/*
 * Live wallpaper service that owns one EGL display helper, one RippleRenderer and the "settings"
 * preferences. onCreate initializes EGL, migrates the stored app version, starts listening for
 * preference changes and then lets the renderer load its picture. onDestroy undoes these steps.
 * Engines are created on request and numbered by a shared counter, and picture-related preference
 * changes make the renderer reload its bitmap.
 */
package com.ixvavio.wallpaper.braincandyfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.service.wallpaper.WallpaperService;

import com.egl.surface.EglManager;

import javax.microedition.khronos.egl.EGL10;

public class DynamicalRipples extends WallpaperService implements SharedPreferences.OnSharedPreferenceChangeListener {

	private static int engineCount = 0;

	SharedPreferences preferences;

	EglManager eglHelper;

	RippleRenderer renderer = null;

	public DynamicalRipples() {
		super();

		//instantiate the egl helper. it is initialized in onCreate.
		this.eglHelper = new EglManager();

		//instantiate the renderer.
		this.renderer = new RippleRenderer(this);
	}

	@Override
	public void onCreate() {
        super.onCreate();

        //try to initialize the egl helper.
        if (!this.eglHelper.initialize(EGL10.EGL_DEFAULT_DISPLAY))
            throw new RuntimeException("failed initialize the egl display.");

        //update the app version.
        this.preferences = this.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // This runs before the renderer's onCreate, so a reset done for old versions (deleted
        // picture file, cleared preferences) is already in place when the picture is first loaded.
        Settings.updateAppVersion(this, this.preferences);
        preferences.registerOnSharedPreferenceChangeListener(this);

        //dispatch the onCreate callback.
        this.renderer.onCreate();
	}

	@Override
	public Engine onCreateEngine() {
		// engineCount is static and post-incremented, so the first engine gets 0, the next 1, and
		// so on across every service instance in the process.
		return new RippleWallpaperEngine(this, engineCount++);
	}

	@Override
	public void onDestroy() {
        super.onDestroy();

        //dispatch the onDestroy callback.
        this.renderer.onDestroy();

        this.preferences.unregisterOnSharedPreferenceChangeListener(this);

        //terminate the egl helper.
        this.eglHelper.terminate();
	}

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // All three keys lead to the same reload; any other key is ignored.
        if ("revision_picture".equals(key)) {
            renderer.reloadPicture();
        } else if ("default_picture".equals(key)) {
            renderer.reloadPicture();
        } else if ("color_depth".equals(key)) {
            renderer.reloadPicture();
        }
    }

}
