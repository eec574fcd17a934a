/*
 * Abstract WallpaperService base whose instances each create their own EglManager and keep a
 * handler field that starts null.
 */
package com.ixvavio.wallpaper;

import android.os.Handler;
import android.service.wallpaper.WallpaperService;

import com.egl.surface.EglManager;

public abstract class GLWallpaperService extends WallpaperService {

    private Handler handler = null;

    private EglManager renderer = new EglManager();


}
